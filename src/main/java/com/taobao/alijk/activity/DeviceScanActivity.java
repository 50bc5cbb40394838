/*
 * Scans for nearby Bluetooth LE devices, looks each one up through DeviceBusiness, lists the
 * returned SmartDeviceInfo entries, and binds or opens the one the user taps. onCreate reads the
 * intent extras, registers a Bluetooth state receiver and calls startScan. startScan either asks
 * the user to turn Bluetooth on or starts one of two scanners, chosen by mDeviceType. Every scan
 * hit becomes a getDeviceScan request whose reply arrives in onSuccess/onError with id 4 and fills
 * mDeviceScanAdapter. ControlHandler and the receiver together track whether a requested Bluetooth
 * enable worked, and onDestroy stops the scan and detaches the business listener.
 */
package com.taobao.alijk.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.diebetes.DiebetesServiceExceptionCode;
import com.telnovan.diebetes.Status;
import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.adapter.DeviceScanAdapter;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.DeviceBusiness;
import com.taobao.selvodor.business.out.DeviceBindResponseData;
import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.event.FinishRequestEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.listener.DeviceBindListener;
import com.taobao.alijk.manager.DeviceBindManager;
import com.taobao.alijk.plugin.DeviceEvent;
import com.taobao.selvodor.sugarplus.SugarPlusReceiveListener;
import com.taobao.selvodor.sugarplus.SugarPlusServiceInstance;
import com.taobao.alijk.util.DeviceUtil;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.view.BlueToothDialog;
import com.taobao.alijk.view.banner.ScreenUtil;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.tmall.wireless.ui.widget.TMGifView;

import de.greenrobot.event.EventBus;

import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

import smurfs.alink.aliyun.com.smurfsdemo.device.DeviceManagerUtil;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.model.BLEDeviceModel;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.service.listener.IScanResultCallBack;

/**
 * @attention 设备扫描页面
 */
