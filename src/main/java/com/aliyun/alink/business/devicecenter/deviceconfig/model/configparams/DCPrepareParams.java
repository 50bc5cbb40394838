/*
 * Holds what prepareDeviceConfig needs before the password is known; the defaults select Alibaba
 * broadcast mode, version 2, so a caller usually sets only ssid.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams;

import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;

/**
 * 预配网参数：只需ssid，密码在startDeviceConfig时给出
 */
public class DCPrepareParams {
    public DCType type = DCType.Alibaba;
    public DCAliMode mode = DCAliMode.Broadcast;
    public int version = 2;
    public String ssid;

    @Override
    public String toString() {
        return "DCPrepareParams:[type=" + type + ",mode=" + mode + ",version=" + version + ",ssid=" + ssid + "]";
    }
}
