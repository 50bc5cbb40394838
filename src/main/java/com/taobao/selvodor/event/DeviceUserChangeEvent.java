/*
 * Event describing who belongs to a device. The full constructor stores the device, the two button
 * members and the user records, then derives mBelongUsers from them. Category "101" devices take
 * their users from the buttons, and all other devices take the user records whose belongStatus is
 * true.
 */
package com.taobao.selvodor.event;

import com.taobao.selvodor.business.out.BelongUser;
import com.taobao.selvodor.business.out.DeviceBasicInfo;
import com.taobao.selvodor.business.out.DeviceUserInfo;
import com.taobao.selvodor.business.out.FamilyInfoOutData;

import java.util.ArrayList;
import java.util.List;

public class DeviceUserChangeEvent {
	public List<DeviceUserInfo> mDeviceUserInfos;

	public String mDeviceId;

	public DeviceBasicInfo mDeviceInfo;

	public List<BelongUser> mBelongUsers;

	public FamilyInfoOutData mButtonUserA;

	public FamilyInfoOutData mButtonUserB;

	/**
	 * Leaves every field null, including mBelongUsers, because collectDeviceUsers runs only from
	 * the full constructor.
	 */
	public DeviceUserChangeEvent() {

	}

	/**
	 * Reads deviceInfo.deviceId directly, so deviceInfo must not be null here.
	 */
	public DeviceUserChangeEvent(DeviceBasicInfo deviceInfo,
			FamilyInfoOutData buttonUserA, FamilyInfoOutData buttonUserB,
			List<DeviceUserInfo> deviceUserInfos) {
		this.mDeviceInfo = deviceInfo;
		this.mDeviceId = deviceInfo.deviceId;
		this.mButtonUserA = buttonUserA;
		this.mButtonUserB = buttonUserB;
		this.mDeviceUserInfos = deviceUserInfos;
		collectDeviceUsers();
	}

	private void collectDeviceUsers() {
		// A fresh list, so the full constructor yields an empty list rather than null when no user
		// qualifies.
		this.mBelongUsers = new ArrayList<>();

		// Category "101" devices take their users from the two buttons
		if (this.mDeviceInfo == null
				|| "101".equals(this.mDeviceInfo.categoryType)) {
			// Adds A before B. For example, A set and B null gives one entry. roleName is copied
			// only on this path.
			if(this.mButtonUserA != null || this.mButtonUserB != null){
				if(this.mButtonUserA != null){
					BelongUser user = new BelongUser();
					user.belongUserId = this.mButtonUserA.memberUserId;
					user.roleName = this.mButtonUserA.roleName;
					this.mBelongUsers.add(user);
				}
				
				if(this.mButtonUserB != null){
					BelongUser user = new BelongUser();
					user.belongUserId = this.mButtonUserB.memberUserId;
					user.roleName = this.mButtonUserB.roleName;
					this.mBelongUsers.add(user);
				}
			}
			return;
		}

		if (this.mDeviceUserInfos == null || this.mDeviceUserInfos.size() <= 0) {
			return;
		}

		// Skips null entries and entries whose belongStatus is false, and copies only userId, so
		// roleName stays unset.
		for (int i = 0; i < this.mDeviceUserInfos.size(); i++) {
			DeviceUserInfo info = this.mDeviceUserInfos.get(i);
			if (info == null || !info.belongStatus) {
				continue;
			}
			BelongUser user = new BelongUser();
			user.belongUserId = info.userId;
			this.mBelongUsers.add(user);
		}

	}
}
