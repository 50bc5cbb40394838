/*
 * Requests measurement history from the server for weight, blood pressure and blood sugar, and
 * deletes a member's measurement records. Each method fills an input object with the API name, a
 * version of 1.0 or 1.1, and the session and ecode flags. It then calls the inherited startRequest
 * with a reply class and one of the request-type codes 1 to 4, which is how a listener tells the
 * replies apart.
 */
package com.taobao.selvodor.business;

import com.taobao.selvodor.business.in.BaseHistoryInData;
import com.taobao.selvodor.business.in.DelMeasureDataApiInData;
import com.taobao.selvodor.business.out.BloodPressureHistoryListOutData;
import com.taobao.selvodor.business.out.BloodSugarTrendListOutData;
import com.taobao.selvodor.business.out.BodyWeightHistoryListOutData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class BaseHistoryBusiness extends BaseRemoteBusiness {
    public static final int TYPE_GET_WEIGHT_HISTORY = 1;
    public static final int TYPE_GET_BLOODSUGAR_HISTORY = 3;
    public static final int TYPE_DEL_MEASURE_DATA = 4;//删除测量数据

    public final static String API_GET_WEIGHT_HISTORY = "mtop.selvodor.fmhealth.smart.weight.gethistorymsg";
    public final static String API_GET_BLOODSUGAR_HISTORY = "mtop.selvodor.fmhealth.smart.diabetes.gethistorymsg";//血糖
    public final static String API_DEL_MEASURE_DATA = "mtop.selvodor.fmhealth.smart.data.delmeasuredata"; //删除测量数据

    public RemoteBusiness getWeightHistory(BaseHistoryInData param) {
        param.setAPI_NAME(API_GET_WEIGHT_HISTORY);
        param.setVERSION("1.0");
        param.setNEED_SESSION(true);
        param.setNEED_ECODE(true);
        return startRequest(param, BodyWeightHistoryListOutData.class, TYPE_GET_WEIGHT_HISTORY);
    }


    public final static int REQUEST_TYPE_QUERY_BLOOD_PRESSURE_HISTORY = 2;
    public final static String API_QUERY_BLOOD_PRESSURE_HISTORY = "mtop.selvodor.fmhealth.smart.bloodpressure.gethistorymsg";

    /**
     * Blood pressure is the one history query sent at version 1.1. The caller's param is modified
     * in place, so a BaseHistoryInData reused for another history call gets its API name and
     * version overwritten.
     */
    public RemoteBusiness queryBloodPressureHistory(BaseHistoryInData param) {
        param.setAPI_NAME(API_QUERY_BLOOD_PRESSURE_HISTORY);
        param.setNEED_ECODE(true);
        param.setNEED_SESSION(true);
        param.setVERSION("1.1");
        return startRequest(param, BloodPressureHistoryListOutData.class,
                REQUEST_TYPE_QUERY_BLOOD_PRESSURE_HISTORY);
    }

    public RemoteBusiness getBloodSugerHistory(BaseHistoryInData param) {
        param.setAPI_NAME(API_GET_BLOODSUGAR_HISTORY);
        param.setVERSION("1.0");
        param.setNEED_ECODE(true);
        param.setNEED_SESSION(true);
        return startRequest(param, BloodSugarTrendListOutData.class, TYPE_GET_BLOODSUGAR_HISTORY);
    }

    /**
     * Builds a fresh DelMeasureDataApiInData and sets its public fields directly. Ids is passed
     * through as given, and no output class is named, so only request type 4 identifies the reply.
     */
    public RemoteBusiness delMeasureData(String memberUserId, int category, String ids) {
        DelMeasureDataApiInData param = new DelMeasureDataApiInData();
        param.setAPI_NAME(API_DEL_MEASURE_DATA);
        param.setVERSION("1.0");
        param.setNEED_ECODE(true);
        param.setNEED_SESSION(true);
        param.category = category;
        param.ids = ids;
        param.memberUserId = memberUserId;
        return startRequest(param, null, TYPE_DEL_MEASURE_DATA);
    }

}
