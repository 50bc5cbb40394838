/*
 * Requests the care-plan main page from the mtop service, sending IcUtils.CARE_VERSION as
 * deviceVersion, and reports the parsed IcMainPageOutData under request type
 * IC_MAIN_PAGE_INFO_REQUEST.
 */
package com.taobao.selvodor.business;

import com.taobao.selvodor.business.out.IcMainPageOutData;
import com.taobao.alijk.util.IcUtils;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class IcMainPageBusiness extends BaseRemoteBusiness{

    /**
     * Request codes 2000 to 2003 identify responses in the listener; getIcMainPageData is the only
     * method here that starts a request, using 2000.
     */
    public static final int IC_MAIN_PAGE_INFO_REQUEST = 2000;
    public static final int IC_QUERY_DEVICE_BELONG_USER = 2001;
    public static final int IC_CHANGE_DEVICE_BELONG_USER = 2002;
    public static final int IC_UNBIND_DEVICE = 2003;

    public static final String API_IC_MAIN_PAGE="mtop.selvodor.fmhealth.smart.careplan.getmainpage";

    public RemoteBusiness getIcMainPageData() {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_IC_MAIN_PAGE);
        inData.setVERSION("1.0");
        inData.addDataParam("deviceVersion", IcUtils.CARE_VERSION);
        return startRequest(inData, IcMainPageOutData.class, IC_MAIN_PAGE_INFO_REQUEST);
    }
}
