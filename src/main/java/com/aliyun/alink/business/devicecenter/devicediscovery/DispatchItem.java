/*
 * Pairs a listener and a device so both travel in one Message obj to the main-thread handler.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery;

public class DispatchItem {
    public Object listener = null;
    public Object device = null;

    public DispatchItem(Object listenerX, Object deviceX) {
        listener = listenerX;
        device = deviceX;
    }
}
