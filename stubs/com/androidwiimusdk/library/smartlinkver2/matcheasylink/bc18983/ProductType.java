package com.androidwiimusdk.library.smartlinkver2.matcheasylink.bc18983;

/**
 * Stand-in for the Wiimu easylink SDK (vendor Wi-Fi SDK): the product family being provisioned.
 */
public enum ProductType {
    ALIBABA,
}
