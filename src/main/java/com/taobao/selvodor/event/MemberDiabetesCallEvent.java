/*
 * Call event that pairs a family member with that member's signed diabetes doctor data. Both
 * values are stored as given, with no null checks.
 */
package com.taobao.selvodor.event;

import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.business.out.SignedDiabetesDoctorOutData;

/**
 * @desc ：设备电话事件
 */

public class MemberDiabetesCallEvent {

    public FamilyInfoOutData member;

    public SignedDiabetesDoctorOutData doctorData;

    public MemberDiabetesCallEvent(FamilyInfoOutData member, SignedDiabetesDoctorOutData doctorData) {

        this.member = member;
        this.doctorData = doctorData;
    }
}
