/*
 * Hosts the measurement screen for one device category. The intent's categoryType picks one of
 * three tab fragments, which is placed in fragment_container and kept as the IDeviceFragment
 * mFragment. A BTLoadingNativeHeaderView is bound to the web view. It reports view clicks,
 * Bluetooth data upload results and device-list requests back to this activity, which forwards
 * clicks and upload outcomes to mFragment. Through IDeviceContainer, bindDevice hands a chosen
 * device on to the header. The activity registers with EventBus for user-change events and posts a
 * DeviceChangeEvent after an upload that sent records.
 */
package com.taobao.alijk.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.taobao.atlas.framework.Atlas;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.text.TextUtils;
import android.view.View;

import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.base.BaseFragment;
import com.taobao.alijk.device.IDeviceFragment;
import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.event.DeviceUserChangeEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.fragment.BodyWeightTabFragment;
import com.taobao.alijk.fragment.DiabetesTabFragment;
import com.taobao.alijk.fragment.HypertensionTabFragment;
import com.taobao.alijk.help.PanelUiManager;
import com.taobao.alijk.imp.IDeviceContainer;
import com.taobao.alijk.uihelper.StatusBarHelper;
import com.taobao.alijk.util.BTDataUploader;
import com.taobao.alijk.util.DeviceUtil;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.view.BTLoadingNativeHeaderView;
import com.taobao.diandian.util.TaoLog;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;
import com.ut.mini.UTAnalytics;

import de.greenrobot.event.EventBus;

public class DeviceContainerActivity extends FragmentActivity implements View.OnClickListener, IDeviceContainer,BTDataUploader.BTDataUploadListener {

    private static final String TAG = "DeviceContainerActivity";

    /**
     * mDeviceType and mCategoryType come from the intent extras, and bindDevice may later
     * overwrite mDeviceType.
     */
    private String mDeviceType;
    private String mCategoryType;
    /**
     * mDeviceId, mMac and mModel are set from the intent or by bindDevice; they stay null until
     * then.
     */
    private String mDeviceId = null;
    private String mMac = null;
    private String mModel = null;

    private WVUCWebView mWVWebView;
    private BTLoadingNativeHeaderView mHeaderView;
    private IDeviceFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        StatusBarHelper.setTranslucentStatus(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selvodor_activity_device_container);

        if(getActionBar() != null){
            getActionBar().hide();
        }
        UTAnalytics.getInstance().getDefaultTracker().skipPage(this);
        // initView must run first so mHeaderView exists. getIntentParams must run before
        // createFragmentInstance because it sets mCategoryType.
        initView();
        Bundle params = getIntentParams();
        Fragment fragment = createFragmentInstance();
        // The fragment is null when the category is not "100", "101" or "103". That includes
        // having no extras at all, since mCategoryType then stays null. The activity logs, toasts
        // and finishes without registering with EventBus.
        if(fragment == null){
            TaoLog.Loge(TAG,"category type "+mCategoryType+" not support");
            MessageUtils.showToast("系统错误");
            finish();
        }else {

            // The fragment receives the whole intent extras bundle as its arguments.
            fragment.setArguments(params);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container, fragment);
            ft.commit();

