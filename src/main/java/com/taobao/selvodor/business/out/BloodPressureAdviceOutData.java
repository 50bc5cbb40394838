/*
 * One advice record: the measure time, two status fields, systolic and diastolic pressure and
 * heart rate as ints, and the advice text.
 */
package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class BloodPressureAdviceOutData implements IMTOPDataObject {
    public String measureDateTime;
    public int measureStatus;
    public String bloodPressureStatus;
    public int systolicPressure;
    public int diastolicPressure;
    public int heartRate;
    public String adviceContent;
}
