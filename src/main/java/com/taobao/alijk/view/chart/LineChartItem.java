package com.taobao.alijk.view.chart;

/**
 * One point of a curve chart: the value and its state word ("偏高", "正常", "偏低").
 */
public class LineChartItem {
    public final float value;
    public final String status;

    public LineChartItem(float value, String status) {
        this.value = value;
        this.status = status;
    }
}
