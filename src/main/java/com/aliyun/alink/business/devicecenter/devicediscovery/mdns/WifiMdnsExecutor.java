/*
 * Discovers two service types over Wi-Fi with JmDNS. The constructor picks the address to bind:
 * the alink.lan.address system property if set, otherwise the phone's Wi-Fi IP. It also prepares a
 * reference-counted multicast lock. startDiscovery takes the lock, creates the JmDNS instance and
 * registers the shared listeners. stopDiscovery unregisters them, releases the lock and closes
 * JmDNS. The discovering flag makes a repeated start, or a stop without an active start, return at
 * once.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.mdns;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.aliyun.alink.utils.ALog;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

import javax.jmdns.JmDNS;

public class WifiMdnsExecutor {
    /**
     * 绑定 WIFI 局域网地址.
     */
    private InetAddress bindAddress;
    /**
     * 广播锁。
     */
    private WifiManager.MulticastLock multicastLock;
    /**
     * Both listeners are built once in the constructor and reused across start and stop cycles.
     * Because of that, the same objects can be passed to removeServiceListener.
     */
    private ServiceResolveListener serviceListener = null;
    private ServiceTypeEventListener serviceTypeListener = null;
    /**
     * Package-private so ServiceResolveListener can read it on each resolution. While it is null,
     * resolved services are dropped.
     */
    ResolveCallback resolveCallback = null;
    /**
     * 用于获取 WiFi 的 IP 和广播锁.
     */
    private WifiManager wifiManager;

    /**
     * Replaced on each startDiscovery and read by ServiceResolveListener to request service info.
     * It is null before the first start or after a failed creation. After stopDiscovery it still
     * holds the closed instance.
     */
    JmDNS jmdns;
    /**
     * 是否正在扫描中.
     */
    private boolean discovering = false;


    /**
     * Only the application context is used, to fetch the WifiManager; the passed context is not
     * stored.
     */
    public WifiMdnsExecutor(Context context) {
        serviceListener = new ServiceResolveListener(this);
        serviceTypeListener = new ServiceTypeEventListener(this);
        /*
         * 获取 WifiManager 的实例。
         */
        wifiManager =
            (WifiManager) context.getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);
        /*
         * 获取手机的 WIFI 的IP地址
         * */
        String baseIp = System.getProperty("alink.lan.address", getWifiIp(wifiManager));
        // An empty or unresolvable IP leaves bindAddress null, and startDiscovery then uses
        // JmDNS.create() without binding.
        try {
            if (!TextUtils.isEmpty(baseIp)) {
                bindAddress = InetAddress.getByName(baseIp);
            }


        } catch (Exception e) {
            ALog.e("AlinkWifiLocalMDNSExecutor", "init,get bindingAddress error", e);
            bindAddress = null;
        }

        multicastLock = wifiManager.createMulticastLock("Alink");
        // With reference counting, each acquire needs its own release. startDiscovery acquires
        // once, and both its failure path and stopDiscovery release only while the lock isHeld.
        multicastLock.setReferenceCounted(true);
    }

    /**
     * 获取wifi下的ip地址.
     */
    private String getWifiIp(WifiManager wifiManager){
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int address = wifiInfo.getIpAddress();
        if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
            address = Integer.reverseBytes(address);
        }
        // When Wi-Fi is not connected the int is 0 and toByteArray yields a single byte.
        // getByAddress rejects that length, so the method returns null.
        byte[] bytes = BigInteger.valueOf(address).toByteArray();
        String hostAddress = null;
        try {
            hostAddress = InetAddress.getByAddress(bytes).getHostAddress();
        } catch (UnknownHostException e) {
            ALog.e("WIFIIP", "Unable to get host address.");
        }
        return hostAddress;
    }

    public void startDiscovery() {
        ALog.d("AlinkWifiLocalMDNSExecutor", "startDiscovery(),call");
        // A second start while discovering neither takes the lock again nor creates a second JmDNS
        // instance.
        if(discovering){
            return;
        }

        ALog.d("AlinkWifiLocalMDNSExecutor", "startDiscovery,exe");
        if (multicastLock != null) {
            multicastLock.acquire();
        }

        // Cleared first so the finally block can tell success from failure by whether an instance
        // exists.
        jmdns = null;
        try {

            if(bindAddress!=null){
                jmdns = JmDNS.create(bindAddress);
            }else {
                jmdns = JmDNS.create();
            }
            // Both service types share one listener, so their added and resolved events reach the
            // ResolveCallback the same way.
            jmdns.addServiceListener("_alinkdevice-info._tcp.local.", serviceListener);
            jmdns.addServiceListener("_alinkdevice-auth._udp.local.", serviceListener);
            jmdns.addServiceTypeListener(serviceTypeListener);
        } catch (IOException e) {
            ALog.e("AlinkWifiLocalMDNSExecutor", "startDiscovery() fail,", e);
            e.printStackTrace();
            return;
        } catch (Exception e) {
            ALog.e("AlinkWifiLocalMDNSExecutor", "startDiscovery() fail,", e);
            e.printStackTrace();
            return;
        } finally {
            // Runs on success and on both failure paths. If an instance was created, discovering
            // is set. Otherwise the lock acquired above is released so it is not left held.
            if (jmdns != null) {
                discovering = true;
                ALog.d("AlinkWifiLocalMDNSExecutor", "startDiscovery(),is discovring");
            } else if (multicastLock != null && multicastLock.isHeld()) {
                multicastLock.release();
            }
        }


    }

    /**
     * The listener reads this field at each resolution, so setting it before or after
     * startDiscovery takes effect from the next resolved service.
     */
    public void setResolveCallback(ResolveCallback callback) {
        resolveCallback = callback;
    }

    /**
     * 停止发现服务。
     */
    public void stopDiscovery(){
        ALog.d("AlinkWifiLocalMDNSExecutor", "stopDiscovery(),call");
        // The null check makes a stop after a failed start do nothing.
        if(!discovering || jmdns == null){
            return;
        }

        ALog.d("AlinkWifiLocalMDNSExecutor", "stopDiscovery(),exe");
        try {
            jmdns.removeServiceListener("_alinkdevice-info._tcp.local.",serviceListener);
            jmdns.removeServiceListener("_alinkdevice-auth._udp.local.",serviceListener);
            ALog.d("AlinkWifiLocalMDNSExecutor", "stopDiscovery(),remove services");
            // Cleared before the lock is released and JmDNS is closed, so an exception from close
            // still lets the next startDiscovery run.
            discovering = false;
            /*
             * 停止服务发现后,再停止广播锁
             * */
            if (multicastLock != null && multicastLock.isHeld()) {
                multicastLock.release();
            }
            ALog.d("AlinkWifiLocalMDNSExecutor", "stopDiscovery(),multicastLock release");
            jmdns.close();
            ALog.d("AlinkWifiLocalMDNSExecutor", "stopDiscovery(),jmdns closed");

        } catch (Exception e) {
            e.printStackTrace();
            ALog.d("AlinkWifiLocalMDNSExecutor", "stopDiscovery(),jmdns close fail");
        }
    }
}
