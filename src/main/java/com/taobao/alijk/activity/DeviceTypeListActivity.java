/*
 * Shows the device models of one category in a pull-to-refresh list and opens a detail page for
 * the model the user taps. onCreate reads the category from the Intent, creates the adapter and
 * the DeviceBusiness request object with this activity as its listener, and then calls
 * requestData. onSuccess or onError receives the result and fills the adapter or shows an error
 * view. A pull, the refresh button and item taps all go back through the same listener methods. A
 * FinishRequestEvent posted on EventBus can close the page; the subscription is registered in
 * onCreate and removed in onDestroy.
 */
package com.taobao.alijk.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.adapter.DeviceTypeAdapter;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.DeviceBusiness;
import com.taobao.selvodor.business.out.DeviceTypeOutData;
import com.taobao.selvodor.business.out.DeviceTypeResponseData;
import com.taobao.selvodor.event.FinishRequestEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.reslocator.Util;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.util.DeviceUtil;
import com.taobao.alijk.view.banner.ScreenUtil;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.tmall.wireless.ui.widget.TMListView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 设备类型列表
 */
public class DeviceTypeListActivity extends DdtBaseActivity implements IRemoteBusinessRequestListener, PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {
    private String mCategoryType;
    private String mCategoryName;
    /**
     * Starts empty, but getStringExtra can still set it to null, which is why the URL builder
     * checks it with TextUtils.isEmpty.
     */
    private String mMemberUserId = "";

    private DeviceBusiness mDeviceBusiness;
    private DeviceTypeAdapter mDeviceTypeAdapter;
    private TMPullToRefreshListView mPullRefreshView;

