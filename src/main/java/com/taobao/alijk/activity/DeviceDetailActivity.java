/*
 * Shows one device model's detail and starts the next step of adding the device, or of resetting
 * its Wi-Fi. The intent must carry deviceModel, or the activity finishes at once. Its wifiReset
 * flag switches the title and button text. requestData loads the detail through DeviceBusiness,
 * and onSuccess stores it in mDeviceDetailData and fills the logo, title, description image and
 * optional link text. A bind-button tap branches on linkType to one of three follow-up activities,
 * and an EventBus FinishRequestEvent with status 1 or 3 closes the screen.
 */
package com.taobao.alijk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.DeviceBusiness;
import com.taobao.selvodor.business.out.DeviceDetailResponseData;
import com.taobao.selvodor.event.FinishRequestEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.model.UserInfo;
import com.taobao.alijk.reslocator.Util;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.util.DeviceUtil;
import com.taobao.alijk.view.banner.ScreenUtil;
import com.taobao.alijk.view.widget.JKUrlImageView;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import de.greenrobot.event.EventBus;

import mtopsdk.mtop.domain.MtopResponse;

public class DeviceDetailActivity extends DdtBaseActivity implements
		IRemoteBusinessRequestListener, View.OnClickListener {

	private String mDeviceModel;
	private int mScreenWidth;
	private String DIABETES_PLUS_DEVICE = "03";

	private JKUrlImageView mDetailImageIv;
	private TextView mDetailTitleTv;
	private Button mDetailBindBtn;
	private TextView mDetailSubTv;
	private JKUrlImageView mDetailDescImageIv;
	private DeviceBusiness mDeviceBusiness;
	private DeviceDetailResponseData mDeviceDetailData;
	
	/**
	 * When true, the title and bind button use the selvodor_reset_wifi string, and the flag is
	 * passed on to the Wi-Fi setup screen.
	 */
	private boolean mIsReset = false;
	private String mMemberUserId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selvodor_activity_device_detail);
		Intent intent = this.getIntent();
		if (intent != null) {
			mDeviceModel = intent.getStringExtra("deviceModel");
			mIsReset = intent.getBooleanExtra("wifiReset", false);
			mMemberUserId = intent.getStringExtra("bundle_memberUserId");
		}
		// Without a model nothing is set up: no business object, views, listeners or EventBus
		// registration.
		if (mDeviceModel == null) {
			finish();
		} else {
			if(!mIsReset){
				initActionBar("添加设备");
			}else{
				initActionBar(getString(R.string.selvodor_reset_wifi));
			}
			
			mDeviceBusiness = new DeviceBusiness();
			mDeviceBusiness.setRemoteBusinessRequestListener(this);
			// The screen width is cached so onSuccess can size the description image to it.
			mScreenWidth = ScreenUtil
					.getScreenWidth(DeviceDetailActivity.this);

			initView();
			setupListener();
			requestData();
			EventBus.getDefault().register(this);
		}

	}

	public void initView() {
		mDetailImageIv = (JKUrlImageView) findViewById(R.id.device_detail_iv);
		mDetailTitleTv = (TextView) findViewById(R.id.device_detail_tv);
		mDetailBindBtn = (Button) findViewById(R.id.device_detail_bind_btn);
		mDetailSubTv = (TextView) findViewById(R.id.device_detail_sub_tv);
		mDetailDescImageIv = (JKUrlImageView) findViewById(R.id.device_desc_iv);
		
		if(mIsReset){
			mDetailBindBtn.setText(R.string.selvodor_reset_wifi);
		}

	}

	/**
	 * Only statuses 1 and 3 close this screen; other statuses and null events are ignored.
	 */
	public void onEventMainThread(FinishRequestEvent event) {
		if (event != null) {
			if (event.status == 1
					|| event.status == 3) {
				finish();
			}
		}
	}

	public void setupListener() {
		mDetailBindBtn.setOnClickListener(this);
		mDetailSubTv.setOnClickListener(this);
	}

	public void requestData() {
		showLoading();
		mDeviceBusiness.getDeviceDetail(mDeviceModel);
	}

	private void initActionBar(String deviceName) {
		showActionBar(deviceName);
	}

	@Override
	public void onRefreshBtnClicked(View view) {
		requestData();
	}

	public void onError(RemoteBusiness remoteBusiness, Object context,
			int requestType, MtopResponse mtopResponse) {
		dismissLoading();
		if (ErrorNetCheck(mtopResponse)) {
			showNetErrorView();
		} else {
			// handleSidError from the base class gets the first chance at non-network errors; the
			// server message is shown only if it returns false.
			if (!handleSidError(remoteBusiness, mtopResponse)) {
				showError(mtopResponse.getRetMsg());
			}
		}
	}

	public void onSuccess(RemoteBusiness business, Object context,
			int requestType, Object data) {
		dismissLoading();
		hideAllExceptionView();
		// Null data shows the empty view and leaves any earlier mDeviceDetailData in place.
		if (data == null) {
			showEmptyView();
		} else {
			mDeviceDetailData = (DeviceDetailResponseData) data;

			if (!TextUtils.isEmpty(mDeviceDetailData.deviceLogo)) {
				// 获取Logo
				mDetailImageIv.setImageUrl(mDeviceDetailData.deviceLogo);
			}

			// The sub text shows only when a linkUrl exists; its click opens that URL.
			if (!TextUtils.isEmpty(mDeviceDetailData.linkUrl)) {
				mDetailSubTv.setVisibility(View.VISIBLE);
			} else {
				mDetailSubTv.setVisibility(View.GONE);
			}

			mDetailTitleTv.setText(mDeviceDetailData.deviceName);

			// The description image fills the screen width with wrapped height, capped at 8 times
			// the width. For example, a 1080 px wide screen gives a maximum height of 8640 px.
			if (!TextUtils.isEmpty(mDeviceDetailData.deviceDescUrl)) {
				mDetailDescImageIv.setImageUrl(mDeviceDetailData.deviceDescUrl);
				ViewGroup.LayoutParams lp = mDetailDescImageIv
						.getLayoutParams();
				lp.width = mScreenWidth;
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				mDetailDescImageIv.setLayoutParams(lp);
				mDetailDescImageIv.setMaxWidth(mScreenWidth);
				mDetailDescImageIv.setMaxHeight(mScreenWidth * 8);
				mDetailDescImageIv.setImageUrl(mDeviceDetailData.deviceDescUrl);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The detail is requested again each time the activity resumes, not only after onCreate.
		requestData();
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
		// The listener is detached and the business object destroyed, and EventBus is unregistered
		// before super.onDestroy.
		if (mDeviceBusiness != null) {
			mDeviceBusiness.setRemoteBusinessRequestListener(null);
			mDeviceBusiness.destroy();
			mDeviceBusiness = null;
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();

	}

	@Override
	public void onClick(View view) {
		// Clicks do nothing until the detail has loaded. If the user is not logged in,
		// mLoginUtil.reLogin is called and the click goes no further.
		if (mDeviceDetailData != null) {
			if(!UserInfo.getInstance().isLogin()){
				mLoginUtil.reLogin();
				return;
			}
			if (view.getId() == R.id.device_detail_bind_btn) {
				UTHelper.ctrlClicked(getPageName(), "SmartHealth_AddDevice_Button", "deviceType="+DeviceUtil.getCategoryName(this, mDeviceDetailData.categoryType), "deviceName="+mDeviceDetailData.deviceName);
				// linkType 0 opens IcQcodeBindDeviceActivity with no extras. 1 opens
				// DeviceScanActivity with model, type and supply. 2 opens DeviceWifiSetUpActivity
				// with name, model, logo, type, category and the reset flag. Any other value does
				// nothing.
				if (mDeviceDetailData.linkType == 0) {
					ActivityJumpUtil.getInstance().switchPanel(
							DeviceDetailActivity.this,
							IcQcodeBindDeviceActivity.class);
				} else if (mDeviceDetailData.linkType == 1) {
					Bundle bundle = new Bundle();
					bundle.putString("deviceModel", mDeviceDetailData.deviceModel);
					bundle.putString("deviceType", mDeviceDetailData.deviceType);
					bundle.putString("deviceSupply", mDeviceDetailData.deviceSupply);
					ActivityJumpUtil.getInstance().switchPanel(
							DeviceDetailActivity.this, DeviceScanActivity.class,
							bundle);
				} else if (mDeviceDetailData.linkType == 2) {
					if (!UserInfo.getInstance().isLogin()) {
						mLoginUtil.reLogin();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("deviceName", mDeviceDetailData.deviceName);
						bundle.putString("deviceModel", mDeviceDetailData.deviceModel);
						bundle.putString("deviceImage", mDeviceDetailData.deviceLogo);
						bundle.putString("deviceType", mDeviceDetailData.deviceType);
						bundle.putString("categoryType", mDeviceDetailData.categoryType);
						bundle.putBoolean("wifiReset", mIsReset);
						ActivityJumpUtil.getInstance().switchPanel(
								DeviceDetailActivity.this,
								DeviceWifiSetUpActivity.class, bundle);
					}
				}
			} else if (view.getId() == R.id.device_detail_sub_tv) {
				// The tap is logged with the category name and device name before linkUrl is
				// opened.
				UTHelper.ctrlClicked(getPageName(), "SmartHealth_AddDevice_Buy_Button", "deviceType="+DeviceUtil.getCategoryName(this, mDeviceDetailData.categoryType), "deviceName="+mDeviceDetailData.deviceName);
				Util.openSelvodor(DeviceDetailActivity.this, mDeviceDetailData.linkUrl, false);
			}
		}

	}

	@Override
	public String getPageName() {
		// Page name used for the click tracking in onClick.
		return "Page_Selvodor_SmartHealth_AddDevice";
	}

}
