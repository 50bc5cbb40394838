/*
 * Startup runs once per process. On creation the application registers itself as context for both
 * the WindVane and alijk GlobalConfig and selects the daily environment. It then sets up the BLE
 * SDK with Volley networking, and registers the SelvodorCareOpenRecipes bridge plugin before
 * ICPluginManager initializes the plugins.
 */
package com.taobao.selvodor;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.taobao.alijk.plugin.ICPluginManager;
import com.taobao.alijk.plugin.SelvodorCareOpenRecipes;

import smurfs.alink.aliyun.com.smurfsdemo.BLESdk;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.volley.VolleyNet;
import smurfs.alink.aliyun.com.smurfsdemo.device.net.ScanBLERequest;

public class FdIntelligentCareApplication extends Application{

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalConfig.context = this;
        com.taobao.alijk.GlobalConfig.setApplication(this);
        // Daily is fixed here, matching the BLE SDK's Daily environment set below.
        com.taobao.alijk.GlobalConfig.APP_ENVIRONMENT = com.taobao.alijk.GlobalConfig.AppEnvironment.DAILY;
        initBLESdk();
        WVPluginManager.registerPlugin("SelvodorCareOpenRecipes", SelvodorCareOpenRecipes.class);
        ICPluginManager.initPlugins();
    }

    private void initBLESdk(){
        BLESdk.setEnv(BLESdk.BLESDKenv.Daily);
        VolleyNet.init(this);
        // The Daily config server is a setting of the manifest.
        try {
            // Meta-data is read from this package's own manifest; a missing bundle or key leaves
            // BLE_CONFIG_SANDBOX at its prior value.
            Bundle settings = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (settings != null && settings.getString("ble_config_url") != null) {
                ScanBLERequest.BLE_CONFIG_SANDBOX = settings.getString("ble_config_url");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }
}
