/*
 * Scans a QR code and binds the smart device it resolves to. If the user is not logged in,
 * onCreate starts a relogin and the scanner opens from onLoginSuccess; otherwise the scanner opens
 * right away. A new intent carrying the "url" extra is taken as the scan result and sent to
 * DeviceBusiness to be resolved. onSuccess then binds the resolved device through
 * DeviceBindManager, posts the change on EventBus and opens the device's main board. mFirstResume
 * and mNoScanResult together close the page when it returns to the foreground with no login or no
 * result, and every error goes through one dialog whose button closes the page.
 */
package com.taobao.alijk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.DeviceBusiness;
import com.taobao.selvodor.business.out.DeviceBindResponseData;
import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.event.FinishRequestEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.listener.DeviceBindListener;
import com.taobao.alijk.manager.DeviceBindManager;
import com.taobao.alijk.model.UserInfo;
import com.taobao.alijk.qcode.ParserHelper;
import com.taobao.alijk.util.DeviceUtil;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.login.LoginUtil;

import de.greenrobot.event.EventBus;

import mtopsdk.mtop.domain.MtopResponse;

import smurfs.alink.aliyun.com.smurfsdemo.device.DeviceManagerUtil;

/**
 * IntelligentCare codescan activity.
 */
public class IcQcodeBindDeviceActivity extends DdtBaseActivity implements IRemoteBusinessRequestListener {
    /**
     * Extra key read in onNewIntent; its value is the scanned text handed to resolveDevice.
     */
    public static final String BUNDLE_URL = "url";
    private DeviceBusiness mDeviceBusiness;
    private DeviceManagerUtil mDeviceManagerInstance;
    private String mDeviceId;
    /**
     * Built on the first showErrorDialog call and reused by every later one.
     */
    private AlertDialog mBindFailDialog;
    private LoginUtil mLoginUtil;
    /**
     * 扫码后回调时，mNoScanResult 用来检测扫码结果，如果没有结果，则页面finish
     */
    private boolean mNoScanResult = true;