            // Every fragment created here must implement IDeviceFragment, or this cast throws
            // ClassCastException.
            mFragment = (IDeviceFragment) fragment;
            // The header is bound only after the device and category types are resolved from the
            // intent.
            mHeaderView.bindWebVew(mWVWebView, mDeviceType, mCategoryType);
            mHeaderView.setOnDeviceTypeListListener(mDeviceTypeListListener);
            PanelUiManager.getInstance().onCreate();
            EventBus.getDefault().register(this);
        }
    }

    private Bundle getIntentParams() {
        Bundle intentParams = null;
        if (getIntent() == null || getIntent().getExtras() == null) {
            return null;
        }
        intentParams = getIntent().getExtras();
        // "100" is used only when the key is absent or mapped to null, not when it holds an empty
        // string.
        mCategoryType = intentParams.getString("categoryType", "100");
        mDeviceType = intentParams.getString("deviceType");
        if(TextUtils.isEmpty(mDeviceType)){
            // An empty deviceType falls back by category: "100" gives "06", "101" gives "07",
            // "103" gives "08", and anything else gives null.
            mDeviceType = getDefaultDeviceType(mCategoryType);
        }
        mDeviceId = intentParams.getString("deviceId");
        if(!TextUtils.isEmpty(mDeviceId)){
            // A non-empty deviceId is recorded as the last used device for this category.
            DeviceUtil.setLastUseDevice(mCategoryType,mDeviceId);
        }

        return intentParams;
    }

    private void initView() {
        mWVWebView = (WVUCWebView) findViewById(R.id.aljk_care_container_webview);
        mHeaderView = (BTLoadingNativeHeaderView) findViewById(R.id.aljk_care_btloading_header);
        mHeaderView.setOndeviceSelectListener(this);
        mHeaderView.setUploadedListenter(this);
    }

    private String getDefaultDeviceType(String categoryType) {
        if(TextUtils.isEmpty(categoryType)){
            return null;
        }
        String deviceType = null;
        if("100".equals(categoryType)){
            deviceType = "06";
        }else if("101".equals(categoryType)){
            deviceType = "07";
        }else if("103".equals(categoryType)){
            deviceType = "08";
        }
        return deviceType;
    }


    @Override
    protected void onPause() {
        super.onPause();
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
    }


    @Override
    public void onClick(View v) {
        // Every view click routed here, including those from the header, which registers this
        // activity as its select listener, is passed to the fragment.
        mFragment.onDeviceViewClick(v);
    }

    @Override
    public void onBackPressed() {
        // While the header is connecting, a confirm dialog blocks the exit unless the device type
        // is "03" and the diabetes flow is finished. For example, connecting with type "06" shows
        // the dialog, and connecting with "03" and finished exits at once. When not connecting,
        // the activity always finishes.
        if(mHeaderView.isConnecting()){
            if(!"03".equals(mDeviceType)){
                MessageUtils.showDialog(this,null,getString(R.string.back_blood_sugar_dialog_msg),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceContainerActivity.this.finish();
                    }
                },true);
                return;
            }else if(!mHeaderView.isDiabetesFinish()){
                MessageUtils.showDialog(this,null,getString(R.string.back_blood_sugar_dialog_msg),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceContainerActivity.this.finish();
                    }
                },true);
                return;
            }
        }

        finish();
    }

    /**
     * EventBus calls this on the main thread. It updates the belonging users of the header's bound
     * device info and does nothing when no device is bound.
     */
    public void onEventMainThread(DeviceUserChangeEvent deviceUserChangeEvent){
        if (mHeaderView != null && mHeaderView.getBoundDeviceInfo() != null) {
            mHeaderView.getBoundDeviceInfo().changeBelongUsers(deviceUserChangeEvent.mDeviceId, deviceUserChangeEvent.mBelongUsers);
        }

    }

    /**
     * for bluetooth data upload callback
     * **/
    @Override
    public void onSuccess(int count) {
        mFragment.onDataUploadSuccess(count);//紧接着上传后的下一步操作
        // The change event, with code 2 and the current id, type and category, is posted only when
        // at least one record was uploaded. A count of 0 still reaches the fragment.
        if(count > 0) {
            EventBus.getDefault().post(new DeviceChangeEvent(2,mDeviceId,mDeviceType,mCategoryType));
        }
    }

    @Override
    public void onFailed(String msg) {
        mFragment.onDataUploadFailed();//紧接着上传后的下一步操作
    }


    /**
     *IDeviceContainer interface implements
     * **/
    @Override
    public void bindDevice(String deviceId, String model, String mac, String deviceType) {
        // deviceId, model and mac must all be non-empty, while deviceType is taken as given, even
        // if null. On failure the call only logs and no field changes.
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(model) && !TextUtils.isEmpty(mac)) {
            mDeviceId = deviceId;
            mModel = model;
            mMac = mac;
            mDeviceType = deviceType;
            mHeaderView.bindDevice(mDeviceId,mModel,mMac,mDeviceType);
        } else {
            TaoLog.Loge(TAG, "bindDevice:error:" + deviceId + " " + model + " " + mac);
        }
    }

    @Override
    public void startConnect() {

    }

    @Override
    public void hidDeviceBar() {

    }

    @Override
    public void showDeviceBar() {

    }

    @Override
    public SmartDeviceInfo getCurrentDevice() {
        // Returns null once onDestroy has cleared the header.
        return mHeaderView == null ? null : mHeaderView.getCurrentDevice();
    }


    @Override
    protected void onDestroy() {
        // The header is destroyed and nulled before super.onDestroy, so getCurrentDevice returns
        // null afterwards.
        if (mHeaderView != null) {
            mHeaderView.destroy();
            mHeaderView = null;
        }
        super.onDestroy();
        // Pairs with the PanelUiManager.onCreate call made when the fragment was set up.
        PanelUiManager.getInstance().onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Given to the header as its device-list listener. Whichever button was pressed, it opens
     * DeviceTypeListActivity for the current category, started from the application context.
     */
    DialogInterface.OnClickListener mDeviceTypeListListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Bundle bundle = new Bundle();
            bundle.putString("categoryType", mCategoryType);
            ActivityJumpUtil.getInstance().switchPanel(GlobalConfig.getApplication().getApplicationContext(),DeviceTypeListActivity.class,bundle);
        }
    };


    /**
     * Maps mCategoryType to its tab fragment: "100" to DiabetesTabFragment, "101" to
     * HypertensionTabFragment and "103" to BodyWeightTabFragment. Any other value, including null,
     * returns null.
     */
    private BaseFragment createFragmentInstance() {
        if("100".equals(mCategoryType)){
            return new DiabetesTabFragment();
        }else if("101".equals(mCategoryType)){
            return new HypertensionTabFragment();
        }else if("103".equals(mCategoryType)){
            return new BodyWeightTabFragment();
        }else{
            return null;
        }

    }

    /**
     * Loads className through the named Atlas bundle's class loader and creates it with its
     * no-argument constructor. Each of the three reflective failures is rethrown as
     * Fragment.InstantiationException with the cause attached.
     */
    private BaseFragment newFragment(String bundleName, String className) {

        try {
            Class<?> cls = Atlas.getInstance().getBundleClassLoader(bundleName).loadClass(className);
            return (BaseFragment) cls.newInstance();
        } catch (ClassNotFoundException e) {
            throw new Fragment.InstantiationException("Unable to instantiate fragment " + className
                    + ": make sure class name exists, is public, and has an"
                    + " empty constructor that is public. If the fragment is in a bundle, makes sure the bundle is installed", e);
        } catch (InstantiationException e) {
            throw new Fragment.InstantiationException("Unable to instantiate fragment " + className
                    + ": make sure class name exists, is public, and has an"
                    + " empty constructor that is public. If the fragment is in a bundle, makes sure the bundle is installed", e);
        } catch (IllegalAccessException e) {
            throw new Fragment.InstantiationException("Unable to instantiate fragment " + className
                    + ": make sure class name exists, is public, and has an"
                    + " empty constructor that is public. If the fragment is in a bundle, makes sure the bundle is installed", e);
        }
    }

}
