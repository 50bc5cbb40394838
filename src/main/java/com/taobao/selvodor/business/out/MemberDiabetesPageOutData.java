/*
 * Diabetes page data for a member. It holds a sign-up banner and link, an opened flag, a glucose
 * report, chart data, signed doctors, knowledge items, doctor advice and glucose suggestions.
 * These sit on top of the diet fields of MemberCommonOutData.
 */
package com.taobao.selvodor.business.out;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MemberDiabetesPageOutData extends MemberCommonOutData implements IMTOPDataObject {
    /**
     * 控糖方案签约的banner地址
     */
    public String signBannerUrl;
    /**
     * 签约的跳转地址
     */
    public String signLinkUrl;


    /**
     * 0 未开通，1开通
     */
    public int diabetesInitFlag;

    /**
     * 血糖报告
     */
    public DiabetesReportOutData bloodSugarReport;

    /**
     * 血糖数据列表
     */
    public List<DiabetesSevenChartOutData> bloodSugarList;

    /**
     * 已签约的医生
     */
    public List<SignedDiabetesDoctorOutData> signDoctorList;

    /**
     * 糖尿病科普信息
     */
    public List<DiabetesKnowledgeOutData> diabetesKnowledgeList;


    /**
     * 医生建议
     */
    public DoctorAdviceOutData doctorAdvice;

    /**
     * 血糖建议
     */
    public HealthAdviceOutData bloodSugarSuggest;


}
