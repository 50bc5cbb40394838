/*
 * Sends thermometer requests for one member: the pre-pregnancy index, reading and saving period
 * settings, and a manual temperature edit. The first three build a fresh PregnentIndexInData;
 * editTemperature stamps the caller's TemperatureInData. Each uses version "1.0", its own output
 * class and its own request type from 1 to 4.
 */
package com.taobao.selvodor.business;

import android.text.TextUtils;

import com.taobao.selvodor.business.in.PregnentIndexInData;
import com.taobao.selvodor.business.in.TemperatureInData;
import com.taobao.selvodor.business.out.PeriodMsgOutData;
import com.taobao.selvodor.business.out.PregnentIndexOutData;
import com.taobao.selvodor.business.out.SavePeriodMsgOutData;
import com.taobao.selvodor.business.out.TemperatureOutData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class PregnentIndexBusiness extends BaseRemoteBusiness {

    public static final int  TYPE_PREG_INDEX_DATA = 1;

    public static final int REQUEST_TYPE_GET_PERIODMSG=2;

    public static final int REQUEST_TYPE_SAVE_PERIODMSG=3;

    public static final int REQUEST_TYPE_EDIT_TEMPERATURE=4;

   public static final String API_PREG_INDEX_DATA = "mtop.selvodor.fmhealth.thermometer.prepregnantindex";

  /**
   * 体温计 女性配置查询
   */
   public static final String API_GET_PERIODMSG="mtop.selvodor.fmhealth.smart.thermometer.getperiodmsg";

    /**
     * 体温计 女性配置保存
     */
  public static final String API_SAVE_PERIODMSG="mtop.selvodor.fmhealth.smart.thermometer.saveperiodmsg";


    /**
     * 体温计 手动录入接口
     */
   public static final String API_EDIT_TEMPERATURE="mtop.selvodor.fmhealth.smart.thermometer.edittemperature";


    public RemoteBusiness getPregIndexData(String memberUserId,String deviceId) {
        PregnentIndexInData inData = new PregnentIndexInData();
        inData.setAPI_NAME(API_PREG_INDEX_DATA);
        inData.setVERSION("1.0");
        inData.memberUserId=memberUserId;
        // TextUtils.isEmpty covers both null and "", so a missing deviceId goes out as "0"; for
        // example null or "" becomes "0" while "A1" is kept.
        deviceId=TextUtils.isEmpty(deviceId)?"0":deviceId;
        inData.deviceId=deviceId;
        return startRequest(inData, PregnentIndexOutData.class, TYPE_PREG_INDEX_DATA);
    }

    public RemoteBusiness getPeriodmsg(String memberUserId,String deviceId) {
        PregnentIndexInData inData = new PregnentIndexInData();
        inData.setAPI_NAME(API_GET_PERIODMSG);
        inData.setVERSION("1.0");
        inData.memberUserId=memberUserId;
        deviceId=TextUtils.isEmpty(deviceId)?"0":deviceId;
        inData.deviceId=deviceId;
        return startRequest(inData, PeriodMsgOutData.class, REQUEST_TYPE_GET_PERIODMSG);
    }

    /**
     * Parameter order is deviceId then memberUserId, reversed from the two getters, so swapped
     * arguments still compile.
     */
    public RemoteBusiness savePeriodmsg(String deviceId,String memberUserId,String beginDate,int cycle,int days) {
        PregnentIndexInData inData = new PregnentIndexInData();
        inData.setAPI_NAME(API_SAVE_PERIODMSG);
        inData.setVERSION("1.0");
        // An empty or null memberUserId is not assigned, leaving the field at the new object's
        // default.
        if(!TextUtils.isEmpty(memberUserId)) {
            inData.memberUserId = memberUserId;
        }
        // Unlike the getters, deviceId is sent as given, with no "0" substitute for empty input.
        inData.deviceId=deviceId;
        inData.beginDate=beginDate;
        // cycle and days are copied unchecked, so zero or negative values reach the request.
        inData.cycle=cycle;
        inData.days=days;
        return startRequest(inData, SavePeriodMsgOutData.class , REQUEST_TYPE_SAVE_PERIODMSG);
    }

    public RemoteBusiness editTemperature(TemperatureInData temperatureInData) {
        // Overwrites the API name and version on the caller's object.
        temperatureInData.setAPI_NAME(API_EDIT_TEMPERATURE);
        temperatureInData.setVERSION("1.0");
        return startRequest(temperatureInData, TemperatureOutData.class , REQUEST_TYPE_EDIT_TEMPERATURE);
    }
}
