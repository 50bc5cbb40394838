/*
 * Hosts a thermometer screen for either a child or a pregnant user, chosen by the type extra, and
 * passes the device and member details to the chosen fragment as arguments. Back navigation asks
 * for confirmation while the fragment reports a connection in progress, otherwise it closes. On
 * back press it also posts a FamilyInfoEvent when the fragment reports a changed temperature.
 * PanelUiManager is notified in onCreate and onDestroy so its lifetime follows this activity.
 */
package com.taobao.selvodor.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.taobao.selvodor.eventBus.FamilyInfoEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.fragment.BaseThermometerFragment;
import com.taobao.alijk.fragment.ChildThermometerFragment;
import com.taobao.alijk.fragment.PregnentThermometerFragment;
import com.taobao.alijk.help.PanelUiManager;
import com.taobao.alijk.uihelper.StatusBarHelper;
import com.taobao.selvodor.util.DeviceUtil;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.diandian.util.TaoLog;

import de.greenrobot.event.EventBus;

public class ThemometerBoardActivity extends FragmentActivity {

	private static final String TAG = "ThemometerBoardActivity";
	
	
	private String mDeviceId = null;
	/**
	 * These defaults apply only when the intent has no extras; any extras bundle overwrites every
	 * field, and a missing key becomes null.
	 */
	private String mMac = "00:EA:F1:00:A2:35";
	private String mModel = "HAIERMEDICAL_HEALTH_THERMOMETER_ST_800A";
	private String mName = "Haier ST-800A";
	private String mUrl;
	private Bundle mBundle;
	
	private String mMemberId = null;
	/**
	 * Without extras the type stays "04", so the child thermometer fragment is shown.
	 */
	private String mType = "04";
	private String mCategoryType;
	private int mContainerId;
	
	private BaseThermometerFragment mFragmet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The translucent status bar is requested before super.onCreate and before the content
		// view is set.
		StatusBarHelper.setTranslucentStatus(this);
		super.onCreate(savedInstanceState);
		PanelUiManager.getInstance().onCreate();
		setContentView(R.layout.selvodor_care_activity_mainboard);
		init();
	}

	protected boolean isUTEnabled() {
		return false;
	}

	private void init() {
		initData();
		initView();
	}

	private void initData() {
		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			mDeviceId = mBundle.getString("deviceId");
			mMac = mBundle.getString("mac");
			mModel = mBundle.getString("model");
			mName = mBundle.getString("name");
			mType = mBundle.getString("type");
			mMemberId = mBundle.getString("bundle_memberUserId");
			mDeviceId = mBundle.getString("deviceId");
			mCategoryType = mBundle.getString("categoryType");
			// The last used device is recorded per type only when a device id was passed.
			if(!TextUtils.isEmpty(mDeviceId)){
				DeviceUtil.setLastUseDevice(mType, mDeviceId);
			}
		}
		TaoLog.Logi(TAG, "mType = " + mType);
	}

	private void initView() {
		mContainerId = R.id.aljk_care_main_content;
		setContent();
	}

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Whether the screen closes now or after the dialog, the event is still posted: code 9 when
     * the child temperature changed, else 10 when the pregnant one did, and the child case wins
     * when both are set.
     */
    @Override
	public void onBackPressed() {
		TaoLog.Logd(TAG, "back key pressed");
		if(mFragmet != null && mFragmet.isConnecting()){
			showLeaveHintDialog();
		}else{
			finish();
		}
		if(mFragmet != null && mFragmet.mChildTempChanged){
			EventBus.getDefault().post(new FamilyInfoEvent("",9));
		}else if(mFragmet != null && mFragmet.mPregnantTempChanged){
			EventBus.getDefault().post(new FamilyInfoEvent("",10));
		}
	}
	
	@Override
	protected void onDestroy() {
		PanelUiManager.getInstance().onDestroy();
		super.onDestroy();
	}
	
	  /**
	   * Applies the same leave rule as onBackPressed to the back key but posts no event; returns
	   * true to mark the back key as handled and false for any other key.
	   */
	  public boolean onPanelKeyDown(int keyCode, KeyEvent event) {
		boolean ret =  false;
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if(mFragmet != null && mFragmet.isConnecting()){
					showLeaveHintDialog();
				}else{
					finish();
			}
			 ret = true;
		 }
		 return ret;
	 }

	/**
	 * Confirming the dialog finishes the activity; otherwise the screen stays open.
	 */
	private void showLeaveHintDialog() {
		MessageUtils.showDialog(this, "", getString(R.string.selvodor_thermometer_leave_hint), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}, R.string.selvodor_thermometer_leave_text, true);
	}
	
	/**
	 * Type "04" picks the child fragment and "05" the pregnant one, ignoring case; an empty, null
	 * or other type leaves no fragment and shows an error toast.
	 */
	private void setContent(){
		if(!TextUtils.isEmpty(mType)){
			if(mType.equalsIgnoreCase("04")){
				mFragmet = new ChildThermometerFragment();
			}else if(mType.equalsIgnoreCase("05")){
				mFragmet = new PregnentThermometerFragment();
			}else{
				TaoLog.Loge(TAG, "Invalid type: " + mType);
			}
		}
		
		if(mFragmet != null){
			Bundle bundle = new Bundle();
			bundle.putString("model", mModel);
			bundle.putString("mac", mMac);
			bundle.putString("name", mName);
			bundle.putString("type", mType);
			bundle.putString("deviceId", mDeviceId);
			bundle.putString("memberUserId", mMemberId);
			bundle.putString("categoryType", mCategoryType);
			mFragmet.setArguments(bundle);
			switchFragmet(mFragmet);
		}else{
			TaoLog.Loge(TAG, "Invalid type: " + mType);
			MessageUtils.showToast("Invalid argument, device type.");
		}
	}
	
	/**
	 * 真正执行switch的方法
	 *
	 * @param newFragment
	 */
	private void switchFragmet(Fragment newFragment) {
		// When the container already holds a thermometer fragment, for example one restored after
		// recreation, that instance is adopted and the new one is dropped, so no second fragment
		// is stacked. commitAllowingStateLoss lets the add go through even after state has been
		// saved.
		Fragment existing = getSupportFragmentManager().findFragmentById(mContainerId);
		if (existing instanceof BaseThermometerFragment) {
			mFragmet = (BaseThermometerFragment) existing;
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (newFragment != null) {
			ft.add(mContainerId, newFragment);
		}
		ft.commitAllowingStateLoss();
	}
}
