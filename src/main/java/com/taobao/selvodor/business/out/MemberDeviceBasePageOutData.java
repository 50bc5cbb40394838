/*
 * MTOP response for a member's device page. It holds flags for setting a data owner and for
 * binding status, per-member read status, the number of owned records, and the device ids as one
 * string. The devices are split into a Bluetooth list and a list of other devices.
 */
package com.taobao.selvodor.business.out;

import com.taobao.selvodor.domain.SmartDeviceInfo;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MemberDeviceBasePageOutData implements IMTOPDataObject {
    /**
     * 是否需要设置数据归属人
     */
    public int needSetBelongUser;
    /**
     * 绑定设备的状态
     */
    public int bindDeviceFlag;
    /**
     * 成员数据的读取状态列表
     */
    public List<UserDataReadStatsInfo> membersDataReadStatusList;

    /**
     * 归属数据的个数
     */
    public int belongDataNum;

    /**
     * 设备编号
     */
    public String deviceIds;
    public List<SmartDeviceInfo> otherDeviceList ;
    public List<SmartDeviceInfo> blueToothDeviceList;
}
