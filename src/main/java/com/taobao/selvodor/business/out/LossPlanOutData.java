/*
 * MTOP response describing a weight loss plan: gender, birthday, height, current and goal weight,
 * weekly loss, loss level and finish date. Height and weights are strings, so they must be parsed
 * before any use in numbers.
 */
package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class LossPlanOutData implements IMTOPDataObject {
    /**
     * 性别
     */
    public int gender;

    /**
     * 用户的生日
     */
    public String birthday;

    /**
     * 用户的身高
     */
    public String height;
    /**
     * 用户体重
     */
    public String weight;

    /**
     * 用户选择的目标体重
     */
    public String weightGoal;
    /**
     * 减的速度
     */
    public String lossPerWeek;

    /**
     * 减重程度
     */
    public int lossLevel;


    /**
     * 计划完成的日期
     */
    public String finishDate;


}
