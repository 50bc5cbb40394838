/*
 * MTOP response of device registration, returning the device id as a string.
 */
package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class DeviceRegisterOutData implements IMTOPDataObject {
    /**
     * 设备ID
     */
    public String result;
}
