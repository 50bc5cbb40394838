/*
 * Blood glucose card: it extends DeviceBasicInfo with one DeviceMeasureData summary and picks
 * DiabetesDataProvider as its view. writeToParcel writes the parent's fields first and then
 * measureContent as a nested Parcelable. The Parcel constructor calls super(in) before it reads
 * measureContent, so both sides must keep this order.
 */
package com.taobao.selvodor.business.out;

import android.os.Parcel;
import android.os.Parcelable;

import com.taobao.alijk.adapter.provider.DiabetesDataProvider;
import com.taobao.alijk.adapter.provider.IViewProvider;

public class DiabetesData extends DeviceBasicInfo {

   public DeviceMeasureData measureContent;

    /**
     * 血糖数据对应的视图
     */
    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return DiabetesDataProvider.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.measureContent, flags);
    }

    public DiabetesData() {
    }

    protected DiabetesData(Parcel in) {
        super(in);
        // DeviceMeasureData's class loader lets the nested CREATOR be found. A null measureContent
        // that writeParcelable wrote comes back here as null.
        this.measureContent = in.readParcelable(DeviceMeasureData.class.getClassLoader());
    }

    public static final Parcelable.Creator<DiabetesData> CREATOR = new Parcelable.Creator<DiabetesData>() {
        @Override
        public DiabetesData createFromParcel(Parcel source) {
            return new DiabetesData(source);
        }

        @Override
        public DiabetesData[] newArray(int size) {
            return new DiabetesData[size];
        }
    };
}
