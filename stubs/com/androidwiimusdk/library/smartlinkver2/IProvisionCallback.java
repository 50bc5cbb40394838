package com.androidwiimusdk.library.smartlinkver2;

/**
 * Stand-in for the Wiimu easylink SDK (vendor Wi-Fi SDK): its result callback.
 */
public interface IProvisionCallback {
    void fail(String errorMsg);

    void success(String rspMsg);
}
