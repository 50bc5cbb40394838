/*
 * A device record extended with systolic and diastolic pressure, drawn by
 * BloodPressureDataProvider and able to travel through an Android Parcel. Writing puts the base
 * fields first and then the two pressures, and reading must follow the same order.
 */
package com.taobao.selvodor.business.out;

import android.os.Parcel;
import android.os.Parcelable;

import com.taobao.alijk.adapter.provider.BloodPressureDataProvider;
import com.taobao.alijk.adapter.provider.IViewProvider;

/**
 * 血压数据
 */

public class BloodPressureData extends DeviceBasicInfo{

    /** 收缩压 */
    public int systolicPressure;
    /** 舒张压 */
    public int diastolicPressure;

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return BloodPressureDataProvider.class;
    }


    /**
     * Zero means the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first so the layout matches DeviceBasicInfo(Parcel), which reads them
        // before this class reads its two ints.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.systolicPressure);
        dest.writeInt(this.diastolicPressure);
    }

    public BloodPressureData() {
    }

    protected BloodPressureData(Parcel in) {
        super(in);
        this.systolicPressure = in.readInt();
        this.diastolicPressure = in.readInt();
    }

    /**
     * Builds a BloodPressureData rather than the parent type, so the pressures written after the
     * base fields are read back.
     */
    public static final Parcelable.Creator<BloodPressureData> CREATOR = new Parcelable.Creator<BloodPressureData>() {
        @Override
        public BloodPressureData createFromParcel(Parcel source) {
            return new BloodPressureData(source);
        }

        @Override
        public BloodPressureData[] newArray(int size) {
            return new BloodPressureData[size];
        }
    };
}
