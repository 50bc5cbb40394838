package com.taobao.selvodor.business;

import com.taobao.selvodor.business.out.MemberBloodPressureOutData;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class MemberHypertensionBusiness extends BaseMemberDevicePageBusiness {


    public static final String API_GET_HYPERTENSION_MAIN_PAGE="mtop.selvodor.fmhealth.smart.bloodpressure.getmainpage";



    /**
     * memberId goes out as the memberUserId param and as request context;
     * HypertensionPageDataService casts that context back to String on TYPE_GET_MANAGE.
     */
    public RemoteBusiness getMemberHypertensionData(String memberId) {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_HYPERTENSION_MAIN_PAGE);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        inData.addDataParam("memberUserId",memberId);
        return startRequest(inData, MemberBloodPressureOutData.class, TYPE_GET_MANAGE,memberId);
    }

}
