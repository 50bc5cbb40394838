/*
 * Uploads one device's data string through an explicit HTTPS POST, parsing the reply via a
 * DdtResponseHelper for DeviceDataUploadOutData. If the executor rejects the request, it prints
 * the exception and returns a RemoteBusiness built from the same input, so that exception does not
 * reach the caller.
 */
package com.taobao.selvodor.business;

import com.taobao.selvodor.business.out.DeviceDataUploadOutData;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.ecoupon.network.response.DdtResponseHelper;

import java.util.concurrent.RejectedExecutionException;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.ProtocolEnum;

public class DeviceUploadBusiness extends BaseRemoteBusiness {

    /**
     * The only request code in this class, so reusing the value 1 causes no clash here.
     */
    public static final int TYPE_SMART_DEVICE_DATA_UPLOAD = 1;

    public static final String API_SMART_DEVICE_DATA_UPLOAD = "mtop.selvodor.fmhealth.smart.data.uploaddata";

    public RemoteBusiness deviceDataUpload(String deviceId, String data) {
        DianApiInData inData = new DianApiInData();
        inData.setAPI_NAME(API_SMART_DEVICE_DATA_UPLOAD);
        inData.setVERSION("1.0");
        inData.setNEED_SESSION(true);
        inData.setNEED_ECODE(true);
        inData.addDataParam("deviceId", deviceId);
        inData.addDataParam("data", data);
        RemoteBusiness remoteBusiness = null;
        try {
            remoteBusiness = startRequest(ProtocolEnum.HTTPSECURE, MethodEnum.POST, null, inData, new DdtResponseHelper(DeviceDataUploadOutData.class), TYPE_SMART_DEVICE_DATA_UPLOAD);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            remoteBusiness = RemoteBusiness.build(mContext, inData,null);
        }
        return remoteBusiness;
    }
}
