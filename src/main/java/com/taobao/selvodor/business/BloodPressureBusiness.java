/*
 * Requests one page of blood pressure advice for a member. It fills a
 * BloodPressureAdviceListInData, starts the request under type 11, and has replies parsed as
 * BloodPressureAdviceListOutData.
 */
package com.taobao.selvodor.business;

import com.taobao.selvodor.business.in.BloodPressureAdviceListInData;
import com.taobao.selvodor.business.out.BloodPressureAdviceListOutData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class BloodPressureBusiness extends BaseRemoteBusiness {

    public final static int REQUEST_TYPE_QUERY_BLOOD_PRESSURE_ADVICE = 11;
    public final static String API_QUERY_BLOOD_PRESSURE_ADVICE = "mtop.selvodor.fmhealth.smart.pressure.querybloodpressureadvice";

    /**
     * currPage and pageSize are sent without checks, so zero or negative values go out unchanged.
     */
    public RemoteBusiness queryBloodPressureAdvice(long memberUserId, int currPage, int pageSize) {
        BloodPressureAdviceListInData param = new BloodPressureAdviceListInData();
        param.setAPI_NAME(API_QUERY_BLOOD_PRESSURE_ADVICE);
        param.setNEED_ECODE(true);
        param.setNEED_SESSION(true);
        param.setVERSION("1.0");
        param.memberUserId = memberUserId;
        param.currPage = currPage;
        param.pageSize = pageSize;
        return startRequest(param, BloodPressureAdviceListOutData.class,
                        REQUEST_TYPE_QUERY_BLOOD_PRESSURE_ADVICE);
    }

}
