package com.konke.kalilib;

import android.content.Context;

import devices.VendorAir;

/**
 * Stand-in for the Konke SDK (vendor Wi-Fi SDK): sends the credentials to the device over the
 * loopback air (devices.VendorAir). One run at a time, whichever instance stops it.
 */
public class KonkeUtil {
    private static volatile VendorAir.Run run;
    private final IProvisionCallback callback;

    public KonkeUtil(Context context, IProvisionCallback callback) {
        this.callback = callback;
    }

    public void startProvision(final String ssid, final String password, Context context) {
        final VendorAir.Run current = new VendorAir.Run();
        run = current;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = current.exchange("konke", ssid, password, 60000);
                if (answer != null) {
                    callback.success(answer);
                } else if (!current.stopped()) {
                    callback.fail("timeout");
                }
            }
        }, "konke-provision").start();
    }

    public void stopProvision(Context context) {
        VendorAir.Run current = run;
        if (current != null) {
            current.stop();
        }
        callback.success("stopped");
    }
}
