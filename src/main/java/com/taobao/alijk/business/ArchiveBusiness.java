/*
 * Sends five health-archive calls through the inherited startRequest: two queries that name an
 * output class for the response, and three updates that pass null instead. Each method stamps the
 * caller's ArchiveInData with an API name, version "1.0" and the ecode and session flags. It then
 * hands the data over with its own request-type constant, so that constant, not the API string,
 * tells the calls apart.
 */
package com.taobao.alijk.business;

import com.taobao.selvodor.business.in.ArchiveInData;
import com.taobao.selvodor.business.out.ArchiveOutData;
import com.taobao.selvodor.business.out.ArchvieListOutData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class ArchiveBusiness extends BaseRemoteBusiness{
    /**
     * Each API name pairs with the REQUEST_TYPE constant of the same suffix, in the one method
     * that sends it.
     */
    public static final String API_GET_ARCHIVE_LIST = "mtop.selvodor.fmhealth.smart.device.querytempbloodsugar";
    public static final String API_GET_WEIGHT_ARCHIVE_LIST = "mtop.selvodor.fmhealth.smart.weight.queryweighttemp";
    public static final String API_UPDATE_TEMP_DATA = "mtop.selvodor.fmhealth.smart.device.updatetempbloodsugar";
    public static final String API_UPDATE_HEIGHT_DATA = "mtop.selvodor.fmhealth.smart.user.updateuserheight";
    public static final String API_UPDATE_WEIGHT_DATA = "mtop.selvodor.fmhealth.smart.weight.updateweighttemp";
    
    public static final int REQUEST_TYPE_GET_ARCHIVE_LIST = 10;
    public static final int REQUEST_TYPE_UPDATE_TEMP_DATA = 11;
    public static final int REQUEST_TYPE_GET_WEIGHT_ARCHIVE_LIST = 12;
    public static final int REQUEST_TYPE_UPDATE_HEIGHT_DATA = 13;
    public static final int REQUEST_TYPE_UPDATE_WEIGHT_DATA = 14;
    
    /**
     * Mutates the passed inData in place, so reusing one instance across these methods overwrites
     * the API name set by the previous call.
     */
    public RemoteBusiness getArchiveDataList(ArchiveInData inData) {
        inData.setAPI_NAME(API_GET_ARCHIVE_LIST);
        inData.setNEED_ECODE(true);
        inData.setNEED_SESSION(true);
        inData.setVERSION("1.0");
        return startRequest(inData, ArchvieListOutData.class, REQUEST_TYPE_GET_ARCHIVE_LIST);
    }
    
    public RemoteBusiness getWeightArchiveDataList(ArchiveInData inData) {
        inData.setAPI_NAME(API_GET_WEIGHT_ARCHIVE_LIST);
        inData.setNEED_ECODE(true);
        inData.setNEED_SESSION(true);
        inData.setVERSION("1.0");
        // The weight query parses into ArchiveOutData, while the blood-sugar query above uses
        // ArchvieListOutData.
        return startRequest(inData, ArchiveOutData.class, REQUEST_TYPE_GET_WEIGHT_ARCHIVE_LIST);
    }
    
    public RemoteBusiness updateTempBloodSugar(ArchiveInData inData) {
        inData.setAPI_NAME(API_UPDATE_TEMP_DATA);
        inData.setNEED_ECODE(true);
        inData.setNEED_SESSION(true);
        inData.setVERSION("1.0");
        // The updates pass null as the output class, so unlike the two queries no response type is
        // supplied.
        return startRequest(inData, null, REQUEST_TYPE_UPDATE_TEMP_DATA);
    }
    
    public RemoteBusiness updateHeight(ArchiveInData inData) {
        inData.setAPI_NAME(API_UPDATE_HEIGHT_DATA);
        inData.setNEED_ECODE(true);
        inData.setNEED_SESSION(true);
        inData.setVERSION("1.0");
        return startRequest(inData, null, REQUEST_TYPE_UPDATE_HEIGHT_DATA);
    }
    public RemoteBusiness updateWeight(ArchiveInData inData) {
        inData.setAPI_NAME(API_UPDATE_WEIGHT_DATA);
        inData.setNEED_ECODE(true);
        inData.setNEED_SESSION(true);
        inData.setVERSION("1.0");
        return startRequest(inData, null, REQUEST_TYPE_UPDATE_WEIGHT_DATA);
    }
    
}
