package com.hf.smartlink;

/**
 * Stand-in for the HF smart-link SDK (vendor Wi-Fi SDK): its result callback, JSON text.
 */
public interface HFProvisonCallBack {
    void fail(String statusMsg);

    void success(String resultMsg);
}
