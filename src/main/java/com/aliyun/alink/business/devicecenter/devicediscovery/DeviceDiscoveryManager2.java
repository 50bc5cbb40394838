/*
 * Keeps a lazily created singleton that tracks devices seen on the local network and reports them
 * to registered listeners. getInstance builds the device maps, a six-thread scheduled executor,
 * the main-looper handler and the mDNS resolve callback. setContext should run before
 * restartDiscovery, which queues a task on the executor to stop and start the mDNS client. The
 * resolve callback and the router-info callback write into devicesByMac and authWaitDevices, then
 * call notifyListeners, which either posts to the main thread or calls the listener on the
 * caller's thread.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.aliyun.alink.business.devicecenter.devicediscovery.mdns.WifiMdnsExecutor;
import com.aliyun.alink.utils.ALog;

import java.util.HashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/************************************************
 * 局域网设备发现
 *
 */
public class DeviceDiscoveryManager2 {

    /**
     * Created and initialised on the first getInstance call.
     */
    private static DeviceDiscoveryManager2 instance = null;

    /**
     * Application context from setContext; the restart task passes it to a new mDNS client.
     */
    Context context;
    /**
     * Null until the first restart task creates it from the context; later restart tasks stop and
     * start the same client.
     */
    WifiMdnsExecutor mdnsClient = null;
    MdnsServiceListener serviceListener = null;
    /**
     * Devices keyed by MAC, filled by version 1.0 records, completed version 1.1 pairs and router
     * info; getDevice reads from it.
     */
    ArrayMap<String, DiscoveredDevice> devicesByMac = null;
    /**
     * Version 1.1 devices keyed by mDNS service name, held until both the info record and the auth
     * record for that name have arrived.
     */
    ArrayMap<String, DiscoveredDevice> authWaitDevices = null;
    private ScheduledThreadPoolExecutor executor = null;
    /**
     * Raw map from listener to a Boolean flag: true sends the callback through the main-looper
     * handler, false calls it directly. Created on the first addListener.
     */
    private HashMap listeners = null;
    private ListenerHandler listenerHandler = null;
    private boolean restarting = false;
    /**
     * Set true by each RestartDiscoveryTask run.
     */
    boolean discoveryRunning = false;
    private boolean started = false;

    public static DeviceDiscoveryManager2 getInstance() {
        if (instance == null) {
            instance = new DeviceDiscoveryManager2();
            // init runs before the instance is returned, so the maps, executor and handler exist
            // for every caller.
            instance.init();
        }
        return instance;
    }

    /**
     * msg 1 means found and 2 means authed; any other value reaches no callback on either path.
     * Returns early when no listener is registered.
     */
    void notifyListeners(final int msg, final DiscoveredDevice device) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        ALog.d( "AlinkWifiLocalDeviceBusiness", "notifyListners(),device=" + device.toString());
        // Iterating a copy lets a callback add or remove listeners without a
        // ConcurrentModificationException on the live map.
        final HashMap snapshot = new HashMap(listeners);
        for (final Object listen : snapshot.keySet()) {
            // The flag chooses the thread: true posts through the handler with a 10 ms delay,
            // false calls the listener here.
            boolean onMainThread = (boolean) snapshot.get(listen);
            if (onMainThread) {
                listenerHandler.postNotify(msg, listen, device);
            } else {
                switch (msg) {
                    case 1:
                        // Each call is wrapped so one listener's exception is logged and the
                        // remaining listeners are still notified.
                        try {
                            final DeviceDiscoveryListener listener = (DeviceDiscoveryListener) listen;
                            listener.onDeviceFound(device);
                        } catch (final Exception e) {
                            ALog.d( "AlinkWifiLocalDeviceBusiness", "notifyListners(),notify error,msg=" + msg);
                        }
                        break;
                    case 2:
                        try {
                            final DeviceDiscoveryListener listener = (DeviceDiscoveryListener) listen;
                            listener.onDeviceAuthed(device);
                        } catch (final Exception e) {
                            ALog.d( "AlinkWifiLocalDeviceBusiness", "notifyListners(),notify error,msg=" + msg);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Runs once from getInstance; the executor's six core threads run restart tasks.
     */
    private void init() {

        ALog.d("AlinkWifiLocalDeviceBusiness", "init()");
        serviceListener = new MdnsServiceListener(this);
        devicesByMac = new ArrayMap<String, DiscoveredDevice>();
        executor = new ScheduledThreadPoolExecutor(6);
        listenerHandler = new ListenerHandler();
        authWaitDevices = new ArrayMap<String, DiscoveredDevice>();
        restarting = false;
    }

    /************************************************
     * 根据mac获取DiscoveredDevice
     *
     * @param mac 设备mac
     * @return DiscoveredDevice 和此mac匹配的设备
     */
    public DiscoveredDevice getDevice(String mac) {
        // Returns null for an empty MAC or before any device has been recorded.
        if (TextUtils.isEmpty(mac) || devicesByMac == null || devicesByMac.size() == 0) {
            return null;
        }
        return devicesByMac.get(mac);
    }

    /**
     * 删除局域网发现结果的监听器
     *
     * @param listener 设备发现结果监听器
     */
    public void removeListener(DeviceDiscoveryListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * 获取局域网发现的结果
     *
     * @param listener 设备发现结果监听器
     * @param flag     true代表发现设备回调异步 false代表发现设备回调同步
     */
    public void addListener(DeviceDiscoveryListener listener, boolean flag) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new HashMap();
        }
        // The listener itself is the key, so adding it again only replaces its thread flag.
        listeners.put(listener, flag);
    }

    /**
     * 设置局域网发现所用的Context，restartDiscovery之前调用
     */
    public void setContext(Context context) {
        // Stores the application context, not the one passed in; a null argument throws here.
        this.context = context.getApplicationContext();
    }

    /**
     * 重新发起局域网发现过程
     */
    public void restartDiscovery() {
        ALog.d( "AlinkWifiLocalDeviceBusiness", "restartDiscovery");
        if (executor != null) {
            // The restart runs on the executor, so this returns before mDNS is stopped or started;
            // nothing happens if init has not run.
            executor.execute(new RestartDiscoveryTask(this));
        }
    }

    /**
     * 清空局域网设备记录
     */
    public void clearDevices() {
        // Empties both device maps but keeps the listeners and the mDNS client.
        if (devicesByMac != null) {
            devicesByMac.clear();
        }
        if (authWaitDevices != null) {
            authWaitDevices.clear();
        }
    }

}
