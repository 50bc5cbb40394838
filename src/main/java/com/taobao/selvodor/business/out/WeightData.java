/*
 * Weight card: it extends DeviceBasicInfo with a BMI value and a DeviceMeasureData summary, shown
 * through WeightDataProvider. writeToParcel writes the parent's fields, then bmiValue as a double,
 * then measureContent as a nested Parcelable. The Parcel constructor reads them in that order
 * after super(in).
 */
package com.taobao.selvodor.business.out;

import android.os.Parcel;
import android.os.Parcelable;

import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.alijk.adapter.provider.WeightDataProvider;

public class WeightData extends DeviceBasicInfo {

    public double bmiValue;

    public DeviceMeasureData measureContent;

    /**
     * 体重数据对应的视图
     */
    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return WeightDataProvider.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.bmiValue);
        dest.writeParcelable(this.measureContent, flags);
    }

    public WeightData() {
    }

    protected WeightData(Parcel in) {
        super(in);
        this.bmiValue = in.readDouble();
        // DeviceMeasureData's class loader lets the nested CREATOR be found. A null summary comes
        // back as null.
        this.measureContent = in.readParcelable(DeviceMeasureData.class.getClassLoader());
    }

    public static final Parcelable.Creator<WeightData> CREATOR = new Parcelable.Creator<WeightData>() {
        @Override
        public WeightData createFromParcel(Parcel source) {
            return new WeightData(source);
        }

        @Override
        public WeightData[] newArray(int size) {
            return new WeightData[size];
        }
    };
}
