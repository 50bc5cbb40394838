package com.taobao.alijk.view;

/**
 * A view in a panel header that shows the latest values with their units.
 */
public interface IHeadValueView {
    void setValueUnit(String... units);

    /** The reading's state word, its time and its values. */
    void showData(String stateName, String date, String... values);

    /** As showData, for a reading that has just arrived. */
    void showDataWithAnim(String stateName, String date, String... values);
}
