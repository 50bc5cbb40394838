/*
 * Links one device id to the list of users who use that device.
 */
package com.taobao.selvodor.business.out;

import java.util.List;

public class DeviceUseUsersOutData {

    /**
     * 设备ID
     */
    public String deviceId;
    /**
     * 使用该设备的用户列表
     */
    public List<DeviceUserInfoData> deviceUsers;

}
