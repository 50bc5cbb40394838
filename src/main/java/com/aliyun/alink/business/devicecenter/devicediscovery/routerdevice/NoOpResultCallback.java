/*
 * Result callback whose success and failure methods ignore the map. RouterResultCallback exposes
 * it as EMPTY.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice;

import java.util.Map;

final class NoOpResultCallback implements RouterResultCallback {

    @Override
    public void onSuccess(Map result) {

    }

    @Override
    public void onFailure(Map result) {

    }
}
