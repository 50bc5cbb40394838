/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.mdns;

class MdnsPlaceholder {
}
