package com.hf.smartlink;

import android.content.Context;

import devices.VendorAir;

/**
 * Stand-in for the HF smart-link SDK (vendor Wi-Fi SDK): sends the credentials to the device over
 * the loopback air (devices.VendorAir); success gives the device's JSON, fail gives
 * {"code":1,...} on timeout and {"code":-1,...} when stopped.
 */
public class HFSmartlinkService {
    private static final HFSmartlinkService instance = new HFSmartlinkService();
    private volatile VendorAir.Run run;

    public static HFSmartlinkService getInstence() {
        return instance;
    }

    public void startProvison(final HFProvisonCallBack callback, final String ssid, final String password, Context context) {
        final VendorAir.Run current = new VendorAir.Run();
        run = current;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = current.exchange("hf", ssid, password, 60000);
                if (answer != null) {
                    callback.success(answer);
                } else if (current.stopped()) {
                    callback.fail("{\"code\":-1,\"msg\":\"stopped\"}");
                } else {
                    callback.fail("{\"code\":1,\"msg\":\"timeout\"}");
                }
            }
        }, "hf-smartlink").start();
    }

    public void stopProvison(HFProvisonCallBack callback) {
        VendorAir.Run current = run;
        if (current != null) {
            current.stop();
        }
        if (callback != null) {
            callback.success("{\"code\":0,\"msg\":\"stopped\"}");
        }
    }
}
