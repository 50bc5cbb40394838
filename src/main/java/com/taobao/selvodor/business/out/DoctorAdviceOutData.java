package com.taobao.selvodor.business.out;

/**
 * A doctor's latest advice to a member.
 */
public class DoctorAdviceOutData {
    public String doctorName;
    public String adviceDate;
    public String adviceContent;
}
