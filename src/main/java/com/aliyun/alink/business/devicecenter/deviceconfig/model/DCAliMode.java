package com.aliyun.alink.business.devicecenter.deviceconfig.model;

/**
 * 阿里配网模式
 */
public enum DCAliMode {
    /* 一键配网（广播或p2p） */
    Broadcast,
    /* 设备热点配网 */
    SoftAP,
    /* 路由器配网，只等设备上报 */
    Router,
}
