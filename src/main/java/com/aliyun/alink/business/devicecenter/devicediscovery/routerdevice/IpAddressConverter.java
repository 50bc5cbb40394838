/*
 * Formats the low 32 bits of a long as dotted IPv4 text; for example 0x0100A8C0 becomes
 * 192.168.0.1.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice;

class IpAddressConverter {
    // Octets are emitted lowest byte first.
    public static String toIpString(long ip) {
        // Masking with 255 drops any bits above the low 32.
        int[] octets = new int[]{(int)(ip >> 24 & 255L), (int)(ip >> 16 & 255L), (int)(ip >> 8 & 255L), (int)(ip & 255L)};
        return String.valueOf(octets[3]) + "." + String.valueOf(octets[2]) + "." + String.valueOf(octets[1]) + "." + String.valueOf(octets[0]);
    }
}
