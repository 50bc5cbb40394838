/*
 * Holds the single RouterBizLogic, created eagerly when getInstance first loads this class.
 */
package com.aliyun.alink.business.devicecenter.devicediscovery.routerdevice;

class RouterBizLogicHolder {
    private static RouterBizLogic instance = new RouterBizLogic();

    public static RouterBizLogic getInstance() {
        return instance;
    }
}