    private LinearLayout mBottomView;
    private LayoutInflater mLayoutInflater;
    private View mFooterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.selvodor_activity_device_type_list);
        Intent intent = getIntent();
        if (intent != null) {
            mCategoryType = intent.getStringExtra("categoryType");
            mCategoryName = intent.getStringExtra("categoryName");
            mMemberUserId = intent.getStringExtra("bundle_memberUserId");
        }

        // Without a category there is nothing to request, so the page closes; the return keeps the
        // views, the request and the EventBus registration from being set up.
        if (mCategoryType == null) {
            DeviceTypeListActivity.this.finish();
            return;
        }
        initActionBar();

        mDeviceTypeAdapter = new DeviceTypeAdapter(GlobalConfig.getApplication().getApplicationContext());
        mDeviceBusiness = new DeviceBusiness();
        mDeviceBusiness.setRemoteBusinessRequestListener(this);

        initView();
        setupListener();
        requestData();
        EventBus.getDefault().register(this);
    }

    public void initView() {
        mBottomView = (LinearLayout) findViewById(R.id.bottom_view);
        mPullRefreshView = (TMPullToRefreshListView) findViewById(R.id.type_list_view);
        mPullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshView.setAdapter(mDeviceTypeAdapter);

        mLayoutInflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // The footer starts out in the fixed bottom bar; onSuccess may later move a copy of it
        // into the list.
        mFooterView = mLayoutInflater.inflate(R.layout.selvodor_activity_device_bootom_view, null, false);
        mBottomView.addView(mFooterView);
    }

    /**
     * EventBus delivers this on the main thread because of the method name. Only statuses 1 and 3
     * close the page; every other status is ignored.
     */
    public void onEventMainThread(FinishRequestEvent e) {
        if (null != e && (1 == e.status || 3 == e.status)) {
            finish();
        }
    }

    public void setupListener() {
        mPullRefreshView.setOnRefreshListener(this);
        mPullRefreshView.setOnItemClickListener(this);
    }

    public void requestData() {
        // During a pull the list already shows its own indicator, so the full loading view appears
        // only for the first load or a refresh-button retry.
        if (!mPullRefreshView.isRefreshing()) {
            showLoading();
        }
        mDeviceBusiness.getDeviceTypeList(mCategoryType);
    }

    private void initActionBar() {
        if (mCategoryName != null) {
            showActionBar("选择" + mCategoryName);
        } else {
            showActionBar("选择设备");
        }
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object context, int requestType, MtopResponse mtopResponse) {
        dismissLoading();
        // The pull header is reset on failure as well as success, or it would keep spinning.
        mPullRefreshView.onRefreshComplete();
        if (ErrorNetCheck(mtopResponse)) {
            showNetErrorView();
        } else {
            showError(mtopResponse.getRetMsg());
        }
    }

    @Override
    public void onRefreshBtnClicked(View v) {
        requestData();
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object context, int requestType, Object data) {
        dismissLoading();
        hideAllExceptionView();
        mPullRefreshView.onRefreshComplete();
        // A null result and an empty list both end in the empty view. The adapter is cleared only
        // when new rows arrive, so old rows are not removed here.
        if (data == null) {
            showEmptyView();
            return;
        }
        DeviceTypeResponseData response = (DeviceTypeResponseData) data;
        List<DeviceTypeOutData> departmentList = response.result;
        if (departmentList != null && departmentList.size() != 0) {
            mDeviceTypeAdapter.clear();
            mDeviceTypeAdapter.setData(departmentList);
            mDeviceTypeAdapter.notifyDataSetChanged();

            try {
                // After the footer has moved, the bottom bar has no children, so later refreshes
                // return here and do not add it a second time.
                if (null != mBottomView && 0 == mBottomView.getChildCount())
                    return;
                // A new footer with no parent is inflated and measured with UNSPECIFIED specs to
                // get its natural height before any layout pass.
                mFooterView = mLayoutInflater.inflate(R.layout.selvodor_activity_device_bootom_view, null, false);
                mFooterView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int bootomFrameHeight = mFooterView.getMeasuredHeight();
                int listViewHeight = DeviceUtil.getTotalHeightOfListView((ListView) mPullRefreshView.getRefreshableView());
                int uiTitleHeightDp = getSupportActionBar().getHeight();
                int screenHeightDp = ScreenUtil.getScreenHeight(this);
                int uiTitleStatusHeight = DeviceUtil.getStatusBarHeight();
                // 列表超出屏幕时，把底部视图移到列表末尾
                if ((listViewHeight + uiTitleStatusHeight + uiTitleHeightDp + bootomFrameHeight) >= screenHeightDp) {
                    // Example: list 1700 + status bar 75 + action bar 168 + footer 60 = 2003, which
                    // is at least a 1920 screen, so the footer leaves the fixed bottom bar and
                    // becomes the list's last row.
                    mBottomView.removeAllViews();
                    TMListView listView = (TMListView) mPullRefreshView.getRefreshableView();
                    listView.addFooterView(mFooterView);
                }

            } catch (Exception e) {
            }
        } else {
            showEmptyView();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDeviceBusiness != null) {
            // The listener is cleared before destroy, so DeviceBusiness no longer holds a
            // reference to this activity.
            mDeviceBusiness.setRemoteBusinessRequestListener(null);
            mDeviceBusiness.destroy();
            mDeviceBusiness = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh(PullToRefreshBase pullToRefreshBase) {
        requestData();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        DeviceTypeOutData data = mDeviceTypeAdapter.getItem(position);
        if (data != null) {
            // deviceModel is appended as is. For example, model X1 with member 42 gives
            // ...deviceDetail?deviceModel=X1&memberUserId=42, and with no member id the second
            // parameter is left out.
            String url = "selvodor://page.selvodor/deviceDetail?deviceModel=" + data.deviceModel;
            if (!TextUtils.isEmpty(mMemberUserId)) {
                url += "&memberUserId=" + mMemberUserId;
            }
            Util.openSelvodor(this, url, false);
            // The click is logged with the category name and the tapped device's name.
            UTHelper.ctrlClicked(getPageName(), "deviceType=" + mCategoryName, new String[]{"deviceName=" + data.deviceName});
        }
    }

    @Override
    public String getPageName() {
        return "Page_Selvodor_SmartHealth_DeviceList";
    }

    protected Map<String, String> getUTParams() {
        Map<String, String> params = new HashMap<String, String>();
        // The value is null when the Intent had no categoryName.
        params.put("deviceType", mCategoryName);
        return params;
    }
}
