/*
 * Requests hot answers using the caller's HotAnswerIndData, setting the API name, version 1.0 and
 * the session and ecode flags. It starts the request as type 103, with replies parsed into
 * CareHotAnswerOutData.
 */
package com.taobao.selvodor.business;

import com.taobao.selvodor.business.in.HotAnswerIndData;
import com.taobao.selvodor.business.out.CareHotAnswerOutData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class CareMemberCommonBusiness extends BaseRemoteBusiness{
    public static final int REQUEST_TYPE_GET_HOT_ANSWER = 103;
    private static final String API_GET_HOT_ANSWER = "mtop.selvodor.fmhealth.smart.hotanswer.get";

    public RemoteBusiness getHotAnswer(HotAnswerIndData param) {
        param.setAPI_NAME(API_GET_HOT_ANSWER);
        param.setVERSION("1.0");
        param.setNEED_ECODE(true);
        param.setNEED_SESSION(true);
        return startRequest(param, CareHotAnswerOutData.class,
                REQUEST_TYPE_GET_HOT_ANSWER);
    }
}
