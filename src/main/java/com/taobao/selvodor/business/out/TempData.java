/*
 * Temperature card: it extends DeviceBasicInfo with a list of temperature points and a message,
 * and picks TempDataProvider as its view. The points go through writeList and readList, which
 * works because TempMeasureData is Serializable.
 */
package com.taobao.selvodor.business.out;

import android.os.Parcel;
import android.os.Parcelable;

import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.alijk.adapter.provider.TempDataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Temperature card. The parent fields are parcelled first, then deviceType, then the
 * measureContent list, then measureMsg.
 */
public class TempData extends DeviceBasicInfo {
    /**
     * 体温测量数据列表
     */
    public List<TempMeasureData> measureContent;

    /**
     * 测量信息
     */
    public String measureMsg;

    /**
     * 体温数据对应的视图
     */
    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return TempDataProvider.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // deviceType is an inherited field that is written here after the parent's own data, so
        // the reader takes it right after super(in).
        dest.writeString(this.deviceType);
        dest.writeList(this.measureContent);
        dest.writeString(this.measureMsg);
    }

    public TempData() {
    }

    /**
     * Reading order must match writeToParcel: parent, deviceType, list, measureMsg.
     */
    protected TempData(Parcel in) {
        super(in);
        this.deviceType = in.readString();
        // readList fills an existing list, so it needs a fresh one here. A null list written by
        // writeList reads back as this empty list, not as null.
        this.measureContent = new ArrayList<>();
        in.readList(this.measureContent, TempMeasureData.class.getClassLoader());
        this.measureMsg = in.readString();
    }

    public static final Parcelable.Creator<TempData> CREATOR = new Parcelable.Creator<TempData>() {
        @Override
        public TempData createFromParcel(Parcel source) {
            return new TempData(source);
        }

        @Override
        public TempData[] newArray(int size) {
            return new TempData[size];
        }
    };
}
