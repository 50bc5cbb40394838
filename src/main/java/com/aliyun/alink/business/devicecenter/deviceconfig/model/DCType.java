/*
 * Enumerates the vendor types of wireless configuration modules; the constants carry no data.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.model;

/**
 * 无线配网模块厂商类型
 *
 */
public enum DCType {
    Alibaba,
    MXChip,
    HF,
    XK,
    DL,
    Wiimu,
    Opple,
}
