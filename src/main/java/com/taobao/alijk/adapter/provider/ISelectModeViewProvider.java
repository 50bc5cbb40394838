package com.taobao.alijk.adapter.provider;

/**
 * A provider whose rows can show a check box for picking rows.
 */
public interface ISelectModeViewProvider {
    void setSelectMode(boolean selectMode);
}