public class DeviceScanActivity extends DdtBaseActivity implements IRemoteBusinessRequestListener,
        AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "DeviceScanActivity";

    /**
     * Holds the looked-up devices; its count drives the result text, whether the top banner stays
     * shown after a failed lookup, and where the help footer is placed.
     */
    private DeviceScanAdapter mDeviceScanAdapter;
    private ListView mScanListView;
    private LayoutInflater mLayoutInflater;
    /**
     * When non-empty, BLE hits reporting a different model are dropped; it is also the model sent
     * with the SDK scan's lookup.
     */
    private String mDeviceModel;
    /**
     * Compared with "03" in startScan, onSuccess and onDestroy to choose the SDK scan, clear the
     * list per result and release the SDK service.
     */
    private String mDeviceType;
    /**
     * Must equal the type reported by the SDK scan for a lookup to be sent, and is copied onto a
     * device before it is bound.
     */
    private String mDeviceSupply;
    /**
     * Set to null in onDestroy, so a BLE hit arriving afterwards skips the lookup at the null
     * check in doScanAlxz.
     */
    private DeviceBusiness mDeviceBusiness;
    private TMGifView mSearchGifView;
    private BluetoothAdapter mBlueToothAdapter;
    /**
     * Starts inside mScanBottomView; onSuccess may later inflate a fresh copy and add it as the
     * list footer instead.
     */
    private View mFooterView;
    private DeviceManagerUtil mDeviceManagerInstance;
    private Button mSearchButton;
    private TextView mSearchResultTv;
    private TextView mSearchBottomDescTv;
    private View mContentBgView;
    private LinearLayout mScanBottomView;
    private ControlHandler mControlHandler;
    public static final int ENABLING_BT_CHECKING = 1;
    /**
     * Delay in milliseconds between asking the adapter to enable and checking whether it came on.
     */
    public final static int WAITING_BT_ENABLE_TIME_MS = 4000;
    /**
     * Set true only by the receiver on STATE_ON; it stops ControlHandler from showing the failure
     * toast.
     */
    private boolean mEnableSuccess = false;
    /**
     * Created on the first tap on the help text and reused afterwards.
     */
    private BlueToothDialog mBlueToothDialog;
    private BlueToothBroadcastReceiver mBlueToothBroadcastReceiver;
    private int sdkVersion = 19;
    public static final int SUPPORT_SDK_MIN_VERSION = 19;
    private View mTopBannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before startScan because the scan branch and its filters depend on them,
        // and the receiver is registered first so state changes during the enable prompt are seen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selvodor_activity_scan_device);
        Intent intent = getIntent();
        if (intent != null) {
            mDeviceModel = intent.getStringExtra("deviceModel");
            mDeviceType = intent.getStringExtra("deviceType");
            mDeviceSupply = intent.getStringExtra("deviceSupply");
        }
        mBlueToothBroadcastReceiver = new BlueToothBroadcastReceiver();
        IntentFilter blueToothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBlueToothBroadcastReceiver, blueToothFilter);
        initActionBar();
        // Must exist before startScan, since the enable prompt's button posts the delayed check to
        // it.
        mControlHandler = new ControlHandler();
        mDeviceManagerInstance = DeviceManagerUtil.getInstance();
        mDeviceScanAdapter = new DeviceScanAdapter(GlobalConfig.getApplication().getApplicationContext());
        mDeviceBusiness = new DeviceBusiness();
        // Routes lookup replies to this activity's onSuccess and onError.
        mDeviceBusiness.setRemoteBusinessRequestListener(this);
        initView();
        setupListener();
        // Runs last because it touches views created by initView.
        startScan();
    }

    /**
     * The footer is inflated on its own and appended into the bottom container; its text view
     * becomes the help link that scanHandle later makes visible.
     */
    public void initView() {
        mTopBannerView = findViewById(R.id.top_banner_view);
        mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mFooterView = mLayoutInflater.inflate(R.layout.selvodor_activity_scan_bootom_view, null, false);
        mScanBottomView = (LinearLayout) findViewById(R.id.scan_bottom_view);
        mSearchGifView = (TMGifView) findViewById(R.id.search_gif_view);
        mScanListView = (ListView) findViewById(R.id.scan_list_view);
        mSearchButton = (Button) findViewById(R.id.search_button);
        mSearchResultTv = (TextView) findViewById(R.id.top_result_tv);
        mSearchBottomDescTv = (TextView) mFooterView.findViewById(R.id.bottom_desc_tv);
        mContentBgView = findViewById(R.id.content_bg_view);
        mSearchGifView.setGifResource(R.raw.search_loading);
        mScanBottomView.addView(mFooterView);
        mScanListView.setAdapter(mDeviceScanAdapter);
    }

    @Override
    public String getPageName() {
        return "Page_Selvodor_BlueTooth";
    }

    public void setupListener() {
        mScanListView.setOnItemClickListener(this);
        mSearchButton.setOnClickListener(this);
        mSearchBottomDescTv.setOnClickListener(this);
    }

    private void initActionBar() {
        showActionBar(getString(R.string.selvodor_scan_device));
    }

    /**
     * Nothing is done once the activity is finishing, so a late tap or broadcast cannot restart a
     * scan.
     */
    private void startScan() {
        if (!isFinishing()) {
            mBlueToothAdapter = BluetoothAdapter.getDefaultAdapter();
            // BLE scanning needs API 18 (JELLY_BEAN_MR2) and a Bluetooth adapter; otherwise only a
            // notice dialog is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && mBlueToothAdapter != null) {
                if (!mBlueToothAdapter.isEnabled()) {
                    showBlueToothDialog();
                } else {
                    TaoLog.Logi(TAG, "startScan");
                    mSearchGifView.setVisibility(View.VISIBLE);
                    mTopBannerView.setVisibility(View.VISIBLE);
                    // After 3 seconds of scanning, the help text is revealed; each call to
                    // startScan queues one more such message.
                    scanHandle.sendEmptyMessageDelayed(0, 3000);
                    // Puts the button in its disabled scanning state, so it cannot be tapped again
                    // while this scan runs.
                    initSearchButton(0);
                    // device type "03" is scanned through the blood sugar SDK
                    if (mDeviceType != null && mDeviceType.equals("03")) {
                        doScanDiabetes();
                    } else {
                        doScanAlxz();
                    }
                }
            } else {
                MessageUtils.showDialog(this, "", getString(R.string.selvodor_scan_device_system_not_support),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, R.string.selvodor_scan_device_know, false);
            }
        }
    }

    /**
     * The user's confirmation only asks the adapter to turn on; the outcome arrives as a state
     * broadcast, and the check posted here shows a failure toast if nothing arrived within 4
     * seconds. Turning Bluetooth on does not start a scan by itself.
     */
    private void showBlueToothDialog() {
        MessageUtils.showDialog(this, "", getString(R.string.selvodor_scan_device_need_enabled),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mBlueToothAdapter.enable();
                        Message msg = Message.obtain();
                        msg.what = ENABLING_BT_CHECKING;
                        mControlHandler.sendMessageDelayed(msg, WAITING_BT_ENABLE_TIME_MS);

                    }
                }, R.string.selvodor_scan_device_bt_enable, true);
    }

    @Override
    public void onClick(View view) {
        // The search button reruns the whole startScan check; the help text opens the Bluetooth
        // help dialog.
        if (view.getId() == R.id.search_button) {
            startScan();
        } else if (view.getId() == R.id.bottom_desc_tv) {
            if (mBlueToothDialog == null) {
                mBlueToothDialog = new BlueToothDialog(this, false);
                mBlueToothDialog.initView(R.layout.selvodor_bluetooth_dialog);
                mBlueToothDialog.getView().findViewById(R.id.selvodor_import_fail_i_know)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mBlueToothDialog.dismiss();
                            }
                        });
            }
            mBlueToothDialog.show();
        }
    }

    /**
     * Type 0 is the scanning state (banner and animation shown, grey disabled button); type 1 is
     * the idle state (animation hidden, button enabled for another scan). Any other value changes
     * nothing.
     */
    public void initSearchButton(int type) {
        if (type == 0) {
            mTopBannerView.setVisibility(View.VISIBLE);
            mSearchGifView.setVisibility(View.VISIBLE);
            mSearchButton.setText(R.string.selvodor_scan_device_ing);
            mSearchButton.setBackgroundColor(Color.parseColor("#dddddd"));
            mSearchButton.setEnabled(false);
        } else if (type == 1) {
            mSearchGifView.setVisibility(View.GONE);
            mSearchButton.setText(R.string.selvodor_scan_device_continue);
            mSearchButton.setEnabled(true);
            mSearchButton.setBackgroundColor(Color.parseColor("#00caab"));
        }
    }

    /**
     * Any message shows the help text. The handler is created on the main thread with the
     * activity, and onDestroy clears its queue.
     */
    Handler scanHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSearchBottomDescTv.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    /**
     * Each hit is filtered by model and then looked up on the UI thread. For example, with
     * mDeviceModel "A", a hit reporting "B" is dropped, while hits reporting "A" or a null model
     * are looked up. Failure callbacks only log and leave the button in its scanning state.
     */
    private void doScanAlxz() {
        mDeviceManagerInstance.startBLEScan(this, new IScanResultCallBack() {
            @Override
            public void onScanDevice(final BLEDeviceModel bleDeviceModel) {
                final String mac = bleDeviceModel.mac;
                final String model = bleDeviceModel.model;
                TaoLog.Logi(TAG, "on_scan_device>>>>>>mac=" + mac + ",scan deviceModel=" + model);
                if (!TextUtils.isEmpty(mDeviceModel)) {
                    TaoLog.Logi(TAG, "on_scan_device>>>>>>input deviceModel=" + mDeviceModel);
                    if (model != null && !model.equals(mDeviceModel)) {
                        return;
                    }
                }
                if (mDeviceBusiness != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceBusiness.getDeviceScan(model, mac, bleDeviceModel);
                        }
                    });
                }
            }
            @Override
            public void onGetModelListFail(String err) {
                TaoLog.Logi(TAG, "onGetModelListFail=" + err);
            }

            @Override
            public void onGetModelListNetWorkError() {
                TaoLog.Logi(TAG, "onGetModelListNetWorkError");
            }

            @Override
            public void onScanFail(int err) {
                TaoLog.Logi(TAG, "onScanFail=" + err);
            }

            @Override
            public void onBLEStateClose() {
                TaoLog.Logi(TAG, "onBLEStateClose");
            }
        });
    }

    /**
     * When the SDK reports no support, a dialog is shown and no scan starts.
     */
    public void doScanDiabetes() {
        boolean isSupport = SugarPlusServiceInstance.getInstance().checkSdkSupport();
        if (!isSupport) {
            MessageUtils.createDialog(this, "", getString(R.string.selvodor_diabetes_plus_sdk_not_support_mainboard),
                    R.string.selvodor_i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, 0, null).show();
            return;
        }
        final SugarPlusReceiveListener listener = new SugarPlusReceiveListener() {
            @Override
            public void onError(DiebetesServiceExceptionCode code, String message) {
            }

            // The SDK service is released on the first result, so each scan yields at most one
            // reading. The serial number then stands in for the MAC in the lookup, but only when
            // the reported type equals mDeviceSupply.
            @Override
            public void onSuccess(List<DeviceEvent.DeviceData> list, String sn, String type) {
                SugarPlusServiceInstance.getInstance().onDestroy();
                if (type != null && mDeviceSupply != null && type.equals(mDeviceSupply)) {
                    mDeviceBusiness.getDeviceScan(mDeviceModel, sn, null);
                }
            }

            @Override
            public void onProgress(Status oldStatus, Status newStatus) {
            }
        };
        // scanDevice is called from a separate named thread rather than the UI thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                SugarPlusServiceInstance.getInstance().scanDevice(listener, null, false, 999, DeviceScanActivity.this);
            }
        }, "doScanDiabetes");
        t.start();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The BLE scan is stopped whichever scanner was used. Unregistering is wrapped because Android
     * throws when the receiver is not registered, and those exceptions are ignored. The business
     * listener is cleared before destroy so no reply reaches this activity afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaoLog.Logi(TAG, "onDestroy");
        DeviceManagerUtil.getInstance().stopBLEScan();
        try {
            if (mBlueToothBroadcastReceiver != null) {
                unregisterReceiver(mBlueToothBroadcastReceiver);
                mBlueToothBroadcastReceiver = null;
            }
        } catch (Exception e) {
        }
        if (mDeviceBusiness != null) {
            mDeviceBusiness.setRemoteBusinessRequestListener(null);
            mDeviceBusiness.destroy();
            mDeviceBusiness = null;
        }
        if (scanHandle != null) {
            scanHandle.removeCallbacksAndMessages(null);
        }
        if (mDeviceType != null && mDeviceType.equals("03")) {
            SugarPlusServiceInstance.getInstance().onDestroy();
        }
    }

    /**
     * Session errors are handled by handleSidError, and loading is dismissed on both paths. After
     * that, only failures that pass ErrorNetCheck reach the dialog.
     */
    @Override
    public void onError(RemoteBusiness remoteBusiness, Object object, int id, MtopResponse mtopResponse) {
        if (handleSidError(remoteBusiness, mtopResponse)) {
            dismissLoading();
            return;
        }
        dismissLoading();
        if (!ErrorNetCheck(mtopResponse)) {
            return;
        }
        // Id 4 is the scan lookup. On its failure the banner is hidden only when nothing is
        // listed, the button returns to idle, and the BLE scan is stopped so no further lookups
        // are sent.
        if (id == 4) {
            AlertDialog dialog = MessageUtils.createDialog(this, "网络开小差", "请检查您的网络设置后再试",
                    R.string.selvodor_scan_device_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, 0, null);
            if (mDeviceScanAdapter != null && mDeviceScanAdapter.getCount() == 0) {
                mTopBannerView.setVisibility(View.GONE);
            }
            initSearchButton(1);
            dialog.show();
            mDeviceManagerInstance.stopBLEScan();
        }
    }

    @Override
    public void onSuccess(RemoteBusiness business, Object object, int id, Object data) {
        if (data == null) {
            dismissLoading();
            return;
        }
        // Each lookup reply adds one device; macAddress is copied into deviceMac for the adapter's
        // use.
        if (id == 4) {
            SmartDeviceInfo info = (SmartDeviceInfo) data;
            info.deviceMac = info.macAddress;
            if (mDeviceType != null && mDeviceType.equals("03")) {
                // For type "03", the list is cleared first, so only the device from the latest
                // reading is shown.
                mDeviceScanAdapter.clear();
            }
            mDeviceScanAdapter.addData(info);
            if (mDeviceScanAdapter.getCount() > 0) {
                if (mContentBgView.getVisibility() != View.GONE) {
                    mContentBgView.setVisibility(View.GONE);
                }
                if (mScanListView.getVisibility() != View.VISIBLE) {
                    mScanListView.setVisibility(View.VISIBLE);
                }
                // The result string is formatted with the current count; for example, a second
                // device fills in 2.
                String desc = String.format(getString(R.string.selvodor_scan_device_result), mDeviceScanAdapter.getCount());
                mSearchResultTv.setText(desc);
            }
            // An empty bottom container means the footer was already moved into the list, so the
            // move below happens at most once.
            if (mScanBottomView != null && mScanBottomView.getChildCount() == 0) {
                return;
            }
            try {
                mFooterView = mLayoutInflater.inflate(R.layout.selvodor_activity_scan_bootom_view, null, false);
                int footHeight = mFooterView.getHeight();
                int listHeight = DeviceUtil.getTotalHeightOfListView(mScanListView);
                int actionBarHeight = getSupportActionBar().getHeight();
                int screenHeight = ScreenUtil.getScreenHeight(this);
                int statusHeight = DeviceUtil.getStatusBarHeight();
                // If the list, status bar, action bar and footer together reach the screen height,
                // the footer is moved into the list so it scrolls with it. For example, with a
                // 1920 screen, 60 status bar, 150 action bar and an 1800 list, the sum of 2010
                // triggers the move. Exceptions while measuring are ignored and leave the footer
                // where it is.
                if ((listHeight + statusHeight + actionBarHeight + footHeight) >= screenHeight) {
                    mScanBottomView.removeAllViews();
                    // The help text is now the one in the list's footer, with the same listener.
                    mSearchBottomDescTv = (TextView) mFooterView.findViewById(R.id.bottom_desc_tv);
                    mSearchBottomDescTv.setOnClickListener(this);
                    mScanListView.addFooterView(mFooterView);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A device that already has a deviceId is opened directly; otherwise it is bound first and
        // then opened with the new id.
        final SmartDeviceInfo deviceInfo = mDeviceScanAdapter.getItem(position);
        if (deviceInfo != null) {
            if (!TextUtils.isEmpty(deviceInfo.deviceId)) {
                // FinishRequestEvent(1) is posted on both paths before the board opens and this
                // screen finishes.
                EventBus.getDefault().post(new FinishRequestEvent(1));
                mDeviceManagerInstance.stopBLEScan();
                DeviceUtil.goToMainBoard(this, deviceInfo.linkUrl, deviceInfo.deviceModel,
                        deviceInfo.macAddress, deviceInfo.deviceName, deviceInfo.deviceType,
                        deviceInfo.categoryType, deviceInfo.deviceId);
                finish();
                return;
            }
            showLoading();
            // The bind request carries the supply from the intent and a linkType of 1.
            deviceInfo.deviceSupply = mDeviceSupply;
            deviceInfo.linkType = 1;
            DeviceBindManager.getInstance().bindDevice(deviceInfo, new DeviceBindListener() {
                @Override
                public void onSuccess(DeviceBindResponseData data) {
                    TaoLog.Logi(TAG, "bindDevice onSuccess");
                    dismissLoading();
                    mDeviceManagerInstance.stopBLEScan();
                    // The adapter entry with this MAC gets the new deviceId, and DeviceChangeEvent
                    // tells other listeners about the binding.
                    mDeviceScanAdapter.notify(deviceInfo.macAddress, data.deviceId);
                    EventBus.getDefault().post(new DeviceChangeEvent(DeviceChangeEvent.STATUS_BIND_DEVICE_SUCCESS,
                            data.deviceId, deviceInfo.deviceType, deviceInfo.categoryType));
                    MessageUtils.showToast(R.string.selvodor_scan_device_bind_success);
                    EventBus.getDefault().post(new FinishRequestEvent(1));
                    DeviceUtil.goToMainBoard(DeviceScanActivity.this, deviceInfo.linkUrl, deviceInfo.deviceModel,
                            deviceInfo.macAddress, deviceInfo.deviceName, deviceInfo.deviceType,
                            deviceInfo.categoryType, data.deviceId);
                    finish();
                }

                @Override
                public void onFail(final int code, final String msg) {
                    TaoLog.Logi(TAG, "bindDevice onFail");
                    // The failure dialog is posted to the UI thread, so it shows even when the
                    // bind manager calls back from another thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            AlertDialog createDialog = MessageUtils.createDialog(DeviceScanActivity.this, "", msg,
                                    R.string.selvodor_scan_device_know, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }, 0, null);
                            createDialog.show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Handles the delayed check posted by showBlueToothDialog. The toast appears only if the
     * adapter is still off and no STATE_ON broadcast was seen, since the receiver removes this
     * message on STATE_ON.
     */
    private class ControlHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ENABLING_BT_CHECKING:
                    if (mBlueToothAdapter != null && !mBlueToothAdapter.isEnabled() && !mEnableSuccess) {
                        MessageUtils.showToast(R.string.selvodor_scan_device_bt_failed);
                    }
                    break;
            }
        }
    }

    /**
     * Reacts only to adapter state changes while the activity is alive. A missing state extra
     * counts as STATE_OFF, and intermediate turning-on or turning-off states are ignored.
     */
    public class BlueToothBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) && !isFinishing()) {
                    int blueToothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    if (blueToothState == BluetoothAdapter.STATE_ON) {//开启
                        MessageUtils.showToast(R.string.selvodor_scan_device_bt_enabled);
                        // Cancels the pending failure check, then shows either the waiting text or
                        // the formatted count, depending on whether anything is listed.
                        mControlHandler.removeMessages(ENABLING_BT_CHECKING);
                        mEnableSuccess = true;
                        if (mSearchResultTv != null && mDeviceScanAdapter != null) {
                            if (mDeviceScanAdapter.getCount() <= 0) {
                                mSearchResultTv.setText(getString(R.string.selvodor_scan_device_wait));
                            } else {
                                String desc = String.format(getString(R.string.selvodor_scan_device_result),
                                        mDeviceScanAdapter.getCount());
                                mSearchResultTv.setText(desc);
                            }
                        }
                    } else if (blueToothState == BluetoothAdapter.STATE_OFF) { //关闭
                        // When Bluetooth goes off, the scanning UI is reset to idle, the enable
                        // prompt is shown again, and, if nothing is listed yet, the result line
                        // shows the failure notice.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSearchGifView.setVisibility(View.GONE);
                                initSearchButton(1);
                                showBlueToothDialog();
                                if (mSearchResultTv != null && mDeviceScanAdapter != null) {
                                    if (mDeviceScanAdapter.getCount() <= 0) {
                                        mSearchResultTv.setText("\u63d0\u793a\u626b\u63cf\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u84dd\u7259\u72b6\u6001");
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
