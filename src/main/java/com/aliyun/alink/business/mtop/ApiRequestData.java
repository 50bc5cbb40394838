package com.aliyun.alink.business.mtop;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * ALink API请求数据接口
 *
 */
public interface ApiRequestData extends IMTOPDataObject {
    /**
     * 设置请求参数
     * @param params 请求参数
     */
    void setRequestParams(String params);

}
