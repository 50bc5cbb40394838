/*
 * Base device record that serves both as a list item and as an Android Parcelable.
 * getViewProviderClass picks the row view from providerType: 1 gives the title row, 2 the unbind
 * row, 3 the Wi-Fi reset row, and any other value the temperature data row. The copy constructors
 * copy the device fields, and the two-argument form then sets providerType so the same device can
 * appear as a different row. writeToParcel and the Parcel constructor share one fixed field order,
 * which subclasses such as BloodPressureData extend by appending their own fields.
 */
package com.taobao.selvodor.business.out;

import android.os.Parcel;
import android.os.Parcelable;

import com.taobao.alijk.adapter.provider.DeviceInfoTitleprovider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.alijk.adapter.provider.TempDataProvider;
import com.taobao.alijk.adapter.provider.UnbindDeviceProvider;
import com.taobao.alijk.adapter.provider.WifiResetProvider;

/**
 * 后续属性按照后台的做减法，不要添加多余的
 */
public class DeviceBasicInfo implements IItemBean, Parcelable {
    public String deviceId;
    public String deviceName;
    public String deviceLogo;
    public String deviceModel;
    public String macAddress;
    public String categoryType;
    public String measureTime;
    public float measureValue;
    public String memberUserId;//关联userid
    public int measureType;//测量属性 0：未确认 1:已确认
    public String relationName;//指定关联的名称
    public String customInfo;
    public String deviceType;
    public int linkType;
    public String wifiName;

    public int deviceSource;    //设备来源
    /**
     * Defaults to 1, so a new instance renders as a title row; the Parcel carries this value, so
     * the chosen view survives a round trip.
     */
    public int providerType = 1;//UI显示状态

    public DeviceBasicInfo() {
    }

    /**
     * Copies every field except deviceSource and providerType, so the copy gets providerType 1
     * from the field default and deviceSource 0.
     */
    public DeviceBasicInfo(DeviceBasicInfo deviceBasicInfo) {
        this.deviceId = deviceBasicInfo.deviceId;
        this.deviceName = deviceBasicInfo.deviceName;
        this.deviceLogo = deviceBasicInfo.deviceLogo;
        this.deviceModel = deviceBasicInfo.deviceModel;
        this.macAddress = deviceBasicInfo.macAddress;
        this.categoryType = deviceBasicInfo.categoryType;
        this.measureTime = deviceBasicInfo.measureTime;
        this.measureValue = deviceBasicInfo.measureValue;
        this.memberUserId = deviceBasicInfo.memberUserId;
        this.measureType = deviceBasicInfo.measureType;
        this.relationName = deviceBasicInfo.relationName;
        this.customInfo = deviceBasicInfo.customInfo;
        this.deviceType = deviceBasicInfo.deviceType;
        this.linkType = deviceBasicInfo.linkType;
        this.wifiName = deviceBasicInfo.wifiName;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        // For example, providerType 2 returns UnbindDeviceProvider, while 0 or 5 fall through to
        // TempDataProvider.
        if (providerType == 1) {
            return DeviceInfoTitleprovider.class;
        } else if (providerType == 2) {
            return UnbindDeviceProvider.class;
        } else if (providerType == 3) {
            return WifiResetProvider.class;
        } else {
            return TempDataProvider.class;
        }
    }

    /**
     * Runs the copy constructor first, which leaves providerType at 1, then overwrites it with the
     * value passed in.
     */
    public DeviceBasicInfo(DeviceBasicInfo deviceBasicInfo, int providerType) {
        this(deviceBasicInfo);
        this.providerType = providerType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor field for field; reordering, adding or
     * dropping one shifts every later read. Subclasses write their own fields after calling this.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceLogo);
        dest.writeString(this.deviceModel);
        dest.writeString(this.macAddress);
        dest.writeString(this.categoryType);
        dest.writeString(this.measureTime);
        dest.writeFloat(this.measureValue);
        dest.writeString(this.memberUserId);
        dest.writeInt(this.measureType);
        dest.writeString(this.relationName);
        dest.writeString(this.customInfo);
        dest.writeString(this.deviceType);
        dest.writeInt(this.linkType);
        dest.writeString(this.wifiName);
        dest.writeInt(this.deviceSource);
        dest.writeInt(this.providerType);
    }

    /**
     * Reads in exactly the writeToParcel order; a string that was null when written comes back
     * null.
     */
    protected DeviceBasicInfo(Parcel in) {
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.deviceLogo = in.readString();
        this.deviceModel = in.readString();
        this.macAddress = in.readString();
        this.categoryType = in.readString();
        this.measureTime = in.readString();
        this.measureValue = in.readFloat();
        this.memberUserId = in.readString();
        this.measureType = in.readInt();
        this.relationName = in.readString();
        this.customInfo = in.readString();
        this.deviceType = in.readString();
        this.linkType = in.readInt();
        this.wifiName = in.readString();
        this.deviceSource = in.readInt();
        this.providerType = in.readInt();
    }

    /**
     * Rebuilds a plain DeviceBasicInfo, never a subclass; subclasses that add fields declare their
     * own CREATOR, as BloodPressureData does.
     */
    public static final Creator<DeviceBasicInfo> CREATOR = new Creator<DeviceBasicInfo>() {
        @Override
        public DeviceBasicInfo createFromParcel(Parcel source) {
            return new DeviceBasicInfo(source);
        }

        @Override
        public DeviceBasicInfo[] newArray(int size) {
            return new DeviceBasicInfo[size];
        }
    };
}
