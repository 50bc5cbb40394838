/*
 * Device binding details that can be written to and read from an Android Parcel: bind type, alias,
 * device identity, category, MAC address and link type.
 */
package com.taobao.selvodor.business.out;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备绑定详细信息
 **/
public class DeviceBindDetailInfo implements Parcelable {
    public String bindType;
    public String deviceAlias;
    public String deviceId;
    public String deviceName;
    public String deviceLogo;
    public String deviceModel;
    public String deviceCode;
    public String deviceType;
    public String categoryType;
    public String macAddress;
    /**
     * The only int field, so it is read and written last, with readInt and writeInt.
     */
    public int linkType;


    public DeviceBindDetailInfo() {
    }

    /**
     * Public Parcel constructor that reads the fields in the order writeToParcel writes them; a
     * change on one side must be made on the other.
     */
    public DeviceBindDetailInfo(Parcel in) {
        this.bindType = in.readString();
        this.deviceAlias = in.readString();
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.deviceLogo = in.readString();
        this.deviceModel = in.readString();
        this.deviceCode = in.readString();
        this.deviceType = in.readString();
        this.categoryType = in.readString();
        this.macAddress = in.readString();
        this.linkType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ten strings and then one int; a string that is null is written so that it reads back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bindType);
        dest.writeString(this.deviceAlias);
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceLogo);
        dest.writeString(this.deviceModel);
        dest.writeString(this.deviceCode);
        dest.writeString(this.deviceType);
        dest.writeString(this.categoryType);
        dest.writeString(this.macAddress);
        dest.writeInt(this.linkType);
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel; newArray returns an array of
     * nulls of the requested size.
     */
    public static final Creator<DeviceBindDetailInfo> CREATOR = new Creator<DeviceBindDetailInfo>() {
        @Override
        public DeviceBindDetailInfo createFromParcel(Parcel in) {
            return new DeviceBindDetailInfo(in);
        }

        @Override
        public DeviceBindDetailInfo[] newArray(int size) {
            return new DeviceBindDetailInfo[size];
        }
    };
}
