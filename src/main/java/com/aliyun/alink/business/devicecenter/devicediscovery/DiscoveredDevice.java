/*
 * Holds the fields of one device seen on the local network, filled from mDNS TXT records, an auth
 * record's host and port, or router info. router and authed start false, and toString leaves out
 * sn, router and authed.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery;

/************************************************
 * 本地扫描的设备的抽象
 *
 */
public class DiscoveredDevice {

    /* 设备mac
     */
    public String mac;

    /* 设备sn
     */
    public String sn;

    /* 设备model
     */
    public String model;

    /* 设备名
     */
    public String name;

    /* 局域网协议版本
     */
    public String version;

    /* 设备ip
     */
    public String ip;

    /* 设备port
     */
    public int port;

    /* 标识路由器
     */
    public boolean router = false;

    /* 标识是否是经过权限认证的设备
     */
    public boolean authed = false;

    /* 1.1设备记录局域网名字
     */
    public String localName;

    @Override
    public String toString() {
        return "name=" + name +
                " localName=" + localName +
                " ver=" + version +
                " model=" + model +
                " mac =" + mac +
                " ip=" + ip +
                " port=" + port;
    }
}
