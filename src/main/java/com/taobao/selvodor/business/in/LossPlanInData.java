/*
 * Input for building a weight plan from gender, birthday, height and weight, plus the goal, finish
 * date and weekly change, with lossLevel choosing loss, gain or maintain. Height, weight and the
 * goal values are strings, so any number must be turned into text first.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

public class LossPlanInData extends DianApiInData {
	/**
	 * 性别(0-男,1-女)
	 */
    public int gender;
    /**
     * 生日 2017-12-01
     */
    public String birthday;
    /**
     * 身高(cm)
     */
    public String height;
    /**
     * 体重(kg)
     */
    public String weight;
    /**
     * 体重目标
     * @required
     */
    public String weightGoal;
    /**
     * 减肥目标完成日期 2017-02-01
     * @required
     */
    public String finishDate;
    /**
     * 每周期望减重(kg)
     * @required
     */
    public String lossPerWeek;
    /**
     * 减重等级：0=减重，1=增重,2-维持体重
     */
    public int lossLevel;
}
