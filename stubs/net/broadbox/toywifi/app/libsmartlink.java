package net.broadbox.toywifi.app;

import android.content.Context;
import android.net.wifi.WifiManager;

import devices.VendorAir;

/**
 * Stand-in for the broadbox smart-link SDK (vendor Wi-Fi SDK): it takes only the password and
 * sends it with the SSID of the Wi-Fi the phone is on, over the loopback air (devices.VendorAir).
 */
public class libsmartlink {
    private final Context context;
    private volatile VendorAir.Run run;

    public libsmartlink(Context context) {
        this.context = context;
    }

    public void startProvision(final String password, final MyCallback callback) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getSSID();
        final String plainSsid = ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
        final VendorAir.Run current = new VendorAir.Run();
        run = current;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = current.exchange("broadbox", plainSsid, password, 60000);
                if (answer != null) {
                    callback.onSuccess(answer);
                } else if (!current.stopped()) {
                    callback.onFail("timeout");
                }
            }
        }, "broadbox-smartlink").start();
    }

    public void stopProvision(MyCallback callback) {
        VendorAir.Run current = run;
        if (current != null) {
            current.stop();
        }
        if (callback != null) {
            callback.onSuccess("stopped");
        }
    }
}
