package com.taobao.selvodor.business.out;

/**
 * One point of the recent blood-sugar chart, with its status word.
 */
public class DiabetesSevenChartOutData {
    public String bloodSugerValue;
    public String measureTime;
    public String status;
}
