/*
 * Provisions a smart device onto the Wi-Fi network named in the intent, registers it with the
 * server, and shows progress followed by a success dialog or a failure panel. onCreate reads the
 * network and device details, fills the config params, starts a once-per-second progress ticker on
 * progressHandle and calls startConnect. Once the device joins the network, the server is asked to
 * scan it by model and MAC. A device with no server id is registered and bound through
 * DeviceManagerUtil and then bound on the server; a device that already has an id only gets its
 * Wi-Fi name updated. A server success with action type 8 or 9 leads to matchWifiSuccess, and the
 * failure paths, including the 60-second timeout, go through matchWifiError.
 */
package com.taobao.alijk.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.alink.business.devicecenter.DeviceCenterBiz;
import com.aliyun.alink.business.devicecenter.base.DCErrorCode;
import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCAliMode;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.DCType;
import com.aliyun.alink.business.devicecenter.deviceconfig.model.configparams.DCAlibabaConfigParams;
import com.aliyun.alink.utils.ALog;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.DeviceBusiness;
import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.event.FinishRequestEvent;
import com.taobao.selvodor.event.WifiResetEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.reslocator.Util;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.view.widget.JKUrlImageView;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

import smurfs.alink.aliyun.com.smurfsdemo.device.DeviceManagerUtil;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IRegisterAndBindListener;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IUnBindDeviceListener;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.model.BLEDeviceModel;

/**
 * Receives server replies through IRemoteBusinessRequestListener and the retry button's clicks
 * through View.OnClickListener.
 */
public class DeviceWifiConnectActivity extends DdtBaseActivity implements IRemoteBusinessRequestListener, View.OnClickListener {

    private static final String TAG = "DeviceWifiConnectActivity";

    /**
     * Shown on screen, and used in the failure title and in the retry bundle.
     */
    private String mDeviceName;

    // 设备UUID
    private String mDeviceId;

    // Device id returned by the scan for an already registered device
    private String mScannedDeviceId;

    /**
     * Serial number filled from the config success map and sent in the BLEDeviceModel used for
     * scan and bind.
     */
    private String mDeviceSn;

    private String mMacAddress;

    /**
     * Starts as the intent's model and is also put into the config params; a "model" key in the
     * config success map replaces it.
     */
    private String mDeviceModel;
    private String mDeviceImage;

    /**
     * Passed on to the retry page, the follow-up page URL and the DeviceChangeEvent.
     */
    private String mDeviceCategoryType;

    private String mDeviceType;
    private String mSsIdName;
    private String mSsIdPassword;

    private DeviceManagerUtil mDeviceManagerInstance;

    private DeviceCenterBiz mDeviceInstance;

    // wifi配网的参数
    private DCAlibabaConfigParams mAlibabaConfigParams;

    private JKUrlImageView mDeviceImageIv;

    private TextView mWifiNameTv;
    private TextView mDeviceNameTv;

    private TextView mWifiNoPossibleTv;
    private TextView mProgressbarDescTv;
    private TextView mWifiFailTitleTv;

    private ProgressBar mProgressbar;

    private View mWifiConnectIng;
    private View mWifiConnectFail;
    private View mWifiPossibleView;

    private Button matchRetryButton;

    private DeviceBusiness mDeviceBusiness;

    private ProgressCount mProgressCount;

    // 已计时秒数
    private int countSeconds;

    private boolean mMathSuccess = false;

    private boolean mIsError = false;

    /**
     * Read from the "wifiReset" extra. When true, the success text changes and a WifiResetEvent is
     * posted.
     */
    private boolean mIsReset = false;

