/*
 * Fills a food suggestion panel with clickable hot-word tags inside a LineCountFlowLayout limited
 * to two lines, and hides the panel when no words arrive. setData stores the data and inflates one
 * TextView per word. After the layout reports that measuring has finished, onMeasureFinished
 * compares the layout's maxChildrenCount with the last value seen; when it differs,
 * judgeAndSetMaxTags shortens the word list and rebuilds the tags. Tag clicks open the data's url
 * with the food appended, title clicks open the url itself, and both log a click whose page and
 * button names depend on whether mCategoryType is "101".
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.alijk.base.BaseFragment;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.business.out.FoodHotWordOutData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.reslocator.Util;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.diandian.util.TaoLog;

import java.util.List;

public class WhatCanEatViewHolder implements View.OnClickListener, LineCountFlowLayout.OnMeasureFinishListener {

    private static final String TAG = "WhatCanEatViewHolder";

    private View mContentView;
    private LinearLayout mWhatCanEatLayout;
    private FrameLayout mWhatCanEatTitle;
    private LineCountFlowLayout mWhatCanEatTags;
    private FoodHotWordOutData mHotWordData;
    private Context mContext;
    private FamilyInfoOutData mMember;
    private BaseFragment mBaseFragment;
    private String mCategoryType;
    /**
     * Starts at MAX_VALUE so that the first measure callback normally differs and runs
     * judgeAndSetMaxTags.
     */
    private int mCurrentMaxTags = Integer.MAX_VALUE;

    public WhatCanEatViewHolder(View contentView, BaseFragment fragment, FamilyInfoOutData member, String categoryType) {
        this.mBaseFragment = fragment;
        // The fragment and contentView are dereferenced at once, and the found views are cast, so
        // the layout must contain these ids with these types.
        this.mContext = mBaseFragment.getContext();
        this.mContentView = contentView;
        this.mMember = member;
        this.mCategoryType = categoryType;
        mWhatCanEatLayout = (LinearLayout) mContentView.findViewById(R.id.what_can_eat_layout);
        mWhatCanEatTags = (LineCountFlowLayout) mContentView.findViewById(R.id.food_tags);
        mWhatCanEatTags.setMaxLineCount(2);
        mWhatCanEatTags.setOnMeasureFinishListener(this);
        mWhatCanEatTitle = (FrameLayout) mContentView.findViewById(R.id.what_can_eat_title);
        mWhatCanEatTitle.setOnClickListener(this);
    }

    public void setData(FoodHotWordOutData foodHotWordOutData) {
        // If any piece is missing, the panel is hidden and any older mHotWordData is kept.
        if (mWhatCanEatTags != null && mWhatCanEatLayout != null && foodHotWordOutData != null && foodHotWordOutData.hotWordList != null && foodHotWordOutData.hotWordList.size() != 0) {
            mHotWordData = foodHotWordOutData;
            final List<String> tags = foodHotWordOutData.hotWordList;
            mWhatCanEatLayout.setVisibility(View.VISIBLE);
            initTags(tags);
        } else if (mWhatCanEatLayout != null) {
            mWhatCanEatLayout.setVisibility(View.GONE);
        }
    }

    private void judgeAndSetMaxTags() {
        if(mHotWordData == null || mHotWordData.hotWordList == null) return;
        int originTagSize = mHotWordData.hotWordList.size();
        TaoLog.Logd(TAG, "mWhatCanEatTags.maxChildrenCount: " + mWhatCanEatTags.maxChildrenCount + ", originTagSize: " + originTagSize + "mWhatCanEatTags.lineCount: " + mWhatCanEatTags.lineCount);
        // The count is recorded before the rebuild, so the measure pass that the rebuild triggers
        // reports the same count and does not trim again.
        mCurrentMaxTags = mWhatCanEatTags.maxChildrenCount;
        // Trims only when the cap is at least 2 and below the list size; for example, 10 words
        // with a cap of 6 keep the first 6, while a cap of 1 or 0 keeps them all.
        if(mWhatCanEatTags.maxChildrenCount < originTagSize && mWhatCanEatTags.maxChildrenCount > 1) {
            List<String> finalShowTags = mHotWordData.hotWordList.subList(0, mWhatCanEatTags.maxChildrenCount);
            // The shortened list replaces the stored one, so later clicks and checks see only the
            // shown tags.
            mHotWordData.hotWordList = finalShowTags;
            initTags(finalShowTags);
        }
    }

    private void initTags(final List<String> tags) {
        // Old tags are cleared first so that rebuilding after a trim does not duplicate them.
        mWhatCanEatTags.removeAllViews();
        int tagLen = tags.size();
        for (int i = 0; i < tagLen; i++) {
            final TextView text = (TextView) LayoutInflater
                .from(mContext)
                .inflate(R.layout.selvodor_care_food_name, mWhatCanEatTags, false);
            text.setText(tags.get(i));
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mHotWordData is read when the tag is clicked, not when it is built, and the
                    // tag's text is appended as the food parameter.
                    String url = mHotWordData.url + "?food=" + text.getText();
                    Util.openSelvodor(mContext, url, false);
                    String panelName;
                    String buttonName;
                    // "101" selects the sugar panel names; any other value, including null,
                    // selects the blood-pressure names.
                    if("101".equals(mCategoryType)) {
                        panelName = "Page_Selvodor_SugarPanel";
                        buttonName = "SugarPanel_WhatIsEat_HotWords_Button";
                    } else {
                        panelName = "Page_Selvodor_BpressPanel";
                        buttonName = "BpressPanel_WhatIsEat_HotWords_Button";
                    }
                    UTHelper.ctrlClicked(panelName, buttonName, new String[]{"content=" + text.getText()});
                }
            });
            mWhatCanEatTags.addView(text);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the title view is handled here, and only when a non-empty url is present.
        if (id == R.id.what_can_eat_title && mHotWordData != null && !TextUtils.isEmpty(mHotWordData.url)) {
            Util.openSelvodor(mContext, mHotWordData.url, false);
            String panelName;
            String buttonName;
            if("101".equals(mCategoryType)) {
                panelName = "Page_Selvodor_SugarPanel";
                buttonName = "SugarPanel_WhatIsEat_Search_Button";
            } else {
                panelName = "Page_Selvodor_BpressPanel";
                buttonName = "BpressPanel_WhatIsEat_Search_Button";
            }
            UTHelper.ctrlClicked(panelName, buttonName, new String[0]);
        }
    }

    @Override
    public void onMeasureFinished() {
        if(mCurrentMaxTags != mWhatCanEatTags.maxChildrenCount) judgeAndSetMaxTags();
    }
}
