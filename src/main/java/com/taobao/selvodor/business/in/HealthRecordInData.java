/*
 * Request data for one hand-entered reading. The caller sets each field through its setter, and
 * nothing here checks the date or time format or reads the values back.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

/**
 * One blood-sugar reading recorded by hand: member, date (yyyy-MM-dd), time (HH:mm), meal-time
 * type and value in mmol/L.
 */
public class HealthRecordInData extends DianApiInData {
    private String memberUserId;
    private String measureDate;
    private String measureTime;
    private String bloodSugerType;
    /**
     * A primitive, so it stays 0 if never set.
     */
    private float bloodSugerValue;

    public void setMemberUserId(String memberUserId) {
        this.memberUserId = memberUserId;
    }

    public void setMeasureDate(String measureDate) {
        this.measureDate = measureDate;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public void setBloodSugerType(String bloodSugerType) {
        this.bloodSugerType = bloodSugerType;
    }

    public void setBloodSugerValue(float bloodSugerValue) {
        this.bloodSugerValue = bloodSugerValue;
    }
}
