package com.mxchip.ftc_service;

/**
 * Stand-in for the MXChip FTC SDK (vendor Wi-Fi SDK): its listener.
 */
public interface FTC_Listener {
    void isSmallMTU(int mtu);

    void onFTCfinished(String data);
}
