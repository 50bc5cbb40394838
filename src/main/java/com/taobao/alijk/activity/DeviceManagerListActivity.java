/*
 * Shows the devices bound to one category, either to manage them or to pick one and return it to
 * the caller. onCreate reads the category, link type and mode from the intent, builds the views,
 * and starts a DeviceBusiness request. The result arrives in onSuccess or onError, which fill the
 * adapter or show the empty, network-error or server-error views. Pull-to-refresh and onResume
 * both re-request; onResume does so only after a DeviceChangeEvent has set mNeedRefresh. After
 * each non-empty load the footer moves either into the list or into the fixed bottom block,
 * depending on whether the content fills the screen.
 */
package com.taobao.alijk.activity;

import android.content.Context;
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
import com.taobao.alijk.adapter.DeviceBindListAdapter;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.DeviceBusiness;
import com.taobao.selvodor.business.out.DeviceBindDetailInfo;
import com.taobao.selvodor.business.out.DeviceBindListOutData;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.event.FinishRequestEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.util.DeviceUtil;
import com.taobao.alijk.view.banner.ScreenUtil;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;
import com.tmall.wireless.ui.widget.TMListView;

import de.greenrobot.event.EventBus;

import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * The activity is its own listener for network results, list item taps, the bottom button and
 * pull-to-refresh, all wired in onCreate and setupListener.
 */
