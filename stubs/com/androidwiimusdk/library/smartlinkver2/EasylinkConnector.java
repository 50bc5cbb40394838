package com.androidwiimusdk.library.smartlinkver2;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983.ProductType;

import devices.VendorAir;

/**
 * Stand-in for the Wiimu easylink SDK (vendor Wi-Fi SDK): startConnection blocks while it sends the
 * password (with the SSID the phone is on) over the loopback air (devices.VendorAir); success gives
 * the device's JSON quoted inside the SDK's text, as "…\"{json}\"".
 */
public class EasylinkConnector {
    private final Context context;
    private ProductType productType;
    private IProvisionCallback callback;
    private volatile VendorAir.Run run;

    public EasylinkConnector(Context context) {
        this.context = context;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public void setProvisionCallback(IProvisionCallback callback) {
        this.callback = callback;
    }

    public void startConnection(String password) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getSSID();
        if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        VendorAir.Run current = new VendorAir.Run();
        run = current;
        String answer = current.exchange("wiimu-" + productType, ssid, password, 60000);
        if (callback == null) {
            return;
        }
        if (answer != null) {
            callback.success("device=\"" + answer + "\"");
        } else if (!current.stopped()) {
            callback.fail("timeout");
        }
    }

    public void stopConnection() {
        VendorAir.Run current = run;
        if (current != null) {
            current.stop();
        }
    }
}
