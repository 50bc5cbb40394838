/*
 * Controls device scanning while pairing. enter sets isPairScaning and starts a scan through the
 * shared SmurfsCentralManager; exit clears the flag and force-stops the scan. Found devices go to
 * the callback given to setScanCallback, and getDeviceSN is passed straight to the manager.
 */
package smurfs.alink.aliyun.com.smurfsdemo.smurfs.service;

import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IGetDeviceSNListner;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.base.SmurfsCentralManager;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.service.listener.IScanBLECallBack;

public class PairScene {
    public boolean isPairScaning = false;
    private SmurfsCentralManager centralManager;
    private static volatile PairScene instance;

    /**
     * Double-checked locking on a volatile field creates a single shared instance across threads.
     * The public constructor still allows separate instances, but those share the same
     * SmurfsCentralManager.
     */
    public static PairScene getInstance() {
        if (instance == null) {
            synchronized (PairScene.class) {
                if (instance == null)
                    instance = new PairScene();
            }
        }
        return instance;
    }

    public PairScene() {
        centralManager = SmurfsCentralManager.getInstance();
    }


    public void setScanCallback(IScanBLECallBack findBLECallBack) {
        centralManager.setFindBLECallback(findBLECallBack);
    }

    public void enter() {
        isPairScaning = true;
        // 开始扫描
        centralManager.startScan();
    }

    public void exit() {
        isPairScaning = false;
        centralManager.forceStopScan();
    }


    public void getDeviceSN(String mac, IGetDeviceSNListner deviceSNListner){
        centralManager.getDeviceSN(mac,deviceSNListner);
    }
}
