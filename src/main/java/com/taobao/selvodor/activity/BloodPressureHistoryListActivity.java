/*
 * Shows a member's blood pressure history as a paged, pull-to-refresh list filtered by a start and
 * end date. onCreate sets a default 30-day range, wires the views and issues the first page query;
 * the results arrive in onSuccess or onError, which fill mListData and rebuild the adapter rows
 * through objectDecomposition. The query button, the refresh button and pull-to-refresh each
 * replace the business object, reset mCurPage to 1 and re-read the dates from the two text views.
 * Auto load-more requests the next page with the same dates. Tapping a "more" row expands that
 * history block in place.
 */
package com.taobao.selvodor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.alijk.adapter.ProviderAdapter;
import com.taobao.alijk.adapter.provider.BloodPressureHistoryMeasureProvider;
import com.taobao.selvodor.adapter.provider.BloodPressureHistoryMoreProvider;
import com.taobao.alijk.adapter.provider.BloodPressureHistoryTitleProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.alijk.business.BloodPressureBusiness;
import com.taobao.selvodor.business.out.BloodPressureHistoryListOutData;
import com.taobao.selvodor.business.out.BloodPressureHistoryMeasureOutData;
import com.taobao.selvodor.business.out.BloodPressureHistoryMoreModel;
import com.taobao.selvodor.business.out.BloodPressureHistoryOutData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.view.DateConfirmListener;
import com.taobao.alijk.view.DatePickerDialog;
import com.taobao.ecoupon.depei.util.StringParseUtil;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.tmall.wireless.ui.widget.TMListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 血压历史界面
 *
 */