    /**
     * Looked up after the login or scanner call in onCreate; onSuccess and onError hide it.
     */
    private TextView mLoadingTextView;
    /**
     * 用来标记第一次进入页面
     */
    private boolean mFirstResume = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alijjk_ic_qcode_bind_device_layout);
        showActionBar(getString(R.string.selvodor_ic_qcode_bind_title));
        setOptionMenuEnabled(null, false);
        mDeviceManagerInstance = DeviceManagerUtil.getInstance();
        mLoginUtil = new LoginUtil(new LoginHandleMessage());
        mDeviceBusiness = new DeviceBusiness();
        // Registering this activity routes resolveDevice results to onSuccess and onError below.
        mDeviceBusiness.setRemoteBusinessRequestListener(this);
        if (!UserInfo.getInstance().isLogin()) {
            // The scanner is not opened here; LoginHandleMessage calls onLoginSuccess, which opens
            // it once login completes.
            mLoginUtil.reLogin();
        } else {
            jumptoHuoyanActivity();
        }
        mLoadingTextView = (TextView) findViewById(R.id.dm_scan_load_text);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onCreate before any scan, so it is skipped to keep the page
        // open while the scanner starts. On any later resume, for example coming back from the
        // scanner or the login page, the page closes if the user is still logged out or no result
        // arrived.
        if (!mFirstResume) {
            if (!UserInfo.getInstance().isLogin() || (mNoScanResult)) {
                finish();
            }
        }
        mFirstResume = false;
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        TaoLog.Logd(TAG, "onNewIntnet: " + intent);
        // Any intent with extras counts as a result, even with an empty url, so mNoScanResult is
        // cleared in both branches and onResume keeps the page open while loading or the dialog
        // shows.
        if (intent != null && intent.getExtras() != null) {
            String resultString = intent.getExtras().getString(BUNDLE_URL);
            if (!TextUtils.isEmpty(resultString)) {
                showLoading();
                // The reply comes back asynchronously to onSuccess or onError with what equal to
                // TYPE_API_QCODE_RESOLVE_URL.
                mDeviceBusiness.resolveDevice(resultString);
            } else {
                showErrorDialog(getApplication().getResources().getString(R.string.selvodor_ic_scan_qcode_error));
            }
            mNoScanResult = false;
        }
    }

    @Override
    public void onDestroy() {
        if (mDeviceBusiness != null) {
            // The listener is detached and the field nulled, so this activity stops receiving
            // results after destroy.
            mDeviceBusiness.destroy();
            mDeviceBusiness.setRemoteBusinessRequestListener(null);
            mDeviceBusiness = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int what, Object result) {
        mLoadingTextView.setVisibility(View.GONE);
        if (result != null) {
            // Only TYPE_API_QCODE_RESOLVE_URL requests are handled as a SmartDeviceInfo; other
            // results are ignored.
            if (what == DeviceBusiness.TYPE_API_QCODE_RESOLVE_URL) {
                final SmartDeviceInfo deviceInfo = (SmartDeviceInfo) result;
                // A deviceSource of -1 is a code of no known device: loading is dismissed, nothing
                // is bound, and the dialog says so.
                if (deviceInfo.deviceSource == -1) {
                    dismissLoading();
                    showErrorDialog(getString(R.string.selvodor_ic_scan_qcode_error));
                } else {
                    deviceInfo.linkType = 0;
                    // The two callbacks differ: onSuccess touches the UI directly, while onFail
                    // posts its UI work through runOnUiThread.
                    DeviceBindManager.getInstance().bindDevice(deviceInfo, new DeviceBindListener() {
                        @Override
                        public void onSuccess(DeviceBindResponseData data) {
                            TaoLog.Logi(TAG, "bindDevice onSuccess");
                            MessageUtils.showToast(getApplicationContext ().getResources ().getString ( R.string.selvodor_ic_qcode_bind_success));
                            // IntelligentCareMainActivity treats STATUS_BIND_DEVICE_SUCCESS as a
                            // reason to reload on its next resume.
                            EventBus.getDefault().post(new DeviceChangeEvent(DeviceChangeEvent.STATUS_BIND_DEVICE_SUCCESS,
                                    data.deviceId, data.deviceType, data.categoryType));
                            EventBus.getDefault().post(new FinishRequestEvent(1));
                            DeviceUtil.goToMainBoard(IcQcodeBindDeviceActivity.this, data.linkUrl, data.deviceModel, data.macAddress, data.deviceName, data.deviceType, data.categoryType, data.deviceId);
                            // Closes the scan page after the main board has been started.
                            finish();
                        }

                        @Override
                        public void onFail(int errorCode, final String errorMsg) {
                            TaoLog.Logi(TAG, "bindDevice onFail");
                            IcQcodeBindDeviceActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    // The server message is appended straight after the localized
                                    // failure text, with no separator.
                                    showErrorDialog(getApplication ().getResources ().getString(R.string.selvodor_ic_scan_qcode_bind_failed) + errorMsg);
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object requestContext, int what, MtopResponse response) {
        dismissLoading();
        mLoadingTextView.setVisibility(View.GONE);
        // When handleSidError returns false, the server message is shown and the page closes; when
        // it returns true, nothing else happens here.
        if (!handleSidError(remoteBusiness, response)) {
            showError(response.getRetMsg());
            finish();
        }
    }

    private void showErrorDialog(String promptMsg){
        // The dialog is created only once, so promptMsg takes effect only on the first call; later
        // calls show the existing dialog with its first message.
        if (mBindFailDialog == null) {
            mBindFailDialog = MessageUtils.createDialog(this, "", promptMsg, R.string.selvodor_i_know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            }, 0, null);
        }
        // Showing a dialog on an activity that is already finishing is skipped.
        if (!isFinishing()) {
            mBindFailDialog.show();
        }
    }

    @Override
    public String getPageName() {
        return "Page_Selvodor_DeviceScan";
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        jumptoHuoyanActivity();
    }
    /**
     * 调起设备扫描页面
     */
    private void jumptoHuoyanActivity() {
        Bundle bundle = new Bundle();
        ParserHelper.callCamera(this, 7, bundle);
    }

    /**
     * 登陆成功之后处理
     */
    private class LoginHandleMessage implements Handler.Callback {

        /**
         * onLoginSuccess runs only when loginState() is true and what is 1; 0 and 3 are only
         * logged, and the message is always consumed by returning true.
         */
        @Override
        public boolean handleMessage(Message message) {
            if (mLoginUtil.loginState()) {
                switch (message.what) {
                    case 1:
                        onLoginSuccess();
                        break;
                    case 0:
                    case 3:
                       TaoLog.Logd(TAG, "LoginHandleMessage login state:" + message.what);
                        break;
                }
            } else {
                TaoLog.Logd(TAG, "LoginHandleMessage login state:" + mLoginUtil.loginState());
            }
            return true;
        }
    }

}