public class DeviceManagerListActivity extends DdtBaseActivity implements IRemoteBusinessRequestListener,
                                                                          AdapterView.OnItemClickListener, View.OnClickListener,
                                                                          PullToRefreshBase.OnRefreshListener {

	public final static String DEVICE_ACTION_TYPE = "type";//不同action type
	public final static String DEVICE_CATEGORY_NAME = "categoryName";//设备分类名
	public final static String DEVICE_CATEGORY_TYPE = "categoryType";//设备分类ID
	public final static String DEVICE_DEVICE_NAME = "deviceName";//设备名称，如：血糖↵
	public final static String DEVICE_ID = "deviceId";//设备的id
	public final static String DEVICE_DETAIL_INFO = "deviceDetailInfo";// 设备的信息
	public final static String DEVICE_LINK_TYPE = "linkType";// 连接的方式，蓝牙、GPRS

	/**
	 * Values for the DEVICE_ACTION_TYPE extra: manage mode shows the add-device button, while
	 * select mode hides it and returns the tapped device through setResult.
	 */
	public final static int ACTION_TYPE_MANAGE = 0;// 设备管理
	public final static int ACTION_TYPE_SELECT = 1;// 设备选择，点击后返回具体的设备信息

	/**
	 * LINK_TYPE_ALL is the default when no link type extra is given, and the value is passed
	 * unchanged to getBindDeviceList.
	 */
	public final static int LINK_TYPE_ALL = -1;// 所有的连接类型
	public final static int LINK_TYPE_GPRS = 0;
	public final static int LINK_TYPE_BLUETOOTH = 1;// 蓝牙

	private int mType;
	private String mCategoryType;//设备分类ID
	private String mCategoryName;//设备分类名
	private String mDeviceName;//设备名称，如：血糖↵
	/**
	 * Passed to the adapter as the current device id before each list load.
	 */
	private String mDeviceId;//设备ID
	private int mLinkType;//连接的方式

	private DeviceBindListAdapter mDeviceBindListAdapter;
	private TMPullToRefreshListView mPullRefreshView;
	private View mVNoDataDesp;
	private DeviceBusiness mDeviceBusiness;

	/**
	 * Replaced by a fresh inflation on every non-empty load; the previous instance is removed from
	 * both the list and the bottom block.
	 */
	private View mFooterView;

	private LinearLayout mBottomBlock;
	private View mBottomBlockButton;
	private View mBottomBlockText;

	/**
	 * Set by device change events and read in onResume; requestData clears it.
	 */
	private boolean mNeedRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selvodor_activity_device_manager);

		Intent intent = getIntent();
		if (intent != null) {
			mType = intent.getIntExtra(DEVICE_ACTION_TYPE, ACTION_TYPE_MANAGE);
			mCategoryType = intent.getStringExtra(DEVICE_CATEGORY_TYPE);
			mCategoryName = intent.getStringExtra(DEVICE_CATEGORY_NAME);
			mDeviceName = intent.getStringExtra(DEVICE_DEVICE_NAME);
			mDeviceId = intent.getStringExtra(DEVICE_ID);
			mLinkType = intent.getIntExtra(DEVICE_LINK_TYPE, LINK_TYPE_ALL);
			// getStringExtra returns null when the extra is absent, overriding the empty-string
			// initial value.
			mMemberUserId = intent.getStringExtra("bundle_memberUserId");

			// Must come after the extras are read, because the title is mCategoryName; the adapter
			// must exist before initView attaches it to the list.
			initActionBar();
			mDeviceBindListAdapter = new DeviceBindListAdapter(this);

			mDeviceBusiness = new DeviceBusiness();
			mDeviceBusiness.setRemoteBusinessRequestListener(this);
			initView();
			setupListener();
			// Depends on mPullRefreshView, so it runs only after initView.
			requestData();

			EventBus.getDefault().register(this);
		} else {
			finish();
		}

	}

	public void initView() {
		mPullRefreshView = (TMPullToRefreshListView) findViewById(R.id.category_list_view);
		// Only a pull down from the top triggers onRefresh.
		mPullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// footer view
		mVNoDataDesp = findViewById(R.id.no_data_description);
		mBottomBlock = (LinearLayout) findViewById(R.id.bottom_block);
		mBottomBlockButton = findViewById(R.id.bottom_block_button);

		mPullRefreshView.setAdapter(mDeviceBindListAdapter);
		mDeviceBindListAdapter.notifyDataSetChanged();

		LayoutInflater mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer starts in the fixed bottom block; onSuccess may later move it into the list.
		mFooterView = mLayoutInflater.inflate(R.layout.selvodor_activity_device_manager_footer, null, false);
		mBottomBlock.addView(mFooterView);
		mBottomBlockText = mFooterView.findViewById(R.id.bottom_block_text);

		if (mType != ACTION_TYPE_MANAGE) {
			mBottomBlockButton.setVisibility(View.GONE);
		}

	}

	/**
	 * listener for button and click
	 */
	public void setupListener() {

		mPullRefreshView.setOnRefreshListener(this);
		mPullRefreshView.setOnItemClickListener(this);
		mBottomBlockButton.setOnClickListener(this);

	}

	/**
	 * request data
	 */
	public void requestData() {
		// When the pull-to-refresh spinner is already showing, the full-screen loading indicator
		// is skipped so the two do not stack.
		if (!mPullRefreshView.isRefreshing()) {
			showLoading();
		}
		// The flag is cleared before the request, so a change event that arrives while the request
		// is in flight still triggers another refresh on the next resume.
		mNeedRefresh = false;
		mDeviceBusiness.getBindDeviceList(mCategoryType, mLinkType);
	}

	private void initActionBar() {
		showActionBar(mCategoryName);
	}

	@Override
	public String getPageName() {
		return "Page_Selvodor_DeviceListMgr";
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshing is deferred to resume, so changes made on other screens are picked up when
		// the user comes back here.
		if (mNeedRefresh) {
			requestData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDeviceBusiness != null) {
			// The listener is detached before destroy so this finished activity stops receiving
			// request callbacks.
			mDeviceBusiness.setRemoteBusinessRequestListener(null);
			mDeviceBusiness.destroy();
			mDeviceBusiness = null;
		}
		EventBus.getDefault().unregister(this);
	}

	@SuppressWarnings("unused")
	public void onEventMainThread(DeviceChangeEvent event) {
		// Any of these three statuses only marks the list stale; no request is made until
		// onResume.
		if (event.status == DeviceChangeEvent.STATUS_UNBIND_DEVICE_SUCCESS
			|| event.status == DeviceChangeEvent.STATUS_BIND_DEVICE_SUCCESS
			|| event.status == 1) {
			mNeedRefresh = true;
		}

	}

	@SuppressWarnings("unused")
	public void onEventMainThread(FinishRequestEvent event) {
		if (event != null && event.status == 3) {
			finish();
		}
	}

	@Override
	public void onError(RemoteBusiness business, Object context, int type, MtopResponse retError) {
		// The pull spinner is stopped on every error path, including the early return below.
		mPullRefreshView.onRefreshComplete();
		if (ErrorNetCheck(retError)) {
			dismissLoading();
			showNetErrorView();
		} else {
			// When handleSidError reports that it handled the error, the method returns without
			// dismissing the loading indicator.
			if (handleSidError(business, retError)) {
				return;
			}
			dismissLoading();
			if (ErrorNetCheck(retError)) {
				showNetErrorView();
			} else {
				// Errors that are not network failures show the server's message.
				showError(retError.getRetMsg());
			}
		}
	}

	@Override
	public void onSuccess(RemoteBusiness business, Object context, int type, Object outData) {
		dismissLoading();
		hideAllExceptionView();
		if (outData != null) {
			// TYPE_API_GET_DEVICE_BIND_LIST: bound device list request
			if (type == DeviceBusiness.TYPE_API_GET_DEVICE_BIND_LIST) {
				DeviceBindListOutData deviceCategoryResponseData = (DeviceBindListOutData) outData;
				List<DeviceBindDetailInfo> getList = deviceCategoryResponseData.result;
				// A null or empty result hides the list and shows the no-data view instead; rows
				// bring the list back.
				if (getList != null && getList.size() != 0) {
					mPullRefreshView.setVisibility(View.VISIBLE);
					mVNoDataDesp.setVisibility(View.GONE);
					mPullRefreshView.onRefreshComplete();
					// The current device id is set before setData so the adapter has it when the
					// new rows bind.
					mDeviceBindListAdapter.setCurrentDeviceId(mDeviceId);
					mDeviceBindListAdapter.setData(getList, mType);
					mDeviceBindListAdapter.notifyDataSetChanged();
					try {
						// The heights are measured while the old footer is still laid out, so
						// categoryFooterHeight reflects its current size.
						int categoryFooterHeight = mFooterView.getHeight();

						int listViewHeight = DeviceUtil.getTotalHeightOfListView((ListView) mPullRefreshView
							.getRefreshableView());

						int actionBarHeight = this.getSupportActionBar().getHeight();

						int screenHeight = ScreenUtil.getScreenHeight(this);

						int statusBarHeight = DeviceUtil.getStatusBarHeight();

						int bottomHeight = mBottomBlockButton.getHeight();

						View oldView = mFooterView;
						// remove footer
						LayoutInflater mLayoutInflater = (LayoutInflater) this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						mFooterView = mLayoutInflater.inflate(R.layout.selvodor_activity_device_manager_footer, null,
							false);
						mBottomBlockText = mFooterView.findViewById(R.id.bottom_block_text);

						// Example: a list of 900, status bar 50, action bar 100, footer 80 and
						// button 120 sum to 1250; on a 1200-high screen the footer goes into the
						// list and scrolls with it, otherwise it stays pinned in the bottom block.
						if ((listViewHeight + statusBarHeight + actionBarHeight + categoryFooterHeight + bottomHeight) >= screenHeight) {
							mBottomBlock.removeAllViews();
							((TMListView) mPullRefreshView.getRefreshableView()).removeFooterView(oldView);

							((TMListView) mPullRefreshView.getRefreshableView()).addFooterView(mFooterView);

						} else {
							mBottomBlock.removeAllViews();
							((TMListView) mPullRefreshView.getRefreshableView()).removeFooterView(oldView);
							mBottomBlock.addView(mFooterView);
						}
					} catch (Exception e) {

					}
				} else {
					// A null or empty result replaces the list with the no-data view.
					mPullRefreshView.setVisibility(View.GONE);
					mVNoDataDesp.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == mBottomBlockButton.getId()) {
			// The extra tracking event with device type and name is sent only when a device name
			// was passed in.
			if (!TextUtils.isEmpty(mDeviceName)) {
				UTHelper.ctrlClicked(getPageName(),
					"SmartHealth_AddDevice_Button",
						"deviceType",
						mCategoryType,
						"deviceName",
						mDeviceName);
			}
			UTHelper.ctrlClicked(getPageName(), "DeviceListMgr_DeviceAdd_Button");
			Bundle bundle = new Bundle();
			bundle.putString("categoryType", mCategoryType);
			bundle.putString("bundle_memberUserId", mMemberUserId);
			// Category codes 100 to 103 map to specific device names; any other code keeps the
			// generic label.
			String categoryName = "设备";
			if (mCategoryType.equalsIgnoreCase("100")) {
				categoryName = "血糖仪";
			} else if (mCategoryType.equalsIgnoreCase("101")) {
				categoryName = "血压计";
			} else if (mCategoryType.equalsIgnoreCase("102")) {
				categoryName = "体温计";
			} else if (mCategoryType.equalsIgnoreCase("103")) {
				categoryName = "体重体脂秤";
			}
			bundle.putString("categoryName", categoryName);
			ActivityJumpUtil.getInstance().switchPanel(this, DeviceTypeListActivity.class, bundle);

		}
	}

	/**
	 * item 的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Only select mode reacts to taps; in manage mode item clicks do nothing.
		if (mType == ACTION_TYPE_SELECT) {
			DeviceBindDetailInfo item = mDeviceBindListAdapter.getItem(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("model", item.deviceModel);
			bundle.putString("mac", item.macAddress);
			bundle.putString("deviceId", item.deviceId);
			bundle.putString("deviceType", item.deviceType);
			intent.putExtras(bundle);
			// The caller receives the model, MAC address, device id and device type of the tapped
			// row.
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		requestData();

	}

	/**
	 * Declared at the end of the class but set in onCreate, then forwarded to the add-device
	 * screen.
	 */
	private String mMemberUserId = "";
}
