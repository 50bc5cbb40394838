/*
 * Wraps the list of device categories that an MTOP response returns in its result field.
 */
package com.taobao.selvodor.business.out;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class DeviceCategoryResponseData implements IMTOPDataObject {
    /**
     * 设备分类列表
     */
    public List<DeviceCategoryOutData> result;
}
