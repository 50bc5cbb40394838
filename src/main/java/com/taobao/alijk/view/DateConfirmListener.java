package com.taobao.alijk.view;

/**
 * Told the date picked in a DatePickerDialog; month is 1 to 12.
 */
public interface DateConfirmListener {
    void onClick(DatePickerDialog dialog, int year, int month, int day);
}
