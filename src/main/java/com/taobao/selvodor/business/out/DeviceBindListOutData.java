/*
 * Reply that wraps the list of device binding details in the field result.
 */
package com.taobao.selvodor.business.out;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 *  获取设备绑定列表--出参 实体类
 **/
public class DeviceBindListOutData implements IMTOPDataObject {
    public List<DeviceBindDetailInfo> result;
}
