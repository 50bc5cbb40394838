/*
 * Each transmit runs on its own thread; timeout or stop calls nothing, and isSmallMTU is never
 * called. An answer {"mac":"x"} arrives as {"C":[{"C":[{"N":"mac","C":"x"}]}]}.
 */
package com.mxchip.ftc_service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

import devices.VendorAir;

/**
 * Stand-in for the MXChip FTC SDK (vendor Wi-Fi SDK): sends the credentials to the device over the
 * loopback air (devices.VendorAir) and hands the device's answer to onFTCfinished in the SDK's
 * nested form {"C":[{"C":[{"N":name,"C":value},...]}]}.
 */
public class FTC_Service {
    private static final FTC_Service instance = new FTC_Service();
    private volatile VendorAir.Run run;

    public static FTC_Service getInstence() {
        return instance;
    }

    public void transmitSettings(final String ssid, final String password, final int ip, final FTC_Listener listener) {
        final VendorAir.Run current = new VendorAir.Run();
        run = current;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = current.exchange("mxchip", ssid, password, 60000);
                if (answer == null) {
                    return;
                }
                JsonArray fields = new JsonArray();
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(answer).getAsJsonObject().entrySet()) {
                    JsonObject field = new JsonObject();
                    field.addProperty("N", e.getKey());
                    field.add("C", e.getValue());
                    fields.add(field);
                }
                JsonObject group = new JsonObject();
                group.add("C", fields);
                JsonArray groups = new JsonArray();
                groups.add(group);
                JsonObject root = new JsonObject();
                root.add("C", groups);
                listener.onFTCfinished(root.toString());
            }
        }, "ftc-transmit").start();
    }

    public void stopTransmitting() {
        VendorAir.Run current = run;
        if (current != null) {
            current.stop();
        }
    }
}
