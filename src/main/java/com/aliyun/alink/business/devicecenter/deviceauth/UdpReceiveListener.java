package com.aliyun.alink.business.devicecenter.deviceauth;

/**
 * Udp 配网模块接收数据接口
 */
public interface UdpReceiveListener {

    /**
     * 接收数据回调
     * @param data udp接收到的数据
     */
    void onRecv(String data);
}
