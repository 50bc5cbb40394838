/*
 * Parcelable summary of a device curve, made of average, maximum and minimum float values.
 * writeToParcel writes avg, max and min in that order, and the Parcel constructor reads them back
 * in the same order.
 */
package com.taobao.selvodor.business.out;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备曲线数据
 */
public class DeviceMeasureData implements Parcelable {
    /**
     * 均值
     */
    public float avgValue;

    /**
     * 最大值
     */
    public float maxValue;
    /**
     * 最小值
     */
    public float minValue;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.avgValue);
        dest.writeFloat(this.maxValue);
        dest.writeFloat(this.minValue);
    }

    public DeviceMeasureData() {
    }

    /**
     * CREATOR calls this constructor. All three fields are floats, so a change of order on one
     * side would not fail; it would silently swap values, such as reading max into avg.
     */
    protected DeviceMeasureData(Parcel in) {
        this.avgValue = in.readFloat();
        this.maxValue = in.readFloat();
        this.minValue = in.readFloat();
    }

    public static final Parcelable.Creator<DeviceMeasureData> CREATOR = new Parcelable.Creator<DeviceMeasureData>() {
        @Override
        public DeviceMeasureData createFromParcel(Parcel source) {
            return new DeviceMeasureData(source);
        }

        @Override
        public DeviceMeasureData[] newArray(int size) {
            return new DeviceMeasureData[size];
        }
    };
}
