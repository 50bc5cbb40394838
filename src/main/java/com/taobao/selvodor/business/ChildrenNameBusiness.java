/*
 * Sends two thermometer requests: saving an alias for a device, and fetching its measurements
 * within a time range. Both build a fresh input object and set only the API name and version. Each
 * then starts the request with a reply class and type 1 or 2.
 */
package com.taobao.selvodor.business;

import com.taobao.selvodor.business.in.ChildrenNameInData;
import com.taobao.selvodor.business.in.ChildrenThermometerInData;
import com.taobao.selvodor.business.out.ChildrenNameOutData;
import com.taobao.selvodor.business.out.ThermometerMeasureOutData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class ChildrenNameBusiness extends BaseRemoteBusiness {
    public static final String API_FIND_MEASURE_DATA = "mtop.selvodor.fmhealth.smart.thermometer.findmeasuredata";
    public static final String API_CHILD_NAME_DATA = "mtop.selvodor.fmhealth.smart.thermometer.savedevicealias";

    public static final int TYPE_FIND_MEASURE_DATA = 1;
    public static final int TYPE_CHILD_NAME_DATA = 2;

    public RemoteBusiness modifyName(String code, String name) {
        ChildrenNameInData param = new ChildrenNameInData();
        param.setAPI_NAME(API_CHILD_NAME_DATA);
        param.setVERSION("1.0");
        param.deviceId = code;
        param.deviceAlias = name;
        return startRequest(param, ChildrenNameOutData.class,
                TYPE_CHILD_NAME_DATA);
    }

    /**
     * startTime and endTime are passed through as strings without parsing, so their format is
     * whatever the caller supplies.
     */
    public RemoteBusiness findMeasureData(String code, String startTime, String endTime) {
        ChildrenThermometerInData param = new ChildrenThermometerInData();
        param.setAPI_NAME(API_FIND_MEASURE_DATA);
        param.setVERSION("1.0");
        param.deviceId = code;
        param.startTime = startTime;
        param.endTime = endTime;
        return startRequest(param, ThermometerMeasureOutData.class,
                TYPE_FIND_MEASURE_DATA);
    }
}
