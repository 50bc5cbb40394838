package com.taobao.selvodor.business;

import com.taobao.selvodor.business.out.MemberDiabetesPageOutData;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

/**
 * @Description: 得到糖尿病数据
 */
public class MemberDiabetesBusiness extends BaseMemberDevicePageBusiness {

    public static final String API_GET_DIABETES_MAIN_PAGE = "mtop.selvodor.fmhealth.smart.diabetes.getmainpage";


    /**
     * Passes memberId both as the memberUserId param and as request context, so the
     * TYPE_GET_MANAGE response can be matched to its member.
     */
    public RemoteBusiness getMemberDiabetesData(String memberId) {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_GET_DIABETES_MAIN_PAGE);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        inData.addDataParam("memberUserId",memberId);
        return startRequest(inData, MemberDiabetesPageOutData.class, TYPE_GET_MANAGE,memberId);
    }

}
