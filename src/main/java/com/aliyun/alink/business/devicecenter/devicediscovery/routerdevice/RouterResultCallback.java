/*
 * Receives raw result maps from RouterTcpClient. EMPTY is a shared instance that ignores both
 * outcomes.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice;

import java.util.Map;

public interface RouterResultCallback {
    RouterResultCallback EMPTY = new NoOpResultCallback();

    void onSuccess(Map result);

    void onFailure(Map result);
}
