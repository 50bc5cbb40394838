/*
 * Blood pressure card for a member: one reading's time, status, systolic and diastolic values and
 * heart rate, with target text, assessment, advice, a report flag and a doctor link. It also
 * inherits the recipe and food fields of MemberCommonOutData.
 */
package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MemberBloodPressureOutData extends MemberCommonOutData implements IMTOPDataObject {
    /**
     * 测量日期
     */
    public String measureTime;

    /**
     * 测量状态，是否正常
     */
    public String measureStatus;
    /**
     * 血压高值（收缩压）
     */
    public int systolicPressure;
    /**
     * 血压低值（舒张压）
     */
    public int diastolicPressure;
    /**
     * 测量数据心率
     */
    public int heartRate;
    /**
     * 控制目标提示语
     */
    public String controlTarget;

    /**
     * 高血压判断结果
     */
    public String adviceTitle;

    /**
     * 运动及饮食建议
     */
    public String advice;

    /**
     * 报告标志
     */
    public int reportFlag;

    public String doctorLinkUrl;
}
