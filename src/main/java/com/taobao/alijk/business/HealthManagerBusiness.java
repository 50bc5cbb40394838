/*
 * Issues the health tab homepage request: getHealthTab stamps the API name, version 1.0 and no
 * session or ecode requirement onto the caller's input object, then starts the request typed to
 * parse into HealthManagerOutData.
 */
package com.taobao.alijk.business;

import com.taobao.alijk.business.in.HealthManagerInData;
import com.taobao.alijk.business.out.HealthManagerOutData;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.selvodor.business.BaseRemoteBusiness;

public class HealthManagerBusiness extends BaseRemoteBusiness {
    public static final String API_GET_HEALTH_TAB = "mtop.selvodor.fmhealth.homepage.healthinfo.main";
    /**
     * Request type passed to startRequest, identifying this call's result.
     */
    public static final int TYPE_API_GET_HEALTH_TAB = 1;

    public RemoteBusiness getHealthTab(final HealthManagerInData inData) {
        inData.setAPI_NAME(API_GET_HEALTH_TAB);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(false);
        inData.setNEED_ECODE(false);
        return startRequest(inData, HealthManagerOutData.class, TYPE_API_GET_HEALTH_TAB);
    }
}
