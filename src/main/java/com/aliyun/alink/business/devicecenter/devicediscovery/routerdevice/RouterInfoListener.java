/*
 * Receives the outcome of router requests as JSON text from RouterBizLogic's dispatch methods.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice;

public interface RouterInfoListener {
    void onSuccess(String info);

    void onFailure(String info);
}
