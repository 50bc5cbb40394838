/*
 * Requests the base page for a device category. TYPE_GET_MANAGE is not sent here; it is the code
 * BaseMemberDeviceDataService uses to recognize member page replies.
 */
package com.taobao.selvodor.business;

import com.taobao.selvodor.business.out.MemberDeviceBasePageOutData;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class BaseMemberDevicePageBusiness extends BaseRemoteBusiness {

    public static final int TYPE_GET_MANAGE = 32;

    public static final int TYPE_GET_BASE_PAGE = 33;
    public static final String API_GET_BASE_PAGE = "mtop.selvodor.fmhealth.smart.diabetes.getbasepage";

    /**
     * categoryType is sent exactly as given; the body weight service passes "103".
     */
    public RemoteBusiness getBasPage(String categoryType) {
        DianApiInData param = new DianApiInData();
        param.setAPI_NAME(API_GET_BASE_PAGE);
        param.setVERSION("1.0");
        param.setNEED_SESSION(true);
        param.setNEED_ECODE(true);
        param.addDataParam("categoryType", categoryType);
        return startRequest(param, MemberDeviceBasePageOutData.class, TYPE_GET_BASE_PAGE);
    }
}
