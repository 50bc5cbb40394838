/*
 * Holds one family member and can travel in a Parcel or by Java serialization. writeToParcel
 * writes nine fields in a fixed order, and CREATOR reads them back in that same order. Two
 * constructors copy a member from a device's owner list or button list and leave the other fields
 * empty. The helpers say whether this is the account holder or has its own account, and give the
 * pick-list text.
 */
package com.taobao.selvodor.business.out;

import android.os.Parcel;
import android.os.Parcelable;

import com.taobao.alijk.model.BottomSelectDialogItem;

import java.io.Serializable;

/**
 * One family member. isChange is screen state: picked in a member list.
 */
public class FamilyInfoOutData implements Serializable, Parcelable, BottomSelectDialogItem {
    public String memberUserId;
    public String relationName;
    public String relationCode;
    public String photoUrl;
    public String birthday;
    public String roleName;
    public int height;
    public long tbUserId;
    public boolean isChange;

    public FamilyInfoOutData() {
    }

    /**
     * Only the id and name carry over; belongStatus is dropped and roleName stays null.
     */
    public FamilyInfoOutData(DeviceUserInfo user) {
        this.memberUserId = user.userId;
        this.relationName = user.relationName;
    }

    public FamilyInfoOutData(DeviceUserInfoExt user) {
        this.memberUserId = user.userId;
        this.relationName = user.relationName;
        this.roleName = user.roleName;
    }

    /** The account holder. */
    public boolean isSelf() {
        // Compares against the literal relation name, so a null or any other name gives false.
        return "我".equals(relationName);
    }

    /** Shown in member pick lists. */
    @Override
    public String getItemText() {
        return relationName;
    }

    /** A member with an account of its own. */
    public boolean isTbUser() {
        // Zero or negative, including the default 0, counts as no account of its own.
        return tbUserId > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(memberUserId);
        dest.writeString(relationName);
        dest.writeString(relationCode);
        dest.writeString(photoUrl);
        dest.writeString(birthday);
        dest.writeString(roleName);
        dest.writeInt(height);
        dest.writeLong(tbUserId);
        // The boolean goes out as an int, 1 or 0. Order and types here must match createFromParcel
        // exactly, so a new field must be added in both places at the same position.
        dest.writeInt(isChange ? 1 : 0);
    }

    public static final Creator<FamilyInfoOutData> CREATOR = new Creator<FamilyInfoOutData>() {
        @Override
        public FamilyInfoOutData createFromParcel(Parcel in) {
            FamilyInfoOutData member = new FamilyInfoOutData();
            member.memberUserId = in.readString();
            member.relationName = in.readString();
            member.relationCode = in.readString();
            member.photoUrl = in.readString();
            member.birthday = in.readString();
            member.roleName = in.readString();
            member.height = in.readInt();
            member.tbUserId = in.readLong();
            member.isChange = in.readInt() == 1;
            return member;
        }

        @Override
        public FamilyInfoOutData[] newArray(int size) {
            return new FamilyInfoOutData[size];
        }
    };
}
