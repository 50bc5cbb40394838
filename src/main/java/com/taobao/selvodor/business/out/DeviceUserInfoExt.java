package com.taobao.selvodor.business.out;

/**
 * The member of one button (role) of a two-button device.
 */
public class DeviceUserInfoExt {
    public String userId;
    public String relationName;
    public String roleName;
    public String roleNameUrl;

    public DeviceUserInfoExt() {
    }

    public DeviceUserInfoExt(DeviceUserInfoExt other) {
        this.userId = other.userId;
        this.relationName = other.relationName;
        this.roleName = other.roleName;
        this.roleNameUrl = other.roleNameUrl;
    }
}
