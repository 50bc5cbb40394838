/*
 * Shows a connection tip toast for a device model, read from a remote config entry that holds a
 * JSON object keyed by model name.
 */
package com.taobao.alijk.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.alijk.utils.JKOrangeConfigCenterUtil;
import com.taobao.alijk.utils.MessageUtils;

public class IcDeviceUtils {
    public static void showConnectInfo(String model) {
        // An empty model, empty config, missing key or empty tip all end with no toast; parse
        // errors are caught and only printed.
        if (!TextUtils.isEmpty(model)) {
            try {
                // Example: config {"X1":"Hold the button"} with model X1 shows the toast "Hold the
                // button".
                String connected_tip = JKOrangeConfigCenterUtil.getInstance().getConfig(
                        "device_center", "connected_tip");
                JSONObject jsonObject = TextUtils.isEmpty(connected_tip) ? null
                                                                          : JSON.parseObject(connected_tip);
                String connectInfo = jsonObject == null ? null
                                                        : jsonObject.getString(model);
                if (!TextUtils.isEmpty(connectInfo)) {
                    MessageUtils.showToast(connectInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
