/*
 * MTOP response describing one device: its type, model, name, description, sample image, link
 * type, usage and jump links, category and maker, plus a user id. It also implements Serializable,
 * so the whole object can be written with Java serialization.
 */
package com.taobao.selvodor.business.out;

import java.io.Serializable;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class DeviceDetailResponseData implements IMTOPDataObject, Serializable {


    public long userId;
    /**
     * 设备类型
     */
    public String deviceType;
    /**
     * 设备型号
     */
    public String deviceModel;
    /**
     * 设备名称
     */
    public String deviceName;
    /**
     * 设备说明
     */
    public String deviceDesc;
    /**
     * 样机图片
     */
    public String deviceLogo;
    /**
     * 链接类型
     */
    public int linkType;
    /**
     * 使用说明的链接
     */
    public String deviceDescUrl;
    /**
     * 跳转链接
     */
    public String linkUrl;

    /**
     * 分类类型
     */
    public String categoryType;
    /**
     * 设备生产厂家
     */
    public String deviceSupply;
}
