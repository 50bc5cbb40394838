/*
 * Builds a device bind request from scanned content and starts it through the inherited
 * startRequest call, asking for the reply to be parsed as IcCodeBindDeviceOutData.
 */
package com.taobao.selvodor.business;

import com.taobao.selvodor.business.in.IcBindDeviceInData;
import com.taobao.selvodor.business.out.IcCodeBindDeviceOutData;
import com.taobao.ecoupon.network.business.RemoteBusiness;

public class IcCodeBindDeviceBusiness extends BaseRemoteBusiness {
    public static final String API_QCODE_BIND_DEVICE = "mtop.selvodor.fmhealth.smart.device.bind";
    /**
     * Request code passed to startRequest along with the data, so this call's reply can be told
     * apart from other requests.
     */
    public static final int QCODE_BIND_DEVICE = 2000;

    public RemoteBusiness bindDeviceWithQcode(String response) {
        IcBindDeviceInData data = new IcBindDeviceInData();
        data.setAPI_NAME(API_QCODE_BIND_DEVICE);
        data.setVERSION("1.0");
        // The scanned text is sent unchanged as the device info field; nothing here parses or
        // checks it.
        data.deviceInfo = response;
        return startRequest(data, IcCodeBindDeviceOutData.class, QCODE_BIND_DEVICE);
    }

}
