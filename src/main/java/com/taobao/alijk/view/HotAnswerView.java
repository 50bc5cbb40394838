/*
 * Shows a titled card listing hot answers from CareHotAnswerOutData, with a header row that opens
 * a "more" page. showData hands the answer list to the list adapter and shows the card, or hides
 * the whole card when the data or its list is null or empty. Clicking the header row opens moreUrl
 * when one is present.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.alijk.adapter.HotAnswerListAdapter;
import com.taobao.selvodor.business.out.CareHotAnswerOutData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.reslocator.Util;

public class HotAnswerView extends FrameLayout implements View.OnClickListener {

    private FrameLayout mHotAnswerLayout;
    private RelativeLayout mTitleLayout;
    private TextView mHotAnswerTitle;
    private JkListView mListView;
    private HotAnswerListAdapter mListViewAdapter;

    private CareHotAnswerOutData mData;

    public HotAnswerView(Context context) {
        this(context, null);
    }

    public HotAnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HotAnswerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // inflate is given this view as the root, so it returns this view itself; making
        // mHotAnswerLayout visible or gone therefore shows or hides the whole card.
        mHotAnswerLayout = (FrameLayout) inflate(getContext(), R.layout.selvodor_care_hot_answer, this);
        mHotAnswerTitle = (TextView) findViewById(R.id.selvodor_portal_home_card_title);
        mHotAnswerTitle.setText(getContext().getString(R.string.selvodor_portal_home_hot_answer));
        mListView = (JkListView) findViewById(R.id.selvodor_hot_answer_list);
        mTitleLayout = (RelativeLayout) findViewById(R.id.selvodor_hot_answer_more);
        mTitleLayout.setOnClickListener(this);

        // The adapter starts with no data; showData fills it later.
        mListViewAdapter = new HotAnswerListAdapter(getContext(), null);
        mListView.setAdapter(mListViewAdapter);
    }

    public void showData(CareHotAnswerOutData outData){
        mData = outData;
        if (mData != null) {
            // When hidden, the adapter keeps whatever list it was last given.
            if (outData.hotAnswerList != null && outData.hotAnswerList.size()> 0) {
                mHotAnswerLayout.setVisibility(View.VISIBLE);
                if (mListViewAdapter != null) {
                    mListViewAdapter.setData(mData.hotAnswerList);
                }
                return;
            }
        }
        mHotAnswerLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.selvodor_hot_answer_more) {
            // The click is ignored when no data has been shown yet or moreUrl is empty; the false
            // flag is passed on as it stands.
            if (mData != null && !TextUtils.isEmpty(mData.moreUrl)) {
                Util.openSelvodor(getContext(), mData.moreUrl,false);
            }
        }
    }



}
