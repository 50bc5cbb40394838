/*
 * Relays FTC results to the caller's IConfigCallback. Finished data is parsed with fastjson,
 * flattened by the strategy's parseFtcData and passed to onSuccess. Any exception on that path
 * becomes CONFIG_ERROR. isSmallMTU only logs its value.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.utils.ALog;
import com.mxchip.ftc_service.FTC_Listener;

import java.util.Map;

/**
 * mxchip配网回调，转换为IConfigCallback的回调
 */
class MxchipFtcListener implements FTC_Listener {

    /**
     * Supplies parseFtcData when FTC finishes.
     */
    final MxchipConfigStrategy strategy;
    final IConfigCallback callback;

    MxchipFtcListener(MxchipConfigStrategy strategy, IConfigCallback callback) {
        this.strategy = strategy;
        this.callback = callback;
    }

    public void isSmallMTU(int i) {
        String TAG = "AlinkDC_MxchipConfigStrategy";
        ALog.d(TAG, "isSmallMTU()," + "i=" + i);

    }

    public void onFTCfinished(String guideData) {
        String TAG = "AlinkDC_MxchipConfigStrategy";
        ALog.d(TAG, "onFTCfinished()," + "ftc listener="
                + this.toString() + ", icallback="
                + callback.toString());
        ALog.d(TAG, "onFTCfinished()," + "[ftc] receive data:"
                + guideData);
        try {
            // Data in a shape parseFtcData cannot read throws there and is reported below as
            // CONFIG_ERROR.
            Map data = strategy.parseFtcData(JSON.parseObject(guideData));
            if (callback == null) {
                return;
            }
            // An exception thrown by the caller's onSuccess is caught by the same handler and also
            // reported as CONFIG_ERROR.
            callback.onSuccess(data);
        } catch (Exception e) {
            ALog.d(TAG, "onFTCfinished()," + "error," + e);
            e.printStackTrace();
            AlinkHelper.onFailCallbck(callback,
                    DCErrorCode.CONFIG_ERROR().setMsg("mxchip,ftc data format error" + e));
        }
    }
}
