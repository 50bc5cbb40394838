/*
 * Runs the mxchip FTC method through the FTC_Service singleton, which the constructor fetches only
 * when the class is present. start checks that the class exists and that the params are
 * DCMxchipConfigParams with a non-zero int_ip. It then stops any running transmission and
 * transmits ssid, password and int_ip with an MxchipFtcListener. That listener calls parseFtcData
 * to flatten the returned JSON into a name-to-value map for the caller. If start throws, it calls
 * stop and reports CONFIG_ERROR.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import com.aliyun.alink.business.devicecenter.base.AlinkHelper;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.ConfigStrategy;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCConfigParams;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCMxchipConfigParams;
import com.aliyun.alink.utils.ALog;
import com.mxchip.ftc_service.FTC_Service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 使用mxchip方式进行配网
 */
public class MxchipConfigStrategy implements ConfigStrategy {
    /**
     * Also checked at start time, but getInstence is called in the constructor.
     */
    private final String className = "com.mxchip.ftc_service.FTC_Service";
    /**
     * stop skips this while it is null; start uses it only after checkClassExists has passed.
     */
    private FTC_Service ftcService = null;

    public MxchipConfigStrategy() {
        if (AlinkHelper.isClassExist(className)) {
            ftcService = FTC_Service.getInstence();
        }
    }

    /**
     * 将FTC返回的数据展开为 N -> C 的映射
     */
    Map parseFtcData(Map ftcData) {
        String TAG = "AlinkDC_MxchipConfigStrategy";
        // A null input returns null. Otherwise each entry of the first element's inner C list adds
        // its N string as key and its C string as value. For example
        // {"C":[{"C":[{"N":"a","C":"1"}]}]} yields {a=1}.
        Map finalMap = new HashMap<String, String>();

        if (ftcData == null) {
            finalMap = null;
        } else {
            try {
                List nodes = (List) ftcData.get("C");
                List entries = (List) ((Map) nodes.get(0)).get("C");
                // A duplicate N keeps the last entry's C. A missing key, an empty outer list or a
                // null N or C throws.
                for (int i = 0; i < entries.size(); i++) {
                    Map entry = (Map) entries.get(i);
                    finalMap.put(entry.get("N").toString(), entry.get("C").toString());
                }
            } catch (Exception e) {
                ALog.d(TAG, "ftc data parse error" + e.toString());
                // Rethrown after logging, so MxchipFtcListener turns it into a CONFIG_ERROR for
                // the caller.
                throw e;
            }
        }

        return finalMap;
    }

    @Override
    public void stop() {
        String TAG = "AlinkDC_MxchipConfigStrategy";
        ALog.d(TAG, "stopConfig()," + "call");
        try {
            if (ftcService != null) {
                ALog.d(TAG, "stopConfig()," + "stop");
                ftcService.stopTransmitting();
            }
            ALog.d(TAG, "config stopped success.");
        } catch (Exception e) {
            ALog.e(TAG, "stopConfig()," + "error" + "," + e);
        }
    }

    @Override
    public void start(IConfigCallback icb, DCConfigParams configParams) {
        String TAG = "AlinkDC_MxchipConfigStrategy";
        ALog.d(TAG, "startConfig()," + "call" + ",params=" + configParams);

        if (!checkClassExists(icb)) {
            return;
        }
        if (!validateParams(icb, configParams)) {
            return;
        }

        try {
            ALog.d(TAG, "startConfig()," + "stop firstly");
            // Ends any transmission left from an earlier start before the new one begins.
            ftcService.stopTransmitting();

            ALog.d(TAG, "startConfig()," + "[ftc] call FTC interface");
            MxchipFtcListener listener = new MxchipFtcListener(this, icb);
            ftcService.transmitSettings(configParams.ssid, configParams.password,
                    ((DCMxchipConfigParams) configParams).int_ip, listener);
        } catch (Exception e) {
            ALog.d(TAG, "startConfig()," + "error" + "," + e);
            e.printStackTrace();
            // Errors inside stop are only logged, so the CONFIG_ERROR below is still delivered.
            stop();
            AlinkHelper.onFailCallbck(icb, DCErrorCode.CONFIG_ERROR().setMsg("mxchip,ftc config error," + e));
        }

        return;
    }

    public boolean checkClassExists(IConfigCallback icb) {
        boolean ret = true;
        if (!AlinkHelper.isClassExist(className)) {
            ret = false;
            AlinkHelper.onFailCallbck(icb, DCErrorCode.CONFIG_CLASS_NOT_FOUND());
        }
        return ret;
    }

    public boolean validateParams(IConfigCallback icb, DCConfigParams params) {
        boolean ret = true;
        if (!(params instanceof DCMxchipConfigParams)) {
            ret = false;
            AlinkHelper.onFailCallbck(icb, DCErrorCode.PARAMS_ERROR().setMsg("params is not " + "DCMxchipConfigParams type"));
        } else {
            // Only the value 0 is rejected; any other int, negative ones included, passes.
            if (((DCMxchipConfigParams) params).int_ip == 0) {
                ret = false;
                AlinkHelper.onFailCallbck(icb, DCErrorCode.PARAMS_ERROR().setMsg("int_ip =0,ip address illegal"));
            }
        }
        return ret;
    }
}
