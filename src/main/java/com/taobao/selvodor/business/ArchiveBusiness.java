/*
 * Sends the archive-related remote requests: querying temperature/blood-sugar and weight archive
 * lists, updating temperature/blood-sugar, height and weight entries, and deleting temperature
 * measurements. Each public method sets the API name and the session and ecode flags on an input
 * object, plus a version where one is given. It then hands the object to the inherited
 * startRequest together with the class to parse the reply into and a request-type code. Those
 * codes, 10 to 15 here, are how a listener tells which call a reply belongs to, as
 * BaseMemberDeviceDataService does with its own codes.
 */
package com.taobao.selvodor.business;

import com.taobao.selvodor.business.in.ArchiveInData;
import com.taobao.selvodor.business.out.ArchiveOutData;
import com.taobao.selvodor.business.out.ArchvieListOutData;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class ArchiveBusiness extends BaseRemoteBusiness {

    public static final String API_GET_WEIGHT_ARCHIVE_LIST = "mtop.selvodor.fmhealth.smart.weight.queryweighttemp";
    public static final int REQUEST_TYPE_GET_WEIGHT_ARCHIVE_LIST = 12;

    public static final String API_GET_ARCHIVE_LIST = "mtop.selvodor.fmhealth.smart.device.querytempbloodsugar";
    public static final int REQUEST_TYPE_GET_ARCHIVE_LIST = 10;

    public static final String API_UPDATE_WEIGHT_DATA = "mtop.selvodor.fmhealth.smart.weight.updateweighttemp";
    public static final int REQUEST_TYPE_UPDATE_WEIGHT_DATA = 14;

    public static final String API_UPDATE_TEMP_DATA = "mtop.selvodor.fmhealth.smart.device.updatetempbloodsugar";
    public static final int REQUEST_TYPE_UPDATE_TEMP_DATA = 11;

    public static final String API_UPDATE_HEIGHT_DATA = "mtop.selvodor.fmhealth.smart.user.updateuserheight";
    public static final int REQUEST_TYPE_UPDATE_HEIGHT_DATA = 13;

    //删除体温测量记录 mtop.selvodor.fmhealth.smart.data.deltempmeasuredata
    public static final String API_DEL_TEMP_MEASURE_DATA = "mtop.selvodor.fmhealth.smart.data.deltempmeasuredata";
    public static final int REQUEST_DEL_TEMP_MEASURE_DATA = 15;

    /**
     * Overwrites the API name, flags and version on the caller's param. A single ArchiveInData
     * reused for another method here is re-stamped each time. The reply is parsed as a list type
     * (ArchvieListOutData), unlike the weight query below.
     */
    public RemoteBusiness getArchiveDataList(ArchiveInData param) {
        param.setAPI_NAME(API_GET_ARCHIVE_LIST);
        param.setNEED_ECODE(true);
        param.setNEED_SESSION(true);
        param.setVERSION("1.0");
        return startRequest(param, ArchvieListOutData.class, REQUEST_TYPE_GET_ARCHIVE_LIST);
    }

    public RemoteBusiness getWeightArchiveDataList(ArchiveInData param) {
        param.setAPI_NAME(API_GET_WEIGHT_ARCHIVE_LIST);
        param.setNEED_ECODE(true);
        param.setNEED_SESSION(true);
        param.setVERSION("1.0");
        return startRequest(param, ArchiveOutData.class, REQUEST_TYPE_GET_WEIGHT_ARCHIVE_LIST);
    }

    public RemoteBusiness updateTempBloodSugar(ArchiveInData param) {
        param.setAPI_NAME(API_UPDATE_TEMP_DATA);
        param.setNEED_ECODE(true);
        param.setNEED_SESSION(true);
        param.setVERSION("1.0");
        // Unlike the two queries, the update and delete calls name no output class (null), so only
        // the request-type code identifies their replies.
        return startRequest(param, null, REQUEST_TYPE_UPDATE_TEMP_DATA);
    }

    public RemoteBusiness updateHeight(ArchiveInData param) {
        param.setAPI_NAME(API_UPDATE_HEIGHT_DATA);
        param.setNEED_ECODE(true);
        param.setNEED_SESSION(true);
        param.setVERSION("1.0");
        return startRequest(param, null, REQUEST_TYPE_UPDATE_HEIGHT_DATA);
    }

    public RemoteBusiness updateWeight(ArchiveInData param) {
        param.setAPI_NAME(API_UPDATE_WEIGHT_DATA);
        param.setNEED_ECODE(true);
        param.setNEED_SESSION(true);
        param.setVERSION("1.0");
        return startRequest(param, null, REQUEST_TYPE_UPDATE_WEIGHT_DATA);
    }

    /**
     * Builds its own DianApiInData instead of taking one from the caller, and sends category and
     * ids as string data params. Category is converted with String.valueOf, so 2 becomes "2". Ids
     * is passed through unchanged, so its format is left to the caller.
     */
    public RemoteBusiness delTempMeasureData(int category, String ids) {
        DianApiInData param = new DianApiInData();
        param.setAPI_NAME(API_DEL_TEMP_MEASURE_DATA);
        param.setNEED_SESSION(true);
        param.setNEED_ECODE(true);
        param.addDataParam("category", String.valueOf(category));
        param.addDataParam("ids", ids);
        return startRequest(param, null, REQUEST_DEL_TEMP_MEASURE_DATA);
    }
}
