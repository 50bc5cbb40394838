/*
 * Adds a QR code string, null by default, to the shared configuration parameters and appends it to
 * the parent's toString text.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams;

/**
 * 无线配网参数类（Alibaba 美的硬件开始配网）
 *
 */

public class DCMideaConfigParams extends DCConfigParams {

    /* 二维码内容
     */
    public String qrCode;

    @Override
    public String toString() {
        return "DCMideaConfigParams:[" + super.toString() +
                ",qrcode=" + qrCode + "]";
    }
}
