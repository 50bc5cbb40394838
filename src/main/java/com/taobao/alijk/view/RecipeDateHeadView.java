/*
 * Builds a one-week strip of seven date items, Sunday to Saturday, for the week that contains the
 * current time. The constructor fixes the current time and the day length. initDateView computes
 * each day's date, day and weekday label from those values, and initView turns the list into
 * DateItemView children. Today's entry is flagged through isChange.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.taobao.selvodor.business.out.DateItemData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class RecipeDateHeadView extends LinearLayout {

    private Context mContext;
    private long nowDate;
    private String nowWeek;
    private long oneDate;
    private List<DateItemData> mDateItemDataList;

    public RecipeDateHeadView(Context context) {
        super(context);
        mContext = context;
        // One day in milliseconds, 86,400,000. Dates are found by adding whole multiples of it to
        // the current time, so each date keeps the current time of day.
        oneDate = 24 * 60 * 60 * 1000;
        nowDate = System.currentTimeMillis();
        initView();
    }

    private void initView() {
        View view = inflate(mContext, R.layout.recipe_date_head_view, this);
        LinearLayout layout_content = (LinearLayout) view.findViewById(R.id.layout_content);

        // Must run before the loop, which reads seven entries from the list this fills.
        initDateView();

        for (int i = 0; i < 7; i++) {
            DateItemView mItem = new DateItemView(mContext, mDateItemDataList.get(i));
            layout_content.addView(mItem);
        }
    }

    private void initDateView() {
        mDateItemDataList = new ArrayList<DateItemData>();
        nowWeek = DateTimeUtil.getWeekByTime(DateTimeUtil.getNowString("yyyy-MM-dd"), "yyyy-MM-dd");

        long firstDate = getFirstDate(nowWeek);
        for (int i = 0; i < 7; i++) {
            DateItemData mItemData = new DateItemData();
            mItemData.date = DateTimeUtil.date2String(firstDate + oneDate * i);
            // Takes the text from index 8 on, which for a yyyy-MM-dd string is the day of month.
            mItemData.day = mItemData.date.substring(8);
            mItemData.week = getWeek(i);
            // Only the entry whose label equals today's weekday is flagged.
            if (nowWeek.equals(getWeek(i))) {
                mItemData.isChange = true;
            }
            mDateItemDataList.add(mItemData);
        }
    }


    private long getFirstDate(String week) {
        long firstDate;
        // Steps back as many days as today is past Sunday: on 三 the first date is three days ago,
        // and index 3 of the loop lands on today. Any label not listed, including 日, is treated as
        // Sunday.
        if ("一".equals(week)) {
            firstDate = nowDate - oneDate * 1;// 一
        } else if ("二".equals(week)) {
            firstDate = nowDate - oneDate * 2;// 二
        } else if ("三".equals(week)) {
            firstDate = nowDate - oneDate * 3;// 三
        } else if ("四".equals(week)) {
            firstDate = nowDate - oneDate * 4;// 四
        } else if ("五".equals(week)) {
            firstDate = nowDate - oneDate * 5;// 五
        } else if ("六".equals(week)) {
            firstDate = nowDate - oneDate * 6;// 六
        } else {
            firstDate = nowDate;// 日
        }
        return firstDate;
    }

    /**
     * Index 0 is 日, so the strip starts on Sunday; indexes outside 0 to 6 give an empty string.
     */
    private String getWeek(final int type) {
        String week = "";
        switch (type) {
            case 0:
                week = "日";
                break;
            case 1:
                week = "一";
                break;
            case 2:
                week = "二";
                break;
            case 3:
                week = "三";
                break;
            case 4:
                week = "四";
                break;
            case 5:
                week = "五";
                break;
            case 6:
                week = "六";
                break;

            default:
                break;
        }
        return week;
    }

}
