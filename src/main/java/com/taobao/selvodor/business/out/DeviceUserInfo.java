package com.taobao.selvodor.business.out;

/**
 * A family member and whether the device's readings belong to them.
 */
public class DeviceUserInfo {
    public String userId;
    public String relationName;
    public boolean belongStatus;
    public boolean onlyOneUser;
}
