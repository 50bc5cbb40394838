/*
 * Shows a list of device categories loaded through DeviceBusiness and opens DeviceTypeListActivity
 * for the tapped category. onCreate builds the adapter and business object, initView adds a header
 * to the list and puts a footer view in a bottom container, and requestData starts the load.
 * Results arrive through the listener callbacks onSuccess and onError, which fill the adapter or
 * show the empty, network-error or message views, and the refresh button repeats the request. When
 * the filled list plus the status and action bars reaches the screen height, the bottom container
 * is emptied and a newly inflated footer is appended to the list instead.
 */
package com.taobao.alijk.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.adapter.DeviceCategoryAdapter;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.DeviceBusiness;
import com.taobao.selvodor.business.out.DeviceCategoryOutData;
import com.taobao.selvodor.business.out.DeviceCategoryResponseData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.util.DeviceUtil;
import com.taobao.alijk.view.banner.ScreenUtil;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

public class DeviceCategoryActivity extends DdtBaseActivity implements IRemoteBusinessRequestListener, AdapterView.OnItemClickListener {
	private DeviceBusiness mDeviceBusiness;
	private DeviceCategoryAdapter mDeviceCategoryAdapter;
	private ListView mListView;
	private ViewGroup mContainer;
	private LayoutInflater mLayoutInflater;
	/**
	 * Footer in use: initView places it in mCategoryBottomView, and onSuccess may replace it with
	 * a fresh inflation that goes at the end of the list.
	 */
	private View mFooterView;
	private View mHeadView;
	private LinearLayout mCategoryBottomView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selvodor_activity_device_main);
		initActionBar();
		// The adapter gets the application context, not this activity.
		mDeviceCategoryAdapter = new DeviceCategoryAdapter(GlobalConfig
				.getApplication().getApplicationContext());
		mDeviceBusiness = new DeviceBusiness();
		// Registers this activity as the callback target before requestData runs, so the result
		// reaches onSuccess or onError.
		mDeviceBusiness.setRemoteBusinessRequestListener(this);
		
		// initView must come before setupListener, because setupListener uses mListView, which
		// initView assigns.
		initView();
		setupListener();
		requestData();

	}

	public void initView() {
		mListView = (ListView) findViewById(R.id.category_list_view);
		mCategoryBottomView = (LinearLayout)findViewById(R.id.category_bottom_view);
		mDeviceCategoryAdapter.notifyDataSetChanged();

		
		mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mHeadView = mLayoutInflater.inflate(
				R.layout.device_main_top_view, null, false);
		
		mFooterView = mLayoutInflater.inflate(
				R.layout.selvodor_activity_device_bootom_view, null, false);
		
		// The header is added before setAdapter; older ListView versions reject addHeaderView
		// after an adapter is set. It also shifts item positions by one, which onItemClick undoes.
		mListView.addHeaderView(mHeadView);
		
		mCategoryBottomView.addView(mFooterView);
		
		mListView.setAdapter(mDeviceCategoryAdapter);
	}

	public void setupListener() {
		mListView.setOnItemClickListener(this);
	}

	public void requestData() {
		// The loading indicator stays up until onSuccess or onError calls dismissLoading.
		showLoading();
		mDeviceBusiness.getDeviceCategoryList();
	}

	private void initActionBar() {
		showActionBar(getString(R.string.selvodor_scan_device_bind));
	}

	public void onError(RemoteBusiness remoteBusiness, Object context,
			int requestType, MtopResponse mtopResponse) {
		dismissLoading();
		// ErrorNetCheck from the base class separates network failures, shown with a retry view
		// whose button calls onRefreshBtnClicked, from server errors, shown with their message.
		if (ErrorNetCheck(mtopResponse)) {
			showNetErrorView();
		} else {
			showError(mtopResponse.getRetMsg());
		}
	}

	@Override
	public void onRefreshBtnClicked(View view) {
		requestData();
	}

	public void onSuccess(RemoteBusiness business, Object context,
			int requestType, Object data) {
		dismissLoading();
		hideAllExceptionView();
		// If data is null, no view is changed after the exception views are hidden. Non-null data
		// is cast to DeviceCategoryResponseData, and any other type throws ClassCastException.
		if (data != null) {
			DeviceCategoryResponseData deviceCategoryResponseData = (DeviceCategoryResponseData) data;
			List<DeviceCategoryOutData> resultList = deviceCategoryResponseData.result;
			if (resultList == null || resultList.size() == 0) {
				showEmptyView();
			} else {
				// Existing rows are cleared before the new list is set and the view is notified.
				mDeviceCategoryAdapter.clear();
				mDeviceCategoryAdapter.setData(resultList);
				mDeviceCategoryAdapter.notifyDataSetChanged();
				try {
					// Move the footer into the list when the content fills the screen
					if (mCategoryBottomView == null
							|| mCategoryBottomView.getChildCount() != 0) {
						mFooterView = mLayoutInflater
								.inflate(
										R.layout.selvodor_activity_device_bootom_view,
										null, false);
						int categoryFooterHeight = mFooterView.getHeight();
						int listViewHeight = DeviceUtil
								.getTotalHeightOfListView(mListView);
						int actionBarHeight = getSupportActionBar().getHeight();
						int screenHeight = ScreenUtil
								.getScreenHeight(DeviceCategoryActivity.this);
						int statusHeight = DeviceUtil.getStatusBarHeight();
						// Runs only while the bottom container still holds a child, so once the
						// footer has moved (container empty) later refreshes do not add a second
						// list footer. Example: list 1500 + status 60 + action bar 150 + footer 0
						// = 1710 is at least a 1700 screen height, so the footer moves.
						if (listViewHeight + statusHeight + actionBarHeight
								+ categoryFooterHeight >= screenHeight) {
							mCategoryBottomView.removeAllViews();
							mListView.addFooterView(mFooterView);
						}
					}

				} catch (Exception e) {

				}
			}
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
			// Detaches this activity as listener before destroying the business object and
			// dropping the reference.
			mDeviceBusiness.setRemoteBusinessRequestListener(null);
			mDeviceBusiness.destroy();
			mDeviceBusiness = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The click is logged for every row, including the header.
		UTHelper.ctrlClicked(getPageName(), "AddDevice_Device_Button");
		// The list has a header view at position 0
		int thisPosition = position - 1;

		// The header tap gives -1 and is ignored; tapping the first category gives position 1,
		// which maps to adapter item 0.
		if (thisPosition >= 0) {
			DeviceCategoryOutData data = mDeviceCategoryAdapter
					.getItem(thisPosition);
			if (data != null) {
				Bundle bundle = new Bundle();
				// The category's type and name go to the next screen under the keys categoryType
				// and categoryName.
				bundle.putString("categoryType", data.categoryType);
				bundle.putString("categoryName", data.categoryName);
				ActivityJumpUtil.getInstance().switchPanel(
						DeviceCategoryActivity.this, DeviceTypeListActivity.class,
						bundle);
			}

		}

	}

	@Override
	public String getPageName() {
		// Page name used for the click tracking in onItemClick.
		return "Page_Selvodor_AddDevice";
	}
	

	
}
