/*
 * MTOP response that wraps the list of device models in result.
 */
package com.taobao.selvodor.business.out;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class DeviceTypeResponseData implements IMTOPDataObject {
    /**
     * 设备型号列表
     */
    public List<DeviceTypeOutData> result;
}
