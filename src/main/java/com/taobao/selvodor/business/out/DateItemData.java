/*
 * One date cell with date, day and week text; isChange starts out false.
 */
package com.taobao.selvodor.business.out;

public class DateItemData {
    public DateItemData() {
        isChange = false;
    }
    public String date;
    public String day;
    public String week;
    public boolean isChange;

}
