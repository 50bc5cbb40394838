package com.taobao.alijk.view;

/**
 * A view in a panel header that shows the latest values with their units.
 */
public interface IHeadValueView {
    void setValueUnit(String... units);
}