public class BloodPressureHistoryListActivity extends DdtBaseActivity implements
        View.OnClickListener, IRemoteBusinessRequestListener,
        TMListView.loadMoreListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener {

    private TMPullToRefreshListView mListView;
    private ProviderAdapter mProviderAdapter;
    private Button mBtnQuery;
    private TextView mTvStartDate, mTvEndDate;
    private BloodPressureBusiness mBusiness;

    private DatePickerDialog mDialog;
    /**
     * Parsed from the "bundle_memberUserId" extra, with 0L passed as the fallback when the extra
     * is absent.
     */
    private long mMemberUserId;
    /**
     * Dates of the last issued query; these can differ from the text views until the user queries
     * or refreshes again.
     */
    private String mStartDate, mEndDate;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Holds history entries accumulated across pages; it is cleared only when a page-1 response
     * arrives.
     */
    private List<BloodPressureHistoryOutData> mListData = new ArrayList<BloodPressureHistoryOutData>();

    /**
     * 1-based number of the next page to request; onSuccess advances it after each non-null
     * response.
     */
    private int mCurPage = 1;
    private int mPageSize = 10;
    /**
     * A block that is not expanded shows at most this many measurements before its "more" row.
     */
    private static final int ITEM_MORE_SIZE = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.selvodor_ic_blood_pressure_history_list_layout);
        showActionBar(getString(R.string.selvodor_ic_blood_pressure_history_title));

        // Must run before initView, which copies mStartDate and mEndDate into the date text views.
        initStartAndEndDate();

        initView();
        setUpListener();
        showLoading();
        // initView has to run first, because this method sets the adapter on mListView.
        initProviders();

        if (getIntent() != null && getIntent().getExtras() != null) {
            String memberUserId = getIntent().getStringExtra("bundle_memberUserId");
            mMemberUserId = StringParseUtil.parseLong(memberUserId, 0L);
        }
        mBusiness = new BloodPressureBusiness();
        mBusiness.setRemoteBusinessRequestListener(this);
        mBusiness.queryBloodPressureHistory(mMemberUserId, mStartDate, mEndDate, mCurPage, mPageSize);

    }

    /**
     * 注册Providers
     */
    private void initProviders() {
        List<Class<? extends IViewProvider>> providers = new ArrayList<Class<? extends IViewProvider>>();
        providers.add(BloodPressureHistoryTitleProvider.class);
        providers.add(BloodPressureHistoryMeasureProvider.class);
        providers.add(BloodPressureHistoryMoreProvider.class);
        mProviderAdapter = new ProviderAdapter(this, providers);
        mListView.setAdapter(mProviderAdapter);

    }

    /**
     * 初始化起始时间（默认时间间隔为1个月）
     */
    private void initStartAndEndDate() {
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        // Despite the variable name, this is a day of the month that can go below 1; the lenient
        // Calendar rolls it back into earlier months. On the 10th, for example, -19 normalises to
        // 29 days before today, so the range covers 30 days including today.
        int month = c.get(Calendar.DAY_OF_MONTH) - 29;
        c.set(Calendar.DATE, month);
        Date dateStart = new Date(c.getTimeInMillis());
        mStartDate = mSimpleDateFormat.format(dateStart);
        Date dateEnd = new Date(System.currentTimeMillis());
        mEndDate = mSimpleDateFormat.format(dateEnd);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mBtnQuery = (Button) this.findViewById(R.id.selvodor_ic_query_btn);
        mTvStartDate = (TextView) this.findViewById(R.id.selvodor_ic_start_date_tv);
        mTvEndDate = (TextView) this.findViewById(R.id.selvodor_ic_end_date_tv);
        mListView = (TMPullToRefreshListView) findViewById(R.id.selvodor_ic_blood_pressure_history_list);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.getRefreshableView().disablePreLoadOnScroll(true);
        // With this activity registered as the load-more listener, reaching the list end calls
        // onLoadMore.
        mListView.getRefreshableView().enableAutoLoadMore(this, this);

        mTvEndDate.setText(mEndDate);
        mTvStartDate.setText(mStartDate);
        this.setExcptionalViewContainer((ViewGroup) findViewById(R.id.selvodor_ic_blood_pressure_history_error_layout));
    }

    /**
     * 设置监听器
     */
    private void setUpListener() {
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        mBtnQuery.setOnClickListener(this);
        mTvStartDate.setOnClickListener(this);
        mTvEndDate.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBusiness != null) {
            mBusiness.destroy();
            mBusiness = null;
        }
        if (mDialog != null) {
            mDialog.cancel();
            mDialog = null;
        }
    }

    /**
     * Replaces the business so replies to earlier requests are ignored.
     */
    private void restartBusiness() {
        // Called before every page-1 query, so a load-more reply still in flight cannot append to
        // the new results.
        if (mBusiness != null) {
            mBusiness.destroy();
        }
        mBusiness = new BloodPressureBusiness();
        mBusiness.setRemoteBusinessRequestListener(this);
    }

    /**
     * 选择开始或结束时间显示的dialog
     *
     * @param textView 存放信息的控件
     * @param type     0放开始时间，其余放结束时间
     */
    private DatePickerDialog showDateDialog(final TextView textView, final int type) {
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(this);
        // Returns null when the text view is empty; both callers check for null before showing the
        // dialog.
        if (TextUtils.isEmpty(textView.getText().toString())) {
            return null;
        } else {
            builder.setDate(textView.getText().toString());
            builder.setPositiveButton(new DateConfirmListener() {
                @Override
                public void onClick(DatePickerDialog dialog, int year, int month, int day) {
                    // Dismisses through the mDialog field, which onClick sets to the dialog this
                    // builder returns.
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    // Month and day are appended without zero padding. The "yyyy-MM-dd" parse in
                    // compareDate still accepts single digits, and reformatting there writes the
                    // padded form back.
                    stringBuilder.append(year).append("-")
                            .append(month).append("-").append(day);
                    compareDate(textView, type, stringBuilder);
                }
            });
            return builder.create();
        }
    }

    /**
     * 比较选择时日期在逻辑上的对错
     *
     * @param type     0:选择开始日期； 1：选择结束日期
     */
    private void compareDate(TextView textView, int type, StringBuilder date) {
        // Only the chosen text view changes; a new query uses the new date only after the query
        // button, the refresh button or pull-to-refresh. A ParseException is logged and leaves the
        // text unchanged.
        try {
            if (type == 0) {
                Date dateStart = mSimpleDateFormat.parse(date.toString());
                Date dateEnd = mSimpleDateFormat.parse(mTvEndDate.getText().toString());
                // Equal start and end dates are accepted; only a start later than the shown end is
                // rejected.
                if (dateStart.compareTo(dateEnd) > 0) {
                    MessageUtils.showToast("\u5f00\u59cb\u65f6\u95f4\u5e94\u5c0f\u4e8e\u7ed3\u675f\u65f6\u95f4");
                } else {
                    textView.setText(mSimpleDateFormat.format(dateStart));
                }
            } else {
                Date dateEnd = mSimpleDateFormat.parse(date.toString());
                Date dateStart = mSimpleDateFormat.parse(mTvStartDate.getText().toString());
                Date dateNow = new Date(System.currentTimeMillis());
                // Parsed dates fall at midnight, while dateNow carries the current time, so today
                // passes this check and only future days are rejected.
                if (dateEnd.compareTo(dateNow) > 0) {
                    MessageUtils.showToast("\u7ed3\u675f\u65f6\u95f4\u5e94\u5c0f\u4e8e\u5f53\u524d\u65f6\u95f4");
                } else {
                    if (dateEnd.compareTo(dateStart) < 0) {
                        MessageUtils.showToast("\u7ed3\u675f\u65f6\u95f4\u5e94\u5927\u4e8e\u5f00\u59cb\u65f6\u95f4");
                    } else {
                        textView.setText(mSimpleDateFormat.format(dateEnd));
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // A new query restarts from page 1 with the dates now shown in the text views.
        if (v.getId() == R.id.selvodor_ic_query_btn) {
            showLoading();
            restartBusiness();
            mCurPage = 1;
            mStartDate = mTvStartDate.getText().toString();
            mEndDate = mTvEndDate.getText().toString();
            mBusiness.queryBloodPressureHistory(mMemberUserId, mStartDate, mEndDate, mCurPage, mPageSize);

        } else if (v.getId() == R.id.selvodor_ic_start_date_tv) {
            // Kept in mDialog so that the confirm listener can dismiss it and onDestroy can cancel
            // it.
            mDialog = showDateDialog(mTvStartDate, 0);
            if (mDialog != null) {
                mDialog.show();
            }

        } else if (v.getId() == R.id.selvodor_ic_end_date_tv) {
            mDialog = showDateDialog(mTvEndDate, 1);
            if (mDialog != null) {
                mDialog.show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IItemBean iItemBean = mProviderAdapter.getItem(position);
        if (iItemBean != null && iItemBean.getViewProviderClass() != null) {
            String providerName = iItemBean.getViewProviderClass().getName();
            // The "more" row is recognised by its provider class name, not by its position.
            if (providerName != null && providerName.equals(BloodPressureHistoryMoreProvider.class.getName())) {
                BloodPressureHistoryMoreModel model = (BloodPressureHistoryMoreModel) iItemBean;
                // parentPosition is the index into mListData that objectDecomposition recorded
                // when it built the row.
                int block_position = model.parentPosition;
                // Marking the block as expanded makes the rebuild below list all of its
                // measurements with no "more" row.
                mListData.get(block_position).isAll = true;
                mProviderAdapter.setItemBeanList(objectDecomposition(mListData));
                mProviderAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Reuses the current business and mCurPage, which onSuccess has already advanced to the
        // next page.
        mBusiness.queryBloodPressureHistory(mMemberUserId, mStartDate, mEndDate, mCurPage, mPageSize);
    }

    public void onRefreshBtnClicked(View v) {
        // Same reset-and-query sequence as the query button in onClick.
        showLoading();
        restartBusiness();
        mCurPage = 1;
        mStartDate = mTvStartDate.getText().toString();
        mEndDate = mTvEndDate.getText().toString();
        mBusiness.queryBloodPressureHistory(mMemberUserId, mStartDate, mEndDate, mCurPage, mPageSize);
    }

    /**
     * 将JavaBean分解为多种类型的数据（多种UIIetm），从而达到多地方定制界面UI
     *
     * @param bloodPressureList
     */
    public List<IItemBean> objectDecomposition(List<BloodPressureHistoryOutData> bloodPressureList) {
        List<IItemBean> datas = new ArrayList<IItemBean>();
        for (int position = 0; position < bloodPressureList.size(); position++) {
            BloodPressureHistoryOutData model = bloodPressureList.get(position);
            datas.add(model);
            List<BloodPressureHistoryMeasureOutData> measureDataList = model.bloodPressureList;
            if (measureDataList != null && measureDataList.size() > 0) {
                int size = measureDataList.size();
                for (int i = 0; i < size; i++) {
                    BloodPressureHistoryMeasureOutData data = measureDataList.get(i);
                    // Alternates shading by index within each block, with the first measurement
                    // getting 0xFFFAFAFA. This writes onto the data objects themselves.
                    data.backgroundColor = (i % 2) == 0 ? 0xFFFAFAFA : 0xFFFFFFFF;
                    datas.add(data);
                    // Checked at the 7th measurement (index 6). With 10 measurements and isAll
                    // false, the rows are the header, 7 measurements and one "more" row, 9 in
                    // total. With exactly 7, all 7 show without a "more" row. Blocks with fewer
                    // than 7 never reach this check.
                    if (i == ITEM_MORE_SIZE - 1) {
                        if (!model.isAll && (size != ITEM_MORE_SIZE)) {
                            BloodPressureHistoryMoreModel moreData = new BloodPressureHistoryMoreModel();
                            moreData.parentPosition = position;
                            datas.add(moreData);
                            break;
                        }
                    }
                }
            }
        }
        return datas;
    }

    @Override
    public void onError(RemoteBusiness business, Object requestContext, int what, MtopResponse response) {
        dismissLoading();
        mListView.onRefreshComplete();
        // Pages are not advanced on error, so a retry requests the same mCurPage again.
        if (handleSidError(business, response)) {
            this.showErrorView();
        } else if (mCurPage == 1 && mListData.size() == 0) {
            if (ErrorNetCheck(response)) {
                showNetErrorView();
            } else {
                this.showEmptyView();
            }
        } else {
            mListView.getRefreshableView().loadMoreOnFail();
            showError(response.getRetMsg());
        }
    }

    @Override
    public void onSuccess(RemoteBusiness business, Object requestContext, int what, Object outpara) {
        dismissLoading();
        hideAllExceptionView();
        mListView.onRefreshComplete();
        BloodPressureHistoryListOutData data = (BloodPressureHistoryListOutData) outpara;
        if (data != null) {
            // A page-1 response replaces the accumulated entries; later pages append to them.
            if (mCurPage == 1) {
                mListData.clear();
            }
            if (data.dataList != null) {
                mListData.addAll(data.dataList);
            }

            // With totalNum 25 and page size 10, the counts are 10 and then 20, both below 25, so
            // more is offered; at 25, loading stops.
            if (mListData.size() < data.totalNum) {
                mListView.getRefreshableView().loadMoreOnSuccessWithMore();
            } else {
                mListView.getRefreshableView().loadMoreOnFinish(true);
            }

            mCurPage++;
        }
        // A null response leaves mCurPage and mListData unchanged; the empty view shows only if
        // nothing was loaded earlier.
        if (mListData.size() == 0) {
            this.showEmptyView();
        }
        // The whole row list is rebuilt from mListData every time, which keeps any blocks already
        // expanded.
        mProviderAdapter.setItemBeanList(objectDecomposition(mListData));
        mProviderAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Same reset as the query button but without showLoading; onRefreshComplete in onSuccess
        // or onError ends the pull indicator.
        restartBusiness();
        mCurPage = 1;
        mStartDate = mTvStartDate.getText().toString();
        mEndDate = mTvEndDate.getText().toString();
        mBusiness.queryBloodPressureHistory(mMemberUserId, mStartDate, mEndDate, mCurPage, mPageSize);

    }

}
