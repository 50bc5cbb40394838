package com.taobao.selvodor.business.out;

import java.util.List;

/**
 * A device's source, its members with their owner state, and the member of each button of a
 * two-button device.
 */
public class DeviceBelongInfo {
    public int deviceSource;
    public List<DeviceUserInfo> deviceUsers;
    public List<DeviceUserInfoExt> deviceUserExts;
}
