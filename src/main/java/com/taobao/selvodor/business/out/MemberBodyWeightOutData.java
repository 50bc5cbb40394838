/*
 * Home weight card for a member. It holds the latest weight and BMI as doubles, BMI status texts,
 * height, a record flag, birthday with an age flag, a doctor link, a hot answer and micro items.
 * It also inherits the diet fields of MemberCommonOutData.
 */
package com.taobao.selvodor.business.out;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 首页体重卡片数据
 */
public class MemberBodyWeightOutData extends MemberCommonOutData implements IMTOPDataObject {
    /**
     * 测量日期
     */
    public String measureTime;
    /**
     * 测量体重
     */
    public double measureValue;

    /**
     * BMI的值
     */
    public double bmiValue;
    /**
     * 当前状态
     */
    public int status;

    /**
     * bmi的状态  偏瘦，正常等
     */
    public String bmiStatus;

    /**
     * bmi的描述
     */
    public String bmiDesc;

    /**
     * bmi的提示
     */
    public String bmiTip;


    /**
     * 用户身高
     */
    public int height;

    /**
     * 是否有体重记录
     */
    public int weightFlag;



    /**
     * 医生链接
     */
    public String doctorLinkUrl;

    /**
     * Hot question answer that is shown with the card.
     */
    public CareHotAnswerOutData hotAnswer;

    public List<BodyWeightMicro>  microList;

    /**
     * 用户生日
     */
    public String birthday;
    /**
     * 按年龄区分用户类型的标志
     */
    public int birthFlag;
}
