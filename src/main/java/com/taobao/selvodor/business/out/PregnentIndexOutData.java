/*
 * Home temperature card data: relation name, latest temperature and date, a hot answer, icon and
 * message links, a chart link, and int flags for temperature status, Bluetooth binding and bind
 * status.
 */
package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class PregnentIndexOutData implements IMTOPDataObject {
    /**
     * 首页体温卡片标题中的亲友关系
     */
    public String relationName;
    /**
     * 用户体温
     */
    public float measureValue;
    /**
     * 测量日期
     */
    public String measureDate;
    /**
     * 热门问题，为null代表没有热门问题
     */
    public CareHotAnswerOutData hotAnswer;

    /**
     * 图标地址
     */
    public String iconsUrl;
    /**
     * 对应的跳转地址
     */
    public String msgUrl;

    /**
     * 跳转图表页
     */
    public String doctorLinkUrl;

    /**
     * 体温状态
     */
    public int temperatureStatus;
    /**
     * 蓝牙设备绑定标志
     */
    public int flag;

    /**
     * 绑定状态
     */
    public int bindStatus;
}
