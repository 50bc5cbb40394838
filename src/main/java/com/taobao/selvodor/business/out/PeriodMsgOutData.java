/*
 * Menstrual period settings: cycle length, the start date of the last period, the duration in days
 * and the members to show.
 */
package com.taobao.selvodor.business.out;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class PeriodMsgOutData implements IMTOPDataObject {

    /**
     * 周期
     */
    public int cycle;

    /**
     * 最后一次经期的开始日期
     */
    public String beginDate;

    /**
     * 持续天数
     */
    public int days;

    /**
     * 需要展示的成员列表
     */
    public List<FamilyInfoOutData> memberList;
}
