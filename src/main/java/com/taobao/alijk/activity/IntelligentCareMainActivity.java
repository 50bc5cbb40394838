/*
 * Builds the health main page as a pull-to-refresh list from the IcMainPageBusiness result.
 * onCreate sends the first request, and onSuccess rebuilds mDataList in parseData: the banner,
 * then a title plus items for each data category, then the device categories; ProviderAdapter
 * renders these entries with the registered providers. Login and logout broadcasts and device,
 * Wi-Fi and measure-history events only set mNeedRefresh, and the reload runs on the next
 * onResume. tryShowLogo places a logo footer either inside the list or in the fixed bottom view,
 * depending on whether the content fills the screen. A device removed on a child page is taken out
 * of the cached mOutData, and the list is rebuilt locally without a new request.
 */
package com.taobao.alijk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.adapter.ProviderAdapter;
import com.taobao.alijk.adapter.provider.BloodPressureDataProvider;
import com.taobao.alijk.adapter.provider.DeviceCategoryProvider;
import com.taobao.alijk.adapter.provider.DeviceDataTitleProvder;
import com.taobao.alijk.adapter.provider.DiabetesDataProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.alijk.adapter.provider.MainPageBannerProvider;
import com.taobao.alijk.adapter.provider.TempDataProvider;
import com.taobao.alijk.adapter.provider.WeightDataProvider;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.IcMainPageBusiness;
import com.taobao.selvodor.business.out.DeviceBasicInfo;
import com.taobao.selvodor.business.out.DeviceDataTitle;
import com.taobao.selvodor.business.out.IcMainPageOutData;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.event.MeasureHistoryChangeEvent;
import com.taobao.selvodor.event.WifiResetEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.util.DeviceUtil;
import com.taobao.alijk.view.banner.ScreenUtil;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;
import com.tmall.wireless.ui.widget.TMListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Intelligent care main page
 */
