package com.taobao.alijk.model;

/**
 * One choice of a radio grid: its label and the code sent for it.
 */
public class RadioItemModel {
    private final String mLabel;
    private final String mTypeValue;

    public RadioItemModel(String label, String typeValue) {
        mLabel = label;
        mTypeValue = typeValue;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getTypeValue() {
        return mTypeValue;
    }
}
