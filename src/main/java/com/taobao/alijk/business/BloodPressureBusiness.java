/*
 * Builds and sends two paged blood-pressure queries for one member through the inherited
 * startRequest. Each uses a freshly created request object stamped with its API name, version
 * "1.0" and the ecode and session flags.
 */
package com.taobao.alijk.business;

import com.taobao.selvodor.business.in.BloodPressureAdviceListInData;
import com.taobao.selvodor.business.in.BloodPressureHistoryListInData;
import com.taobao.selvodor.business.out.BloodPressureAdviceListOutData;
import com.taobao.selvodor.business.out.BloodPressureHistoryListOutData;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.selvodor.business.BaseRemoteBusiness;

public class BloodPressureBusiness extends BaseRemoteBusiness {

    public final static String API_QUERY_BLOOD_PRESSURE_HISTORY = "mtop.selvodor.fmhealth.smart.bloodpressure.gethistorymsg";
    public final static String API_QUERY_BLOOD_PRESSURE_ADVICE = "mtop.selvodor.fmhealth.smart.pressure.querybloodpressureadvice";

    public final static int REQUEST_TYPE_QUERY_BLOOD_PRESSURE_HISTORY = 10;
    public final static int REQUEST_TYPE_QUERY_BLOOD_PRESSURE_ADVICE = 11;

    /**
     * The start and end strings go through unchanged as startDate and endDate, and the paging
     * values are copied without checks.
     */
    public RemoteBusiness queryBloodPressureHistory(long memberUserId, String startTime, String endTime, int currPage, int pageSize) {
        BloodPressureHistoryListInData inData = new BloodPressureHistoryListInData();
        inData.setAPI_NAME(API_QUERY_BLOOD_PRESSURE_HISTORY);
        inData.setNEED_ECODE(true);
        inData.setNEED_SESSION(true);
        inData.setVERSION("1.0");
        // memberUserId is sent as a long here, while BaseMemberDeviceDataService keys members by
        // String.
        inData.memberUserId = memberUserId;
        inData.startDate = startTime;
        inData.endDate = endTime;
        inData.currPage = currPage;
        inData.pageSize = pageSize;

        return startRequest(inData, BloodPressureHistoryListOutData.class,
                REQUEST_TYPE_QUERY_BLOOD_PRESSURE_HISTORY);
    }

    /**
     * Unlike the history query, advice takes no date range, only the member and paging values.
     */
    public RemoteBusiness queryBloodPressureAdvice(long memberUserId, int currPage, int pageSize) {
        BloodPressureAdviceListInData inData = new BloodPressureAdviceListInData();
        inData.setAPI_NAME(API_QUERY_BLOOD_PRESSURE_ADVICE);
        inData.setNEED_ECODE(true);
        inData.setNEED_SESSION(true);
        inData.setVERSION("1.0");
        inData.memberUserId = memberUserId;
        inData.currPage = currPage;
        inData.pageSize = pageSize;

        return startRequest(inData, BloodPressureAdviceListOutData.class,
                REQUEST_TYPE_QUERY_BLOOD_PRESSURE_ADVICE);
    }
}
