/*
 * Plain public strings with no logic of their own, all null until set.
 */
package com.taobao.selvodor.business.out;

/**
 * A member's blood-sugar report.
 */
public class DiabetesReportOutData {
    public String html5Url;
    public String reportId;
    public String reportDate;
    public String reportPeriod;
    public String reportTitle;
}
