package com.konke.kalilib;

/**
 * Stand-in for the Konke SDK (vendor Wi-Fi SDK): its result callback.
 */
public interface IProvisionCallback {
    void fail(String errorMsg);

    void success(String rspMsg);
}
