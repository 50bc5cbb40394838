/*
 * Shows a member's blood pressure advice as a paged list with pull-to-refresh and automatic
 * load-more. The member id comes from the intent, and BloodPressureBusiness fetches pages of
 * mPageSize entries, with replies arriving in onSuccess and onError through the listener
 * interface. mCurPage is the shared cursor: it starts at 1, moves on only after a successful
 * non-null reply, and is reset to 1 by a refresh, which tells onSuccess whether to replace rows or
 * append them.
 */
package com.taobao.selvodor.activity;

import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.selvodor.adapter.BloodPressureAdviceAdapter;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.alijk.business.BloodPressureBusiness;
import com.taobao.selvodor.business.out.BloodPressureAdviceListOutData;
import com.taobao.selvodor.business.out.BloodPressureAdviceOutData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.ecoupon.depei.util.StringParseUtil;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.tmall.wireless.ui.widget.TMListView;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 血压建议列表Activity
 */
public class BloodPressureAdviceListActivity extends DdtBaseActivity implements IRemoteBusinessRequestListener, TMListView.loadMoreListener, PullToRefreshBase.OnRefreshListener {

    private TMPullToRefreshListView mListView;
    private BloodPressureAdviceAdapter mAdapter;
    private List<BloodPressureAdviceOutData> mListData = new ArrayList<BloodPressureAdviceOutData>();
    private BloodPressureBusiness mBusiness;

    private int mCurPage = 1;
    private int mPageSize = 10;

    /**
     * Stays 0 when the intent carries no extras.
     */
    private long mMemberUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selvodor_ic_blood_pressure_advice_list_layout);
        showActionBar(getString(R.string.selvodor_ic_blood_pressure_advice_title));
        initView();
        // The loading view shown here is dismissed by whichever callback answers the first query.
        showLoading();

        if (getIntent() != null && getIntent().getExtras() != null) {
            String memberUserId = getIntent().getStringExtra("bundle_memberUserId");
            mMemberUserId = StringParseUtil.parseLongValue(memberUserId);
        }

        mBusiness = new BloodPressureBusiness();
        mBusiness.setRemoteBusinessRequestListener(this);
        mBusiness.queryBloodPressureAdvice(mMemberUserId, mCurPage, mPageSize);
    }

    private void initView() {
        mListView = (TMPullToRefreshListView)findViewById(R.id.selvodor_ic_blood_pressure_advice_list);
        // Only pull-down refresh is enabled; later pages come from the list's auto load-more,
        // which calls onLoadMore.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ((TMListView) mListView.getRefreshableView()).disablePreLoadOnScroll(true);
        ((TMListView) mListView.getRefreshableView()).enableAutoLoadMore(this, this);
        mListView.setOnRefreshListener(this);

        mAdapter = new BloodPressureAdviceAdapter(this, mListData);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object o, int i, MtopResponse mtopResponse) {
        dismissLoading();
        hideAllExceptionView();
        mListView.onRefreshComplete();
        // A session error takes precedence. Otherwise an empty first page shows a network or empty
        // view, and a failed later page keeps the rows already shown. mCurPage is not advanced, so
        // the next load-more asks for the same page again.
        if (handleSidError(remoteBusiness, mtopResponse)) {
            showErrorView();
        }else if (mCurPage == 1 && mListData.size() == 0) {
            if (ErrorNetCheck(mtopResponse)) {
                showNetErrorView();
            }else {
                showEmptyView();
            }
        }else {
            ((TMListView) mListView.getRefreshableView()).loadMoreOnFail();
            showError(mtopResponse.getRetMsg());
        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object o, int i, Object object) {
        dismissLoading();
        hideAllExceptionView();
        mListView.onRefreshComplete();
        BloodPressureAdviceListOutData bloodPressureAdviceListOutData = (BloodPressureAdviceListOutData)object;
        if (bloodPressureAdviceListOutData != null) {
            if (mCurPage == 1) {
                mListData.clear();
            }

            if (bloodPressureAdviceListOutData.bloodPressureAdviceList != null) {
                mListData.addAll(bloodPressureAdviceListOutData.bloodPressureAdviceList);
            }

            // With totalNum 25 and pages of 10, the list holds 10 and then 20 (more to load), and
            // then 25, which ends load-more.
            if (mListData.size() < bloodPressureAdviceListOutData.totalNum) {
                ((TMListView) mListView.getRefreshableView()).loadMoreOnSuccessWithMore();
            } else {
                ((TMListView) mListView.getRefreshableView()).loadMoreOnFinish(true);
            }

            // Because this only runs for a non-null reply, onLoadMore always asks for the page
            // after the last one received.
            mCurPage++;
        }

        // Runs even when the reply is null, so a null first reply ends on the empty view.
        if (mListData.size() == 0) {
            showEmptyView();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        // mCurPage already points at the next page, since onSuccess advanced it.
        mBusiness.queryBloodPressureAdvice(mMemberUserId, mCurPage, mPageSize);
    }

    @Override
    public void onRefresh(PullToRefreshBase pullToRefreshBase) {
        // A new business drops the reply to a load-more still on its way. Resetting to page 1
        // makes onSuccess clear the old rows instead of appending to them.
        mBusiness.destroy();
        mBusiness = new BloodPressureBusiness();
        mBusiness.setRemoteBusinessRequestListener(this);
        mCurPage = 1;
        mBusiness.queryBloodPressureAdvice(mMemberUserId, mCurPage, mPageSize);
    }

    @Override
    public void onRefreshBtnClicked(View v) {
        showLoading();
        // onRefresh does not read its argument, so null is passed; showLoading covers the screen
        // until the reply arrives.
        onRefresh(null);
    }

    @Override
    protected void onDestroy() {
        // The current business, which a refresh may have replaced, is destroyed along with the
        // screen.
        if (mBusiness != null) {
            mBusiness.destroy();
            mBusiness = null;
        }

        super.onDestroy();
    }
}