    /**
     * The handler only runs the ProgressCount runnable. handleMessage adds nothing, and
     * removeCallbacksAndMessages(null) on it stops the ticker.
     */
    final Handler progressHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selvodor_activity_wifi_connect_device);

        ALog.setIsSupportTlog(true);

        Intent intent = getIntent();
        if (intent != null) {
            mSsIdName = intent.getStringExtra("SSID_NAME");
            mSsIdPassword = intent.getStringExtra("SSID_PASSWORD");
            mDeviceName = intent.getStringExtra("deviceName");
            mDeviceModel = intent.getStringExtra("deviceModel");
            mDeviceImage = intent.getStringExtra("deviceImage");
            mDeviceType = intent.getStringExtra("deviceType");
            mDeviceCategoryType = intent.getStringExtra("categoryType");
            mIsReset = intent.getBooleanExtra("wifiReset", false);
        }

        // Without an SSID there is nothing to configure, so the page closes before any SDK or
        // server object is created.
        if (TextUtils.isEmpty(mSsIdName)) {
            finish();
        } else {
            mDeviceManagerInstance = DeviceManagerUtil.getInstance();
            mDeviceInstance = DeviceCenterBiz.getInstance();

            mAlibabaConfigParams = new DCAlibabaConfigParams();

            mDeviceBusiness = new DeviceBusiness();
            mDeviceBusiness.setRemoteBusinessRequestListener(this);

            initActionBar();
            initView();
            setupListener();
            setupData();

            // Must run after the intent is read, because the params take mDeviceModel as it stands
            // here.
            setAliBaBaConfigParams(mSsIdName, mSsIdPassword);

            mProgressCount = new ProgressCount();
            // post runs the first tick right away, so countSeconds becomes 1 and the bar shows 1
            // before any delay.
            progressHandle.post(mProgressCount);

            startConnect();
        }
    }

    /**
     * Resets the error and success flags, shows the in-progress panel and starts broadcast-mode
     * configuration. The outcome arrives only through the callback below.
     */
    public void startConnect() {

        mIsError = false;
        mWifiPossibleView.setVisibility(View.VISIBLE);

        mWifiConnectIng.setVisibility(View.VISIBLE);
        mWifiConnectFail.setVisibility(View.GONE);

        mMathSuccess = false;

        mDeviceInstance.startDeviceConfig(this, mAlibabaConfigParams, new IConfigCallback() {
            @Override
            public void onSuccess(Map map) {

                // 连接成功了
                mMathSuccess = true;

                progressHandle.removeCallbacksAndMessages(null);
                // Holds the bar at 90 while the server steps run; only matchWifiSuccess moves it
                // to 100.
                setProgressValue(90);

                // Keys absent from the map leave the previous field values: the model from the
                // intent, the others null on the first attempt.
                if (map != null) {
                    if (map.containsKey("sn")) {
                        mDeviceSn = (String) map.get("sn");
                    }

                    if (map.containsKey("mac")) {
                        mMacAddress = (String) map.get("mac");
                    }

                    if (map.containsKey("model")) {
                        mDeviceModel = (String) map.get("model");
                    }
                }

                // onSuccess continues only when the request context of the scan reply is a
                // BLEDeviceModel, so this object must be the third argument.
                final BLEDeviceModel bleDeviceModel = new BLEDeviceModel();
                bleDeviceModel.mac = mMacAddress;
                bleDeviceModel.model = mDeviceModel;
                bleDeviceModel.sn = mDeviceSn;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mDeviceBusiness.getDeviceScan(mDeviceModel, mMacAddress, bleDeviceModel);
                    }
                });

            }

            @Override
            public void onFailure(DCErrorCode errorCode) {
                // Passing null hides the detail text, so only the failure title and panel are
                // shown.
                matchWifiError(null);
            }
        });
    }

    public void initView() {

        mProgressbarDescTv = (TextView) findViewById(R.id.progressbar_desc_tv);

        mDeviceNameTv = (TextView) findViewById(R.id.device_name_tv);
        mWifiNameTv = (TextView) findViewById(R.id.wifi_name_tv);

        mProgressbar = (ProgressBar) findViewById(R.id.progressbar);

        mWifiConnectIng = findViewById(R.id.wifi_connect_ing);
        mWifiConnectFail = findViewById(R.id.wifi_connect_fail);

        matchRetryButton = (Button) findViewById(R.id.match_retry);
        mWifiFailTitleTv = (TextView) findViewById(R.id.wifi_fail_title);

        mWifiPossibleView = findViewById(R.id.possible_fail_view);
        mWifiNoPossibleTv = (TextView) findViewById(R.id.no_possible_fail_tv);

        mDeviceImageIv = (JKUrlImageView) findViewById(R.id.device_detail_iv);
    }

    @Override
    public String getPageName() {
        return "Page_Selvodor_DeviceWifiConnectActivity";
    }

    /**
     * The description string is formatted with the SSID. An empty SSID never gets here, because
     * onCreate finishes first.
     */
    public void setupData() {
        mDeviceNameTv.setText(mDeviceName);

        if (!TextUtils.isEmpty(mDeviceImage)) {
            mDeviceImageIv.setImageUrl(mDeviceImage);
        }

        if (!TextUtils.isEmpty(mSsIdName)) {
            mWifiNameTv.setText(mSsIdName);
            String value = String.format(getString(R.string.selvodor_wifi_link_ing), mSsIdName);
            mProgressbarDescTv.setText(value);
        }
    }

    public void setupListener() {
        matchRetryButton.setOnClickListener(this);
    }

    private void initActionBar() {
        showActionBar(R.string.selvodor_wifi_link);
    }

    /**
     * 构造wifi配网的参数
     */
    private void setAliBaBaConfigParams(String ssId, String ssIdPassword) {

        mAlibabaConfigParams.ssid = ssId;
        // A null or empty password becomes "", so the params never carry null, for example on an
        // open network.
        if (TextUtils.isEmpty(ssIdPassword)) {
            mAlibabaConfigParams.password = "";
        } else {
            mAlibabaConfigParams.password = ssIdPassword;
        }

        mAlibabaConfigParams.type = DCType.Alibaba;
        mAlibabaConfigParams.aliMode = DCAliMode.Broadcast;
        mAlibabaConfigParams.aliVersion = 1;
        // Comes from the intent, so it may be null if the caller did not pass "deviceModel".
        mAlibabaConfigParams.model = mDeviceModel;

    }

    @Override
    public void onClick(View v) {
        // Retry does not call startConnect again. It posts FinishRequestEvent(2), opens
        // DeviceDetailActivity with the device's name, model, image and category, and closes this
        // page.
        if (v.getId() == R.id.match_retry) {

            Bundle bundle = new Bundle();
            bundle.putString("deviceName", mDeviceName);
            bundle.putString("deviceModel", mDeviceModel);
            bundle.putString("deviceImage", mDeviceImage);
            bundle.putString("categoryType", mDeviceCategoryType);

            EventBus.getDefault().post(new FinishRequestEvent(2));

            ActivityJumpUtil.getInstance().switchPanel(this, DeviceDetailActivity.class, bundle);
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {

        // After a failure the page closes directly. Otherwise the user must confirm, and
        // confirming also stops the running configuration.
        if (mIsError) {
            finish();
        } else {
            Dialog dialog = MessageUtils.createDialog(this, null, "离开本页面会终止设备连接，确认离开吗？", R.string.selvodor_wifi_device_quit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    stopWifiScan();
                    finish();
                }
            }, R.string.selvodor_wifi_device_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // The listener is cleared before destroy(), so any reply still pending is not delivered to
        // this finished activity.
        if (mDeviceBusiness != null) {
            mDeviceBusiness.setRemoteBusinessRequestListener(null);
            mDeviceBusiness.destroy();
            mDeviceBusiness = null;
        }

        // Stops the ticker so no further tick touches the views after destroy.
        progressHandle.removeCallbacksAndMessages(null);
        stopWifiScan();

        super.onDestroy();
    }

    /**
     * Safe to call repeatedly and from every exit path. The null check covers the early finish in
     * onCreate, where mDeviceInstance is never set.
     */
    private void stopWifiScan() {
        if (mDeviceInstance != null) {
            mDeviceInstance.stopDeviceConfig();
        }
    }

    /**
     * Registers and binds the device through DeviceManagerUtil with a fixed tag. Each failure
     * callback ends in matchWifiError, and success continues with the server bind.
     */
    public void doBind(final BLEDeviceModel bleDeviceModel) {
        mDeviceManagerInstance.registerAndBindDevice("tag_ali_health", bleDeviceModel, new IRegisterAndBindListener() {
            @Override
            public void onBindSuccess(String uuid) {
                // 绑定成功
                mDeviceId = uuid;
                TaoLog.Logi(TAG, "onBindSuccess deviceId = " + mDeviceId);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The server reply for this call is expected as action type 8 or 9 in
                        // onSuccess, which completes the flow.
                        mDeviceBusiness.bindWifiDevice(bleDeviceModel.model, uuid, bleDeviceModel.mac, mSsIdName);

                    }
                });

            }

            @Override
            public void onDevExistMgr(String mgrName, String extraInfo) {
                TaoLog.Logi(TAG, "onDevExistMgr s=" + mgrName + ",s1=" + extraInfo);
                // The possible-causes view is hidden so that only the specific "already bound"
                // message is shown.
                mWifiPossibleView.setVisibility(View.GONE);
                matchWifiError("设备已被绑定");
            }

            @Override
            public void onBindFail(String code, String desc) {
                TaoLog.Logi(TAG, "onBindFail s=" + code + ",s1=" + desc);
                matchWifiError("设备绑定失败");
            }

            @Override
            public void registerSuccess(String s) {
                // Only logged; the flow continues through the bind callbacks.
                TaoLog.Logi(TAG, "registerSuccess=s" + s);
            }

            @Override
            public void registerFail(String s) {
                TaoLog.Logi(TAG, "registerFail=s" + s);

                matchWifiError("设备绑定失败");
            }
        });
    }

    /**
     * An empty id returns at once, so failures before any bind or scan result unbind nothing. The
     * outcome is only logged.
     */
    public void unBind(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        DeviceManagerUtil.getInstance().unBindDevice(deviceId, new IUnBindDeviceListener() {
            @Override
            public void onUnBindSuccess() {
                TaoLog.Logi(TAG, "onUnBindSuccess deviceId = " + deviceId);
            }

            @Override
            public void onUnBindFail(String code, String desc) {
                TaoLog.Logi(TAG, "onUnBindFail deviceId = " + deviceId);
            }
        });
    }

    // 网络请求
    @Override
    public void onError(RemoteBusiness business, Object reqContext, int requestType, MtopResponse response) {

        dismissLoading();

        //处理sid失效情况
        if (handleSidError(business, response)) {
            //ignored.
        } else {
            mWifiPossibleView.setVisibility(View.GONE);
            matchWifiError(response.getRetMsg());
        }
    }

    @Override
    public void onSuccess(RemoteBusiness business, Object reqContext, int actionType, Object data) {

        dismissLoading();

        // A null payload is ignored for every action type, so the page stays in its current state.
        if (data != null) {
            // Type 4 is read as the scan result. The payload is a SmartDeviceInfo, and the request
            // context carries the BLEDeviceModel built in startConnect.
            if (actionType == 4) {
                SmartDeviceInfo deviceScanResponseData = (SmartDeviceInfo) data;

                final BLEDeviceModel bleDeviceModel;

                if (reqContext instanceof BLEDeviceModel) {
                    bleDeviceModel = (BLEDeviceModel) reqContext;
                } else {
                    bleDeviceModel = null;
                }

                if (null != bleDeviceModel) {
                    // An empty deviceId means the device is not yet known to the server, so a full
                    // register and bind is needed. Otherwise only the Wi-Fi name is updated, and
                    // that id is kept for later use.
                    if (TextUtils.isEmpty(deviceScanResponseData.deviceId)) {
                        doBind(bleDeviceModel);
                    } else {

                        mScannedDeviceId = deviceScanResponseData.deviceId;
                        mDeviceBusiness.updateWifiName(deviceScanResponseData.deviceId, mSsIdName);
                    }
                }
            } else if (actionType == 8 || actionType == 9) {
                // On the update-name path no bind ran, so mDeviceId is empty. Taking the scanned
                // id lets the success events carry it: a scan returning an id leads to the update,
                // the reply comes back as 8 or 9, and mDeviceId equals mScannedDeviceId.
                if (TextUtils.isEmpty(mDeviceId)) {
                    mDeviceId = mScannedDeviceId;
                }
                matchWifiSuccess();
            }
        }
    }

    /**
     * Each tick adds one second and sets the bar to floor(seconds × 1.5). For example, second 1
     * gives 1, second 10 gives 15, and second 59 gives 88. At second 60 without success it reports
     * failure and stops reposting.
     */
    class ProgressCount implements Runnable {
        @Override
        public void run() {
            countSeconds++;

            // A tick that finds success already set does nothing and does not repost itself, so
            // the ticker ends.
            if (countSeconds >= 60 && !mMathSuccess) {

                matchWifiError("设备配网失败");

            } else if (!mMathSuccess) {
                int progress = (int) Math.floor(countSeconds * 1.5);

                TaoLog.Logi(TAG, "progress = " + progress);

                setProgressValue(progress);

                progressHandle.postDelayed(mProgressCount, 1000);
            }
        }
    }

    /**
     * Sets mIsError so the back key leaves without asking, unbinds any uuid already bound, stops
     * configuration, and swaps the in-progress panel for the failure panel.
     */
    public void matchWifiError(String msg) {

        mIsError = true;
        unBind(mDeviceId);
        stopWifiScan();

        // A null or empty message hides the detail line; otherwise it shows the given text.
        if (TextUtils.isEmpty(msg)) {
            mWifiNoPossibleTv.setVisibility(View.GONE);
        } else {
            mWifiNoPossibleTv.setText(msg);
            mWifiNoPossibleTv.setVisibility(View.VISIBLE);
        }

        mWifiFailTitleTv.setText(mDeviceName + "添加失败");

        mWifiConnectIng.setVisibility(View.GONE);
        mWifiConnectFail.setVisibility(View.VISIBLE);
    }

    /**
     * Stops configuration, fills the bar, and shows a success dialog whose text depends on
     * mIsReset. Confirming the dialog opens the follow-up page, posts the events and closes this
     * page.
     */
    public void matchWifiSuccess() {
        stopWifiScan();

        setProgressValue(100);
        String tip = String.format(getString(R.string.selvodor_wifi_link_success), mSsIdName);
        mProgressbarDescTv.setText(tip);


        String tips;
        if (mIsReset) {
            tips = getString(R.string.selvodor_wifi_reset_success);
        } else {
            tips = getString(R.string.selvodor_wifi_link_add_success);
        }

        MessageUtils.showDialog(this, tips, getString(R.string.selvodor_wifi_upload), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                // The category type is appended unencoded as the only query parameter. A null
                // value becomes the text "null".
                String pageName = "selvodor://page.selvodor/diabetesManage?categoryType=" + mDeviceCategoryType;
                Util.openSelvodor(DeviceWifiConnectActivity.this, pageName, false);

                if (mIsReset) {
                    EventBus.getDefault().post(new WifiResetEvent(mDeviceId, mSsIdName));
                }

                // FinishRequestEvent(1) is posted here, while the retry path posts
                // FinishRequestEvent(2).
                EventBus.getDefault().post(new FinishRequestEvent(1));
                EventBus.getDefault().post(new DeviceChangeEvent(65298, mDeviceId, mDeviceType, mDeviceCategoryType));
                finish();
            }
        }, R.string.selvodor_scan_device_know, false);
    }

    /**
     * Progress values used here are 0–88 from the ticker, then 90 on config success and 100 on
     * final success.
     */
    public void setProgressValue(final int progress) {
        mProgressbar.setProgress(progress);
    }
}
