/*
 * Each discovery runs on its own thread; a stopped run calls neither callback, and success carries
 * only the answer's mac field.
 */
package com.app.opple.dao;

import android.content.Context;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import devices.VendorAir;

/**
 * Stand-in for the Opple SDK's LAN discovery (vendor Wi-Fi SDK): asks over the loopback air
 * (devices.VendorAir) until a device answers, and reports the MACs found.
 */
public class DeviceDiscoveryManager {

    public interface IDiscoverCallback {
        void fail(String msg);

        void success(List list);
    }

    private final IDiscoverCallback callback;
    private volatile VendorAir.Run run;

    public DeviceDiscoveryManager(IDiscoverCallback callback, Context context) {
        this.callback = callback;
    }

    public void startDiscover() {
        final VendorAir.Run current = new VendorAir.Run();
        run = current;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = current.exchange("opple", null, null, 60000);
                if (answer != null) {
                    List<String> macs = new ArrayList<>();
                    macs.add(JsonParser.parseString(answer).getAsJsonObject().get("mac").getAsString());
                    callback.success(macs);
                } else if (!current.stopped()) {
                    callback.fail("no device found");
                }
            }
        }, "opple-discover").start();
    }

    public void stopDiscover() {
        VendorAir.Run current = run;
        if (current != null) {
            current.stop();
        }
    }
}
