/*
 * Period-message event that adds string fields to SelvodorEvent. Every value, including
 * measureValue and isLatest, is held as text.
 */
package com.taobao.selvodor.event;

import com.taobao.selvodor.SelvodorEvent;

public class PeriodMessageEvent extends SelvodorEvent{
    public String status;
    public String pkId;

    public String type;
    public String isLatest;
    public String measureValue;

    public String tip;
    public String currDate;
}