public class IntelligentCareMainActivity extends DdtBaseActivity implements
        PullToRefreshBase.OnRefreshListener, IRemoteBusinessRequestListener,
        View.OnClickListener{
    private static final String TAG = "IntelligentCareMainActivity";

    private TMPullToRefreshListView mListView;
    private ProviderAdapter mAdapter;
    /**
     * The same instance is given to the adapter and refilled in place by parseData, so the adapter
     * sees new content after notifyDataSetChanged.
     */
    private List<IItemBean> mDataList = new ArrayList<>();
    private IcMainPageBusiness mBusiness;
    private LinearLayout mBottomView;
    private View mFooterView;

    private RelativeLayout mAddDeviceRl;
    private TextView mDeviceCategoryDescTv;
    /**
     * The last server result, kept so deleteDevice can edit its lists and run parseData again.
     */
    private IcMainPageOutData mOutData;

    /**
     * Set by broadcasts and events while the page may be in the background, and consumed in
     * onResume so a reload happens at most once per resume.
     */
    private boolean mNeedRefresh;
    private BroadcastReceiver mLogInStatusChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the login and logout actions, the two filters registered in onCreate, mark the
            // page for a reload.
            if (intent != null && intent.getAction() != null &&
                    ("com.taobao.alijk.login".equals(intent.getAction())
                    || "com.taobao.alijk.logout"
                    .equals(intent.getAction()))) {
                TaoLog.Logi(TAG, "BroadcastReceiver:" + intent.getAction());
                mNeedRefresh = true;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selvodor_intelligent_care_main_layout);
        View content = findViewById(android.R.id.content);
        content.setBackgroundResource(R.color.selvodor_ui_color_gray_eeeeee);
        showActionBar(getResources().getString(R.string.selvodor_ic_main_page_title));
        mListView = (TMPullToRefreshListView) findViewById(R.id.selvodor_intelligent_care_listview);
        // Only pulling from the top triggers onRefresh; there is no load-more at the bottom.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ((TMListView)mListView.getRefreshableView()).disablePreLoadOnScroll(false);
        mListView.setOnRefreshListener(this);

        // Provider classes given to ProviderAdapter, which uses them to render the beans in
        // mDataList.
        List<Class<? extends IViewProvider>> items = new ArrayList<>();
        items.add(MainPageBannerProvider.class);
        items.add(TempDataProvider.class);
        items.add(DeviceCategoryProvider.class);
        items.add(DeviceDataTitleProvder.class);
        items.add(DiabetesDataProvider.class);
        items.add(BloodPressureDataProvider.class);
        items.add(WeightDataProvider.class);

        View header = View.inflate(this, R.layout.selvodor_ic_add_device, null);
        mAddDeviceRl = (RelativeLayout) header.findViewById(R.id.add_device_layout);
        mDeviceCategoryDescTv = (TextView) header.findViewById(R.id.device_category_desc_tv);
        mAddDeviceRl.setOnClickListener(this);
        // The add-device header sits above every list item; parseData switches it between the
        // add-device row and the category description.
        mListView.addHeaderView(header);
        mAdapter = new ProviderAdapter(this, items);
        mListView.setAdapter(mAdapter);
        mAdapter.setItemBeanList(mDataList);
        mBottomView = (LinearLayout) findViewById(R.id.bottom_view);
        mBusiness = new IcMainPageBusiness();
        mBusiness.setRemoteBusinessRequestListener(this);
        // The result arrives in onSuccess or onError, and the loading view shown next is dismissed
        // in requestComplete.
        mBusiness.getIcMainPageData();
        showLoading();
        EventBus.getDefault().register(this);
        // One receiver is registered under two filters, one for each action.
        LocalBroadcastManager.getInstance(GlobalConfig.getApplication()).
                registerReceiver(mLogInStatusChangedReceiver,
                new IntentFilter("com.taobao.alijk.logout"));
        LocalBroadcastManager.getInstance(GlobalConfig.getApplication()).
                registerReceiver(mLogInStatusChangedReceiver,
                        new IntentFilter("com.taobao.alijk.login"));

    }

    @Override
    public void onResume() {
        super.onResume();
        if(mNeedRefresh) {
            doRefresh();
            mNeedRefresh = false;
        }
    }

    @Override
    public String getPageName() {
        return "Page_Selvodor_SmartHealth";
    }

    @Override
    public void onDestroy() {
        if(mBusiness != null) {
            mBusiness.destroy();
            mBusiness.setRemoteBusinessRequestListener(null);
            mBusiness = null;
        }
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(GlobalConfig.getApplication()).
                unregisterReceiver(mLogInStatusChangedReceiver);
        LocalBroadcastManager.getInstance(GlobalConfig.getApplication()).
                unregisterReceiver(mLogInStatusChangedReceiver);
        super.onDestroy();
    }

    public void onEventMainThread(DeviceChangeEvent event) {
        // Besides the named bind and unbind constants, statuses 1 and 2 also mark the page for a
        // reload.
        if (event != null && (event.status == DeviceChangeEvent.STATUS_BIND_DEVICE_SUCCESS
                || event.status == 1
                || event.status == 2
                || event.status == DeviceChangeEvent.STATUS_UNBIND_DEVICE_SUCCESS)) {
            mNeedRefresh = true;
        }
    }

    public void onEventMainThread(WifiResetEvent event) {
        mNeedRefresh = true;
    }
    public void onEventMainThread(MeasureHistoryChangeEvent event) {
        mNeedRefresh = true;
    }

    @Override
    public void onError(RemoteBusiness mtopBusiness, Object reqContext, int what,
                        MtopResponse response) {
        // Loading, the exception views and the pull indicator are reset before the error view is
        // chosen.
        requestComplete();
        if (!handleSidError(mtopBusiness, response)) {
            showErrorView();
            showError(response.getRetMsg());
        }
    }

    @Override
    public void onSuccess(RemoteBusiness mtopBusiness, Object reqContext, int what, Object result) {
        // Runs before the data is applied so the loading and pull-refresh state always ends. A
        // null result clears the adapter, shows the empty view and leaves showLogo false, so any
        // logo is removed.
        requestComplete();
        boolean showLogo = false;
        if (result != null) {
            mOutData = (IcMainPageOutData) result;
            showLogo = parseData(mOutData);
            mAdapter.setItemBeanList(mDataList);
        } else {
            mAdapter.setItemBeanList(null);
            showEmptyView();
        }
        mAdapter.notifyDataSetChanged();
        tryShowLogo(showLogo);
    }

    private void requestComplete() {
        hideAllExceptionView();
        dismissLoading();
        mListView.onRefreshComplete();

    }

    /**
     * Rebuilds mDataList from result and returns whether the logo should show. The order is
     * banner, diabetes (title 0), temperature (1), blood pressure (4), then weight (2). A
     * category's title is added first and removed again if addList adds nothing. For example, a
     * diabetes list of [null] adds then drops the title, while [null, a] keeps the title followed
     * by a.
     */
    private boolean parseData(IcMainPageOutData result) {
        boolean showLogo = true;
        boolean needAddTitle = false;
        if(mDataList == null) {
            mDataList = new ArrayList<>();
        }
        mDataList.clear();
        // The banner is listed only when it has a non-empty picture url.
        if (result.bannerData != null && !TextUtils.isEmpty(result.bannerData.bannerPicUrl)) {
            mDataList.add(result.bannerData);
        }
        if (result.diabetesDataList != null && result.diabetesDataList.size() > 0) {
            DeviceDataTitle dataTitle = new DeviceDataTitle(getApplication().getResources().getString(R.string.selvodor_ic_diabetes_data_title),
                    0);
            mDataList.add(dataTitle);
            if (!addList(result.diabetesDataList)) {
                mDataList.remove(dataTitle);
            } else {
                needAddTitle = true;
            }
        }
        if(result.temperatureDataList != null && result.temperatureDataList.size() > 0) {
            DeviceDataTitle dataTitle = new DeviceDataTitle(getApplication().getResources().getString(R.string.selvodor_ic_maternal_data_title),
                    1);
            mDataList.add(dataTitle);
            if (!addList(result.temperatureDataList)) {
                mDataList.remove(dataTitle);
            } else {
                needAddTitle = true;
            }
        }
        if(result.bloodPressureList != null && result.bloodPressureList.size() > 0) {
            DeviceDataTitle dataTitle = new DeviceDataTitle(getApplication().getResources().getString(R.string.selvodor_ic_blood_pressure_data_title),
                    4);
            mDataList.add(dataTitle);
            if (!addList(result.bloodPressureList)) {
                mDataList.remove(dataTitle);
            } else {
                needAddTitle = true;
            }
        }
        if(result.weightList != null && result.weightList.size() > 0) {
            DeviceDataTitle dataTitle = new DeviceDataTitle(getApplication().getResources().getString(R.string.selvodor_ic_weight_data_title),
                    2);
            mDataList.add(dataTitle);
            if (!addList(result.weightList)) {
                mDataList.remove(dataTitle);
            } else {
                needAddTitle = true;
            }
        }
        // If any data category was added, the add-device row shows, the device categories follow a
        // type-3 title, and the logo is hidden. Otherwise the description shows, the categories
        // are added with no title, and showLogo stays true.
        if (needAddTitle) {
            mAddDeviceRl.setVisibility(View.VISIBLE);
            mDeviceCategoryDescTv.setVisibility(View.GONE);
            // add title to add device view
            DeviceDataTitle dataTitle = new DeviceDataTitle(null, 3);
            mDataList.add(dataTitle);
            if (!addList(result.deviceCategoryList)) {
                mDataList.remove(dataTitle);
            }
            showLogo = false;
        } else {
            mAddDeviceRl.setVisibility(View.GONE);
            mDeviceCategoryDescTv.setVisibility(View.VISIBLE);
            addList(result.deviceCategoryList);
        }
        return showLogo;
    }

    /**
     * Appends only the non-null entries and returns true only if at least one was added; null or
     * empty lists return false.
     */
    private boolean addList(List<? extends IItemBean> list) {
        boolean isAdd = false;
        if (list != null && list.size() >= 1) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    mDataList.add(list.get(i));
                    isAdd = true;
                }
            }
        }
        return isAdd;
    }

    private void tryShowLogo(boolean needShowLogo) {

        try {
            if(needShowLogo) {
                if (mBottomView != null && mListView != null) {
                    // The previous footer is removed before a new one is inflated, so repeated
                    // results do not stack logos in the list.
                    if (mFooterView != null && mListView.getRefreshableView() != null) {
                        ((TMListView)mListView.getRefreshableView()).removeFooterView(mFooterView);
                    }
                    mFooterView =  View.inflate(this,
                            R.layout.selvodor_activity_device_bootom_view, null);
                    // Measured with unspecified specs to get the logo's natural height before it
                    // is attached to any parent.
                    mFooterView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    int logoHeight = mFooterView.getMeasuredHeight();
                    int listHeight =
                            DeviceUtil.getTotalHeightOfListView((ListView) mListView.getRefreshableView());
                    //top bar heigh,
                    int actionbarHeight = this.getSupportActionBar().getHeight();
                    int scrrenHeight = ScreenUtil.getScreenHeight(this);
                    int topBarStaubsHeight = DeviceUtil.getStatusBarHeight();
                    // content fills the screen: show the logo as list footer, otherwise in the bottom view
                    if (listHeight + topBarStaubsHeight + actionbarHeight + logoHeight
                            >= scrrenHeight
                            && mListView.getRefreshableView() != null
                            && ((TMListView)mListView.getRefreshableView()).
                                    getFooterViewsCount() < 2) {
                        // Example: a list of 1700, status bar 75, action bar 168 and logo 60 sum to
                        // 2003, which is at least a 1920 screen, so the logo becomes a list footer
                        // while the list has fewer than two footers. The bottom view is emptied so
                        // the logo shows only once.
                        mBottomView.removeAllViews();
                        ((TMListView)mListView.getRefreshableView()).addFooterView(mFooterView);
                    } else {
                        // The bottom view receives the footer only when empty, so it holds at most
                        // one logo.
                        if (mBottomView.getChildCount() == 0) {
                            mBottomView.addView(mFooterView);
                        }
                    }
                }
            } else {
                // With no logo wanted, it is taken out of both places it may have been put.
                if (mBottomView != null) {
                    mBottomView.removeAllViews();
                }
                if (mListView != null) {
                    if (mFooterView != null && mListView.getRefreshableView() != null) {
                        ((TMListView)mListView.getRefreshableView()).removeFooterView(mFooterView);
                    }
                }

            }

        } catch (Exception e) {
            // Any failure while placing the logo is only logged, and the layout is left as it was.
            TaoLog.Loge(TAG, " tryShowLogo exception: " + e);
        }
    }

    @Override
    public void onRefreshBtnClicked(View v) {
        doRefresh();
    }

    /**
     * Used by the refresh button and onResume; unlike onRefresh it also shows the loading view,
     * since no pull indicator is visible.
     */
    private void doRefresh() {
        if (mBusiness != null) {
            mBusiness.getIcMainPageData();
            showLoading();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (mBusiness != null) {
            // No loading view here, because the pull indicator already shows progress until
            // requestComplete calls onRefreshComplete.
            mBusiness.getIcMainPageData();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.add_device_layout) {
            UTHelper.ctrlClicked("Page_Selvodor_SmartHealth", "SmartHealth_AddDevice_Button", new String[0]);
            // The target page is named by its class name and opened through ActivityJumpUtil.
            String url = "com.taobao.alijk.activity.DeviceCategoryActivity";
            ActivityJumpUtil.getInstance().switchPanel(this, url);
        }
    }

    /**
     *
     * @param dataList
     * @param deviceId
     * @param needDeleteTitle title type returned when the device is removed
     * @return needDeleteTitle if the device was removed, otherwise -1
     */
    private int deleteData(List<? extends DeviceBasicInfo> dataList, String deviceId, int needDeleteTitle) {
        // Removes only the first entry whose deviceId matches, directly from the list in mOutData,
        // and returns needDeleteTitle. It returns -1 when nothing matches or when the list or
        // deviceId is null.
        int needDelete = -1;
        if (dataList != null && dataList.size() >= 1 && deviceId != null) {
            for(int i = 0 ; i < dataList.size(); i++) {
                DeviceBasicInfo deviceBasicInfo = dataList.get(i);
                if (deviceBasicInfo != null && deviceId.equals(deviceBasicInfo.deviceId)) {
                    dataList.remove(deviceBasicInfo);
                    needDelete = needDeleteTitle;
                    break;
                }
            }
        }
        return needDelete;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled, and the removed device is read from the
        // "device_info" extra.
        if (resultCode == RESULT_OK && data != null) {
            if (1 == requestCode) {
                DeviceBasicInfo deviceBasicInfo = data.getParcelableExtra("device_info");
                deleteDevice(deviceBasicInfo);
            }
        }
    }

    private void deleteDevice(DeviceBasicInfo deviceBasicInfo) {
        int needDeleteTitleType = -1;
        if (deviceBasicInfo != null && deviceBasicInfo.categoryType != null && mOutData != null && deviceBasicInfo.deviceId != null) {
            // Only category "100" (diabetes list) and "102" (temperature list) are handled; any
            // other category leaves everything unchanged. For example, "102" with a matching id
            // removes the device from temperatureDataList and returns 1, so the list is rebuilt.
            // If that emptied the list, parseData drops the temperature title because its size
            // check fails.
            if (deviceBasicInfo.categoryType.equals("100")) {
                needDeleteTitleType = deleteData(mOutData.diabetesDataList,deviceBasicInfo.deviceId, 0);
            } else if (deviceBasicInfo.categoryType.equals("102")) {
                needDeleteTitleType = deleteData(mOutData.temperatureDataList,deviceBasicInfo.deviceId, 1);
            }
            if (needDeleteTitleType != -1) {
                parseData(mOutData);
                mAdapter.setItemBeanList(mDataList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
