/*
 * One glucose row for a device's record list that can be parcelled between Android components. The
 * six-argument constructor fills a full reading, while the two-argument one fills only type and
 * measureDate. writeToParcel and the Parcel constructor handle the fields in the same sequence:
 * type, measure type, value, date, time and status. Changing one side without the other misreads
 * the parcel.
 */
package com.taobao.selvodor.business.out;

import android.os.Parcel;
import android.os.Parcelable;

public class SugarPlusRecord implements Parcelable {

    /**
     * 数据的类型
     */
    public int type;

    /**
     * 血糖测量类型
     */
    public String bloodSugarMeasureType;
    /**
     * 血糖值
     */
    public String bloodSugarValue;
    /**
     * 测量日期
     */
    public String measureDate;
    /**
     * 测量时间
     */
    public String measureTime;

    /**
     * 血糖状态
     */
    public int bloodSugarStatus;

    public SugarPlusRecord() {
    }

    public SugarPlusRecord(int type,String bloodSugarMeasureType, String bloodSugarValue, String measureDate, String measureTime, int bloodSugarStatus) {
        this.type = type;
        this.bloodSugarMeasureType = bloodSugarMeasureType;
        this.bloodSugarValue = bloodSugarValue;
        this.measureDate = measureDate;
        this.measureTime = measureTime;
        this.bloodSugarStatus = bloodSugarStatus;
    }

    /**
     * Leaves bloodSugarMeasureType, bloodSugarValue and measureTime null and bloodSugarStatus at
     * 0. writeString and readString carry those nulls through a parcel unchanged.
     */
    public SugarPlusRecord(int type, String measureDate) {
        this.type = type;
        this.measureDate = measureDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.bloodSugarMeasureType);
        dest.writeString(this.bloodSugarValue);
        dest.writeString(this.measureDate);
        dest.writeString(this.measureTime);
        dest.writeInt(this.bloodSugarStatus);
    }

    /**
     * Reads in write order: an int, four strings, then an int. If two of the strings were swapped,
     * nothing would fail, but values would land in the wrong fields, such as the date in
     * measureTime.
     */
    protected SugarPlusRecord(Parcel in) {
        this.type = in.readInt();
        this.bloodSugarMeasureType = in.readString();
        this.bloodSugarValue = in.readString();
        this.measureDate = in.readString();
        this.measureTime = in.readString();
        this.bloodSugarStatus = in.readInt();
    }

    public static final Parcelable.Creator<SugarPlusRecord> CREATOR = new Parcelable.Creator<SugarPlusRecord>() {
        @Override
        public SugarPlusRecord createFromParcel(Parcel source) {
            return new SugarPlusRecord(source);
        }

        @Override
        public SugarPlusRecord[] newArray(int size) {
            return new SugarPlusRecord[size];
        }
    };

    /**
     * Debug text in which null strings print inside the quotes. For example, new
     * SugarPlusRecord(1, "d") gives SugarPlusRecord{type=1, bloodSugarMeasureType='null',
     * bloodSugarValue='null', measureDate='d', measureTime='null', bloodSugarStatus=0}.
     */
    @Override
    public String toString() {
        return "SugarPlusRecord{" +
                "type=" + type +
                ", bloodSugarMeasureType='" + bloodSugarMeasureType + '\'' +
                ", bloodSugarValue='" + bloodSugarValue + '\'' +
                ", measureDate='" + measureDate + '\'' +
                ", measureTime='" + measureTime + '\'' +
                ", bloodSugarStatus=" + bloodSugarStatus +
                '}';
    }
}
