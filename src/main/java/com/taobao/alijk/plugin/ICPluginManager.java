/*
 * Registers the five JS bridge plugins with WindVane under the names that pages call them by.
 */
package com.taobao.alijk.plugin;

import android.taobao.windvane.jsbridge.WVPluginManager;

import com.taobao.diandian.util.TaoLog;

import smurfs.alink.aliyun.com.smurfsdemo.smurfs.SmurfsBridge;

public class ICPluginManager {

    public static void initPlugins() {
        TaoLog.Logd("ICPluginManager", "initPlugins");
        // This name comes from the class's simple name, so renaming the class also changes the
        // name that pages use.
        WVPluginManager.registerPlugin(SelvodorDeviceSdkBridge.class.getSimpleName(), SelvodorDeviceSdkBridge.class);
        WVPluginManager.registerPlugin(SelvodorPregnantInfoBridge.PREGNANT_PLUGIN_NAME, SelvodorPregnantInfoBridge.class);
        WVPluginManager.registerPlugin("SelvodorBabyThermoPanelBridge", SelvodorBabyThermoPanelBridge.class);
        WVPluginManager.registerPlugin("SelvodorBLEDeviceBridge",SelvodorBLEDeviceBridge.class);
        WVPluginManager.registerPlugin("SmurfsBridge",SmurfsBridge.class);
    }

}
