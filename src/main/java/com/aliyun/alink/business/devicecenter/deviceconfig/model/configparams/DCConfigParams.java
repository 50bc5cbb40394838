/*
 * Carries the vendor type, router SSID and password into startDeviceConfig.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams;

import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;

/**
 * 无线配网参数基类
 */
public class DCConfigParams {
    /* 配网方案厂商 */
    public DCType type;
    /* 路由器ssid */
    public String ssid;
    /* 路由器密码 */
    public String password;

    @Override
    public String toString() {
        // Prints *** for any non-null password, so logging these params hides it; a null password
        // prints as null.
        return "type=" + type + ",ssid=" + ssid + ",password=" + (password == null ? null : "***");
    }
}
