package com.aliyun.alink.business.devicecenter;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IPrepareCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCPrepareParams;

/**
 * 设备中心：无线配网入口
 */
public interface IDeviceCenterBiz {

    /**
     * 在拿到密码之前预先开始配网
     */
    void prepareDeviceConfig(Context context, DCPrepareParams params, IPrepareCallback callback);

    /**
     * 开始配网，结果和进度经callback返回
     */
    void startDeviceConfig(Context context, DCConfigParams params, IConfigCallback callback);

    /**
     * 停止配网
     */
    void stopDeviceConfig();
}
