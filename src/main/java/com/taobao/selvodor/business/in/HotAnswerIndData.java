/*
 * Request for hot questions and answers by label id; the constants hold the label ids for several
 * sections.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

public class HotAnswerIndData extends DianApiInData {

    /**
     * Shortcut for the empty constructor followed by setting labelId; passing WEIGHT_HOT_ANSWER
     * gives labelId 40.
     */
    public HotAnswerIndData(int in) {
        labelId = in;
    }

    public HotAnswerIndData() {

    }

    public static final int CHILD_TEMP_HOT_ANSWER = 59;
    public static final int PREGNANT_HOT_ANSWER = 49;
    public static final int WEIGHT_HOT_ANSWER = 40;
    public static final int DIABETES_HOT_ANSWER = 65;
    public static final int PRESSURE_HOT_ANSWER = 64;

    /**
     * 标注Id (疾病)
     *
     * @required
     */
    public int labelId;
}
