/*
 * Extends the shared configuration parameters with Alibaba-mode fields. The mode defaults to
 * Broadcast, the protocol version to 2 and the SoftAP SSID prefix to "alink_", while the two model
 * strings stay null until a caller sets them. toString wraps the parent's text and appends these
 * five fields.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams;

import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;

/************************************************
 * 无线配网参数类（Alibaba开始配网参数）
 *
 */
public class DCAlibabaConfigParams extends DCConfigParams {

    /* 阿里设备配网模式，默认Broadcast
     */
    public DCAliMode aliMode = DCAliMode.Broadcast;

    /* 阿里配网协议版本，默认2
     */
    public int aliVersion = 2;

    /* 阿里softap设备的ssid前缀
     */
    public String ssidPre = "alink_";

    /* 阿里配网，云端添加的设备必要参数之品牌厂商
     */
    public String model;

    /* 阿里配网，云端添加的设备必要参数之型号
     */
    public String modelX;

    @Override
    public String toString() {
        return "DCAlibabaConfigParams:[" + super.toString() +
                ",aliMode=" + aliMode +
                ",aliVersion" + aliVersion +
                ",ssidPre" + ssidPre +
                ",model" + model +
                ",modelX" + modelX + "]";
    }
}
