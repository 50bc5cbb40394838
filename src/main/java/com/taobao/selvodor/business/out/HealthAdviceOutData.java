/*
 * Exposes two private strings through getters only, so code outside the class can't change them.
 */
package com.taobao.selvodor.business.out;

/**
 * Advice for the latest blood-sugar status.
 */
public class HealthAdviceOutData {
    private String advice;
    private String bloodSugerStatus;

    public String getAdvice() {
        return advice;
    }

    public String getBloodSugerStatus() {
        return bloodSugerStatus;
    }
}
