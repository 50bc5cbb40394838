package com.taobao.selvodor.business;

import com.taobao.selvodor.business.out.MemberBodyWeightOutData;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class MemberBodyWeightBusiness extends BaseMemberDevicePageBusiness {


    public static final String API_GET_HYPERTENSION_MAIN_PAGE="mtop.selvodor.fmhealth.smart.weight.getmainpage";



    /**
     * Passes memberId both as the memberUserId param and as request context, so the
     * TYPE_GET_MANAGE response can be matched to its member.
     */
    public RemoteBusiness getMemberBodyWeightData(String memberId) {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_HYPERTENSION_MAIN_PAGE);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        inData.addDataParam("memberUserId",memberId);
        return startRequest(inData, MemberBodyWeightOutData.class, TYPE_GET_MANAGE,memberId);
    }

}
