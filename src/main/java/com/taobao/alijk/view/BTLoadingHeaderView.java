/*
 * Header panel that shows the Bluetooth connection status of the user's bound measuring device and
 * loads readings from it into a bound web view. Device lists arrive through bindDevices (directly
 * or from a BaseDataChangeEvent), and bindDevice picks a device. connectDevice then either starts
 * the BTDataProxy or, for device type "03", runs a SugarPlus scan on a background thread whose
 * callbacks post to DiabetesPlusHandler. Every state change is stored in mState and redrawn by
 * DeviceStateLister, which sets the title, hint, icon, drawer contents and, for type "04", a
 * system notification. BoundDeviceInfo holds the bound lists and the currently selected device
 * that all of these read. init registers with EventBus and BTManager, so destroy must be called to
 * undo that and to drop pending handler messages.
 */
package com.taobao.alijk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovan.diebetes.DiebetesPlusStatus;
import com.telnovan.diebetes.DiebetesServiceExceptionCode;
import com.telnovan.diebetes.Status;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.business.out.BTDeviceExtendDetail;
import com.taobao.selvodor.business.out.BTDeviceExtendInfo;
import com.taobao.selvodor.business.out.BelongUser;
import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.selvodor.event.BarColorChangeEvent;
import com.taobao.selvodor.event.BaseDataChangeEvent;
import com.taobao.alijk.plugin.SelvodorBLEDeviceBridge.DeviceUIEvent;
import com.taobao.alijk.plugin.DeviceEvent;
import com.taobao.alijk.plugin.DeviceEvent.DeviceData;
import com.taobao.alijk.plugin.DeviceEvent.DeviceDataInfo;
import com.taobao.alijk.plugin.DeviceEvent.DeviceState;
import com.taobao.alijk.smart.care.sdk.R;
import com.taobao.selvodor.sugarplus.SugarPlusReceiveListener;
import com.taobao.selvodor.sugarplus.SugarPlusServiceInstance;
import com.taobao.selvodor.util.BTDataProxy;
import com.taobao.selvodor.util.BTDataProxy.BTDataListener;
import com.taobao.alijk.util.BTDataUploader.BTDataUploadListener;
import com.taobao.alijk.util.BTManager;
import com.taobao.alijk.util.BTManager.BTStateListener;
import com.taobao.alijk.util.DeviceBlueTooth;
import com.taobao.alijk.util.DeviceNotificationManager;
import com.taobao.alijk.util.DeviceNotificationManager.State;
import com.taobao.alijk.util.DeviceUtil;
import com.taobao.alijk.util.LoadCareUtils;
import com.taobao.alijk.util.LoadMessageUtils;
import com.taobao.alijk.view.JKMultiDirectionSlidingDrawer.OnDrawerClickListener;
import com.taobao.alijk.view.iconfont.IconFont;
import com.taobao.alijk.view.widget.JKUrlImageView;
import com.taobao.diandian.util.TaoLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import static com.taobao.diandian.util.TaoLog.Logd;
import static com.taobao.diandian.util.TaoLog.Logi;

/**
 * 带蓝牙状态的加载面板 可供血糖、血压、体重、体温使用
 *
 */
public class BTLoadingHeaderView extends RelativeLayout implements BTStateListener, BTDataListener, BTDataUploadListener, View.OnClickListener, OnDrawerClickListener {

    private static final String TAG = "BTLoadingHeaderView";

    /**
     * Mirrors the isConnecting flag last passed to updateDeviceStatusUI, so it is true only while
     * the connecting hint and its animation are on screen.
     */
    private boolean isStartAnim;//判断Anim是否正常运行
    protected View mDiverStatusView;
    protected RelativeLayout mLayoutA;
    protected IconFont mLeftIcon;
    private JKUrlImageView mDeviceIcon;
    protected TextViewBorder mRightTextView;
    private JKUrlImageView mConnectFailIcon;
    protected LoadingStatusView mStatusView;
    protected TextView mConnectStateTv;
    private TextView mTitleView;
    protected DrawerView mDrawerView;
    protected int mBlendColor;
    /**
     * Filled from colour resources in initView: grey for the left icon, black for the right text,
     * and white as the blend target.
     */
    protected int mBlendColorTo, mLeftIconColorFrom,mRightColorFrom;
    private Context mContext;
    /**
     * Id of the device the proxy is bound to; bindDevice compares it case-insensitively, and
     * handler case 2 overwrites it when a SugarPlus scan finds a different bound device.
     */
    private String mDeviceId;
    /**
     * Routes behaviour by type: "03" uses the SugarPlus scan path, "04" gets connection
     * notifications and "07" filters belong users; set by bindWebVew and by bindDevice when its
     * argument is non-empty.
     */
    private String mDeviceType;
    /**
     * Key under which the last used device is stored through DeviceUtil, and the category passed
     * to DeviceStateLister.reset to choose the panel wording.
     */
    private String mCategoryType;
    /**
     * Running total of uploaded record counts; reset to zero in init and each time the proxy
     * starts loading.
     */
    private int mTotalCount;
    private BTDataUploadListener mDataUploadListener;
    protected BTDataListener mListener;
    private WVUCWebView mWebView;
    /**
     * Created on first use and then reused, so a second JS request updates the title and message
     * of the same dialog instead of stacking dialogs.
     */
    private AlertDialog mJsDialog;
    /**
     * Created lazily the first time a click finds Bluetooth closed; destroy releases it with the
     * hosting Activity.
     */
    private DeviceBlueTooth mDeviceBlueTooth;
    protected BoundDeviceInfo mBoundDeviceInfo;
    private BTDataProxy mProxy;

    private View.OnClickListener mDeviceSelectListener;
    private View.OnClickListener mDeviceManagerListener;
    private DialogInterface.OnClickListener mDeviceTypeListListener;
    private DeviceNotificationManager mDeviceNotificationManager;
    /**
     * Last notification kind posted, so repeated state callbacks with the same outcome do not
     * repost the same notification.
     */
    private State mNotificationState = State.none;


    private DeviceStateLister mStateListener;
    /**
     * Current connection state shared by the proxy callbacks, the SugarPlus callbacks and the
     * click handlers; CONNECT and CONNECTTED together count as connecting and block new connection
     * attempts.
     */
    private DeviceState mState = DeviceState.INITIALIZED;

    /**
     * Set to null in destroy; the SugarPlus callbacks copy it to a local first so a late callback
     * after destroy skips posting instead of touching a released handler.
     */
    private DiabetesPlusHandler mDiabetesPlusHandler;
    protected boolean mDiabetesFinish = false;
    /**
     * Extended details for the current device and state, chosen by updateDrawerData; a non-empty
     * list makes taps on the title or status open or close the drawer instead of the normal device
     * actions.
     */
    private List<BTDeviceExtendDetail> drawerDetails = null;
    /**
     * Ids of the users that the latest readings belong to, rebuilt by initBelongUsers before
     * readings are forwarded.
     */
    protected List<String> belongUserIds = new ArrayList<String>();
    public BTLoadingHeaderView(Context context) {
        super(context);
        init(context);
    }

    public BTLoadingHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflation has to come before initView because every view is looked up in the inflated
     * layout, and the proxy is created here so bindWebVew can use it at once. The EventBus and
     * BTManager registrations made here are undone only in destroy.
     */
    private void init(Context context) {
        mContext = context;
        inflate(mContext, R.layout.selvodor_bt_loading_layout, this);
        initView();
        // Lets the three onEventMainThread methods below receive DeviceUIEvent,
        // BaseDataChangeEvent and BarColorChangeEvent on the main thread.
        EventBus.getDefault().register(this);
        mProxy = new BTDataProxy();
        // The proxy reports state changes and readings back to this view, which redraws and then
        // forwards them to mListener.
        mProxy.setBTDataListener(this);
        mProxy.setUploadedListenter(this);
        mStatusView.setOnClickListener(this);
        mStatusView.setOnClickListener(this);

        mTitleView.setOnClickListener(this);
        // Subscribes to Bluetooth adapter changes, which arrive at onBTOpen and onBTClose.
        BTManager.getInstance().addListener(this);
        mTotalCount = 0;
        mStateListener = new DeviceStateLister();
        mBoundDeviceInfo = new BoundDeviceInfo();
        mDiabetesPlusHandler = new DiabetesPlusHandler();

    }


    /**
     * Looks up every child view and wires click handling back to onClick; the device icon, right
     * text and connect-fail icon start hidden until DeviceStateLister decides what to show.
     */
    private void initView() {
        // This view and mConnectStateTv are looked up from the same id, so both fields refer to
        // the one status text view that shows the ceiling titles.
        mCelingAttachTextView = (TextView) findViewById(R.id.selvodor_care_connect_status_tv);
        mLeftIcon = (IconFont) findViewById(R.id.selvodor_care_btl_left_back);
        mLeftIcon.setOnClickListener(this);
        mTitleView = (TextView) findViewById(R.id.selvodor_care_btl_device_title);

        mRightTextView = (TextViewBorder) findViewById(R.id.selvodor_care_btl_right_text);

        mRightTextView.setOnClickListener(this);
        mRightTextView.setVisibility(View.GONE);
        mDeviceIcon = (JKUrlImageView) findViewById(R.id.selvodor_care_btl_device_icon);
        mDeviceIcon.setVisibility(View.GONE);
        mConnectFailIcon = (JKUrlImageView) findViewById(R.id.selvodor_care_btl_connect_fail_icon);
        mConnectFailIcon.setOnClickListener(this);
        mConnectFailIcon.setVisibility(View.GONE);
        mStatusView = (LoadingStatusView) findViewById(R.id.selvodor_care_btl_devcie_status);
        mStatusView.setOnClickListener(this);
        mDeviceIcon.setOnClickListener(this);
        mStatusView.stopAnim();

        mDrawerView = (DrawerView) findViewById(R.id.drawer_view);
        mDiverStatusView = findViewById(R.id.diver_status_view);
        // From API 19 the spacer view at the top is given the status bar height, so the header
        // content starts below the status bar.
        if (Build.VERSION.SDK_INT >= 19) {
            int height = LoadCareUtils.getStatusBarHeight(mContext);
            ViewGroup.LayoutParams params = mDiverStatusView.getLayoutParams();
            params.height = height;
        }
        mDrawerView.setOnDrawerClickListener(this);
        mLayoutA = (RelativeLayout) findViewById(R.id.loading_header_a);
        mConnectStateTv = (TextView) findViewById(R.id.selvodor_care_connect_status_tv);
        mLeftIconColorFrom = getContext().getResources().getColor(R.color.selvodor_ui_color_999999);
        mRightColorFrom = getContext().getResources().getColor(R.color.selvodor_care_menu_black);
        mBlendColorTo = getContext().getResources().getColor(R.color.selvodor_ui_color_white);

    }


    /**
     * Binds the web view with no device id and no member id.
     */
    public void bindWebVew(WVUCWebView webView, String deviceType, String categoryType) {
        bindWebVew(webView, deviceType, categoryType, null, null);

    }

    /**
     * The proxy takes over the web view for loading and showing readings; reset then reloads the
     * wording for the category and redraws the initial panel, so it must follow the type and
     * category assignments.
     */
    public void bindWebVew(WVUCWebView webView, String deviceType, String categoryType,
            String deviceId, String memberId) {
        mWebView = webView;
        mDeviceType = deviceType;
        mCategoryType = categoryType;
        mProxy.bindWebView(mWebView, deviceType, categoryType, deviceId, memberId);
        mStateListener.reset(categoryType);
    }

    public void reloadWebview() {
        if (mProxy != null) {
            mProxy.reloadWebview();
        }
    }


    /**
     * Stores both lists and then picks which BT device to bind. With exactly one BT device that
     * device is used; otherwise the last used id for the category is looked up in the list.
     * Example: two BT devices with last used "B" makes changeDevice find "B", and bindDevice binds
     * it. With no remembered id, no device is chosen and the panel is reset and redrawn for the
     * current mState.
     */
    public void bindDevices(List<SmartDeviceInfo> btDeviceList,
            List<SmartDeviceInfo> otherDeviceList) {
        mBoundDeviceInfo.setBoundBtDevices(btDeviceList);
        mBoundDeviceInfo.setBoundOtherDevices(otherDeviceList);

        SmartDeviceInfo device = null;
        if (mBoundDeviceInfo.getBoundBtDeviceNum() == 1) {
            device = btDeviceList.get(0);
        } else {
            String deviceId = DeviceUtil.getLastUseDevice(mCategoryType);
            // check if device is in list
            if (!TextUtils.isEmpty(deviceId)) {
                // changeDevice only replaces the current device when it finds the id in the list;
                // an id that is not found leaves the previous current device in place.
                mBoundDeviceInfo.changeDevice(deviceId);
                device = mBoundDeviceInfo.getCurrentDevice();
            }

        }
        if (device != null) {
            bindDevice(device.deviceId, device.deviceModel, device.macAddress, device.deviceType);
        } else {
            // Nothing to bind, so only the wording and the initial or current state UI are
            // refreshed.
            mStateListener.reset(mCategoryType);
            mStateListener.onDeviceStateChanged(mState);
        }
        // Re-selects mDeviceId inside the newly stored list, so the current device object comes
        // from the new list; a null mDeviceId clears the current device.
        mBoundDeviceInfo.changeDevice(mDeviceId);
    }


    /**
     * Rebinds when no device has been bound yet, when the id differs case-insensitively, or when
     * no connection is in progress, so the same device is never rebound while it is connecting or
     * connected. State goes back to INITIALIZED before the proxy is rebound, and a connection
     * starts only when Bluetooth is already open.
     */
    public void bindDevice(String deviceId, String model, String macAddress, final String deviceType) {

        // check deviceID
        if (mDeviceId == null || !mDeviceId.equalsIgnoreCase(deviceId) || !isConnecting()) {
            Logi(TAG, "Bind device: " + deviceId);
            mDeviceId = deviceId;
            mState = DeviceState.INITIALIZED;
            mBoundDeviceInfo.changeDevice(mDeviceId); // check last device
            mStateListener.reset(mCategoryType);

            // Stays -1 when the id is not among the bound BT devices; otherwise the device's own
            // source value is passed to the proxy.
            int source = -1;
            if (mBoundDeviceInfo.getCurrentDevice() != null) {
                source = mBoundDeviceInfo.getCurrentDevice().deviceSource;
            }
            // 保存上次连接的设备类型（有可能会绑定多个设备）
            if (!TextUtils.isEmpty(deviceType)) {
                mDeviceType = deviceType;
            }
            mProxy.bindDevice(deviceId, model, macAddress, source);
            if (BTManager.getInstance().isOpen()) {
                connectDevice();
            } else {
                // Bluetooth is closed, so only the INITIALIZED panel is drawn; onBTOpen starts the
                // connection later.
                mStateListener.onDeviceStateChanged(mState);
            }

        } else {
            Logi(TAG, "Do not bind same device: " + deviceId);
        }

    }

    /**
     * True once a SugarPlus scan has delivered its result through onSuccess; doDiabetesScan sets
     * it back to false when it starts a new scan.
     */
    public boolean isDiabetesFinish() {
        return mDiabetesFinish;
    }

    /**
     * Type "03" stops the proxy's loading and uses the SugarPlus scan; every other type first
     * destroys the SugarPlus service so it does not keep scanning alongside the proxy.
     */
    private void connectDevice() {
        if (mDeviceType != null && mDeviceType.equals("03")) {
            stopLoading();
            doDiabetesScan();
        } else {
            /**
             * 解绑公版扫描的连接
             */
            SugarPlusServiceInstance.getInstance().onDestroy();
            startLoading();
        }
    }

    /**
     * Only type "03" keeps a SugarPlus service running, so the other types need no teardown here.
     */
    private void disConnectDevice() {
        if (mDeviceType != null && mDeviceType.equals("03")) {
            SugarPlusServiceInstance.getInstance().onDestroy();
        }
    }

    /**
     * If the SDK rejects the hardware, only the notice dialog is shown and no state changes.
     * Otherwise a scan is skipped while already connecting, a closed adapter is asked to open
     * (onBTOpen retries), and an open adapter starts a scan on a background thread. Its callbacks
     * only set mState and post messages, so the UI is updated on the handler's thread. The final
     * onDeviceStateChanged draws whichever state was chosen.
     */
    public void doDiabetesScan() {
        boolean isSupport_811 = SugarPlusServiceInstance.getInstance().checkSdkSupport();
        if (!isSupport_811) {//判断SDK是否支持主板
            LoadMessageUtils.createDialog(mContext, "", mContext.getString(R.string.selvodor_diabetes_plus_sdk_not_support_mainboard), R.string.selvodor_i_know, (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            }), 0, null).show();
        } else {

            if (isConnecting()) {
                Logd(TAG, "Already in connecting.");
            } else if (!BTManager.getInstance().isOpen()) {

                // Only requests the adapter to open; the result arrives through onBTOpen, which
                // calls connectDevice again.
                BTManager.getInstance().open();// 可以主动开启蓝牙
                mState = DeviceState.BLE_ENABLING;
            } else {
                mDiabetesFinish = false;
                final SugarPlusReceiveListener sugarPlusReceiveListener = new SugarPlusReceiveListener() {
                    @Override
                    public void onProgress(Status status, Status status1) {
                        // Acts only on the transition into READING_DATA from another status, and
                        // the mState check makes it fire once per connection. It sends message 0,
                        // which redraws the panel as connected.
                        if (status != null && status1 != null) {
                            DiebetesPlusStatus oldDiebetesStatus = status.getDiebetesPlusStatus();
                            DiebetesPlusStatus nowDiebetesStatus = status1.getDiebetesPlusStatus();
                            if (nowDiebetesStatus == DiebetesPlusStatus.READING_DATA && oldDiebetesStatus != DiebetesPlusStatus.READING_DATA && mState != DeviceState.CONNECTTED) {
                                mState = DeviceState.CONNECTTED;
                                Message msg = Message.obtain();
                                msg.what = 0;//刷新connect页面
                                // Local copy so the null check and the send use the same reference
                                // even if destroy clears the field in between.
                                DiabetesPlusHandler handler = mDiabetesPlusHandler;
                                if (handler != null) {

                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    }

                    @Override
                    public void onSuccess(List<DeviceData> deviceDatas, String deviceSn, String authKey) {
                        DiabetesPlusHandler handler = mDiabetesPlusHandler;

                        SugarPlusServiceInstance.getInstance().close();
                        SmartDeviceInfo deviceInfo = null;
                        if (mBoundDeviceInfo != null) {
                            deviceInfo = mBoundDeviceInfo.getDiabetesPlusDevice(deviceSn, authKey);
                        }
                        mDiabetesFinish = true;
                        Message message = Message.obtain();
                        if (deviceInfo != null) {
                            DeviceDataInfo deviceInfo2 = new DeviceDataInfo();

                            // The meter hands on no list when it has no new readings.
                            deviceInfo2.data = deviceDatas != null ? deviceDatas : new ArrayList<DeviceData>();

                            deviceInfo2.isGrouped = false;
                            // Equals the number of readings, so a scan with no new readings
                            // reports zero with an empty list.
                            deviceInfo2.cacheCount = deviceInfo2.data.size();
                            deviceInfo2.removeDup = DATA_REMOVE_DUP;
                            deviceInfo2.timeOut = OPRATION_TIME_OUT;
                            // Compares against the device the proxy is currently bound to, to
                            // decide whether the proxy must be rebound first.
                            if (deviceInfo.deviceId != null && deviceInfo.deviceId.equals(mDeviceId)) {
                                message = Message.obtain();
                                message.what = 3;
                                message.obj = deviceInfo2;
                                if (handler != null) {
                                    handler.sendMessage(message);
                                }
                            } else {
                                message = Message.obtain();
                                message.what = 2;
                                message.obj = deviceInfo;
                                if (handler != null) {

                                    handler.sendMessage(message);
                                }

                                message = Message.obtain();
                                message.what = 3;
                                message.obj = deviceInfo2;
                                if (handler != null) {
                                    // The 5000 ms delay gives the rebinding done by message 2 time
                                    // to take effect before the readings are posted.
                                    handler.sendMessageDelayed(message, 5 * 1000);//延时5s传输数据
                                }

                            }

                        } else {
                            message = Message.obtain();
                            message.what = 1;//没有绑定设备时刷新disconnect页面
                            if (handler != null) {

                                handler.sendMessage(message);
                            }

                        }
                    }

                    @Override
                    public void onError(DiebetesServiceExceptionCode diebetesServiceExceptionCode, String s) {
                        DiabetesPlusHandler handler = mDiabetesPlusHandler;
                        mState = DeviceState.CONNECT_FAILED;
                        Message message = Message.obtain();
                        message.what = 0;
                        if (handler != null) {
                            handler.sendMessage(message);
                        }

                    }
                };
                // Set before the thread starts, so isConnecting is already true and a second call
                // cannot start a parallel scan.
                mState = DeviceState.CONNECT;
                // The scan runs on a separate thread named "doScanDiabetes" rather than on the
                // thread that called doDiabetesScan.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the application context rather than the view's context for the
                        // scan.
                        SugarPlusServiceInstance.getInstance().scanDevice(sugarPlusReceiveListener, 9999999, GlobalConfig.getApplication().getApplicationContext());

                    }
                }, "doScanDiabetes").start();
            }
            mStateListener.onDeviceStateChanged(mState);
        }
    }

    /**
     * Works only after setBoundBtDevices has been called, so a selection made before the lists
     * arrive is not bound. An id missing from the list keeps the previous current device, and that
     * device is the one rebound. The id is saved as last used in every case.
     */
    public void bindDevice(String deviceId) {
        if (mBoundDeviceInfo.isInitialized()) {
            mBoundDeviceInfo.changeDevice(deviceId); // check last device
            SmartDeviceInfo device = mBoundDeviceInfo.getCurrentDevice();
            if (device != null) {
                bindDevice(device.deviceId, device.deviceModel, device.macAddress,
                        device.deviceType);
            }
        }
        DeviceUtil.setLastUseDevice(mCategoryType, deviceId);
    }

    public BoundDeviceInfo getBoundDeviceInfo() {
        return mBoundDeviceInfo;
    }

    public boolean isStartAnim() {
        return isStartAnim;
    }

    /**
     * Below API 18 only a dialog is shown and the state and UI are left alone. Otherwise it
     * follows the same order as doDiabetesScan: skip while connecting, ask a closed adapter to
     * open, or start the proxy and enter CONNECT.
     */
    private void startLoading() {
        if (Build.VERSION.SDK_INT < 18) {
            LoadMessageUtils.showDialog(mContext, "", mContext.getString(R.string.selvodor_scan_device_system_not_support), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, R.string.selvodor_scan_device_know, false);
        } else {

            if (isConnecting()) {
                Logd(TAG, "Already in connecting.");
            } else {
                Logi(TAG, "startLoading, device: " + mDeviceId);
                if (!BTManager.getInstance().isOpen()) {

                    BTManager.getInstance().open();// 可以主动开启蓝牙
                    mState = DeviceState.BLE_ENABLING;
                } else {
                    mProxy.startLoading();
                    // Each loading session counts its uploads from zero.
                    mTotalCount = 0;
                    mState = DeviceState.CONNECT;
                }
            }
            mStateListener.onDeviceStateChanged(mState);
        }
    }

    /**
     * Only tells the proxy to stop; mState is left as it is.
     */
    private void stopLoading() {
        mProxy.stopLoading();
    }

    /**
     * connectDevice may already have redrawn; the second redraw repaints the same state and also
     * covers the case where nothing was started.
     */
    @Override
    public void onBTOpen() {
        Logd(TAG, "BT is open");
        connectDevice();
        mStateListener.onDeviceStateChanged(mState);
    }

    @Override
    public void onBTClose() {
        Logd(TAG, "BT is closed");
        // BLE_DISENABLED draws the initial panel with the "open Bluetooth" hint and selects drawer
        // key "1".
        mState = DeviceState.BLE_DISENABLED;
        mStateListener.onDeviceStateChanged(mState);
        disConnectDevice();
    }

    /**
     * Both states block new connection attempts and make the back key ask for confirmation.
     */
    public boolean isConnecting() {
        return mState == DeviceState.CONNECT || mState == DeviceState.CONNECTTED;
    }

    /**
     * Undoes the registrations made in init and resets the state. The context is cast to Activity,
     * so the view must be hosted by one. Clearing the handler drops a delayed message 3 that is
     * still waiting, and nulling it makes later SugarPlus callbacks skip their posts.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        BTManager.getInstance().removeListener(this);
        mState = DeviceState.INITIALIZED;
        mProxy.destroy();
        if (mDeviceNotificationManager != null) {
            mDeviceNotificationManager.cancel();
        }
        if (mDeviceBlueTooth != null) {
            mDeviceBlueTooth.destroy((Activity) mContext);
        }
        if (mDeviceType != null && mDeviceType.equals("03")) {
            SugarPlusServiceInstance.getInstance().onDestroy();
        }
        if (mDiabetesPlusHandler != null) {
            mDiabetesPlusHandler.removeCallbacksAndMessages(null);
            mDiabetesPlusHandler = null;
        }
    }

    /**
     * Proxy-reported state change: stored, redrawn, then forwarded to the outer listener.
     */
    @Override
    public void onStateChanged(DeviceState state) {
        Logd(TAG, "onStateChanged，state: " + state);
        mState = state;
        mStateListener.onDeviceStateChanged(mState);
        if (mListener != null) {
            mListener.onStateChanged(state);
        }
    }


    @Override
    public void onDataReceived(DeviceDataInfo info) {
        if (info != null) {
            Logd(TAG, "onDataReceived");
            initBelongUsers(info);
            if (mListener != null) {
                mListener.onDataReceived(info);
            }
        }
    }

    /**
     * For type "07" it adds the id of each belong user whose role name equals the value of a
     * "UserID" reading, skipping ids already present; the list is added to, not cleared. Example:
     * a reading with value "2" and users with roles "1" and "2" adds only the id of role "2". If
     * the list is still empty it falls back to all belong users; other types always take all of
     * them.
     */
    public void initBelongUsers(DeviceDataInfo info) {
        if (info != null) {
        if("07".equalsIgnoreCase(mDeviceType)){
            if (info != null) {
                List<DeviceData> dataList = info.data;
                if (dataList != null) {
                    for (DeviceData deviceData : dataList) {
                        if (deviceData != null) {
                            if ("UserID".equals(deviceData.trd)) {
                                if (getCurrentDevice() != null) {
                                    List<BelongUser> belongUserList = getCurrentDevice().belongUserList;
                                    if (belongUserIds != null && belongUserList != null) {
                                        for (BelongUser belongUser : belongUserList) {
                                            if (deviceData.value != null && belongUser.roleName != null && deviceData.value.equals(belongUser.roleName) && !belongUserIds.contains(belongUser.belongUserId)) {
                                                belongUserIds.add(belongUser.belongUserId);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (belongUserIds.size() == 0) {
                        belongUserIds = tranBelongsUserIds();
                    }
                }
            }
        } else{
            belongUserIds = tranBelongsUserIds();
        }
        }

    }

    /**
     * Returns a new list with the belong user id of every non-null entry of the current device, or
     * an empty list when there is no current device or no user list.
     */
    public List<String> tranBelongsUserIds() {
        List<String> belongUserIds = new ArrayList<>();
        if (getCurrentDevice() != null) {
            List<BelongUser> belongUserList = getCurrentDevice().belongUserList;
            if (belongUserList != null) {
                for (BelongUser belongUser : belongUserList) {
                    if (belongUser != null) {
                        belongUserIds.add(belongUser.belongUserId);
                    }
                }
            }
        }
        return belongUserIds;
    }


    public void setBTDataListener(BTDataListener l) {
        mListener = l;
    }

    public void setUploadedListenter(BTDataUploadListener l) {
        mDataUploadListener = l;
    }

    /**
     * Adds to the running total before forwarding the count to the outer upload listener.
     */
    @Override
    public void onSuccess(int count) {
        mTotalCount += count;
        if (mDataUploadListener != null) {
            mDataUploadListener.onSuccess(count);
        }
    }

    @Override
    public void onFailed(String errorMessage) {
        if (mDataUploadListener != null) {
            mDataUploadListener.onFailed(errorMessage);
        }
    }

    public void onEventMainThread(DeviceUIEvent event) {
        Logi(TAG, "eventBus DeviceUIEvent:" + event);
        // Only type 1 is handled; its parameter is a JSON string carrying title and message.
        if (event.type == 1) {
            showJsDialog(event.param);
        }
    }

    public void onEventMainThread(BaseDataChangeEvent event) {
        // A change in the user's device data rebinds the panel with the new lists.
        bindDevices(event.mBTDeviceList, event.mOtherDeviceList);
    }

    private void showJsDialog(String param) {
        JSONObject jsonParam = JSON.parseObject(param);
        String title = jsonParam.getString("title");
        String message = jsonParam.getString("message");
        // A message that is null or empty shows nothing, even when a title is present.
        if (!TextUtils.isEmpty(message)) {

            if (mJsDialog == null) {
                mJsDialog = LoadMessageUtils.createDialog(mContext, title, message,
                        R.string.selvodor_care_know_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        }, 0, null);
            } else {
                mJsDialog.setTitle(title);
                mJsDialog.setMessage(message);
            }
            // Avoids calling show again on a dialog that is already visible after its text was
            // updated.
            if (!mJsDialog.isShowing()) {
                mJsDialog.show();
            }
        }
    }

    public LoadingStatusView getLoadStatusView() {
        return mStatusView;
    }


    /**
     * Holds the wording for the current category and turns each DeviceState into title, hint,
     * icon, drawer and notification updates. reset must run before onDeviceStateChanged so the
     * hint strings are loaded.
     */
    public class DeviceStateLister {
        private String mConnectingHint;
        private String mDataLoadingHint;
        private String mConnectFaileHint;
        private String mDisconnectHint;
        private String mInitHint;
        private String mTitle;
        private String mInitTitle;
        private String mInitTitleSmart;
        private String mDeviceUrl;
        private String mDeviceTypeName;
        private String mCelingAttachTitle;


        public void reset(String type) {
            initWording(type);
            showUIInitial();
        }

        /**
         * CONNECT shows the animated connecting hint, CONNECTTED the loading hint, failures and
         * timeouts the failure hint, and DISCONNECT the disconnect hint. WEBVIEW_READY keeps the
         * current texts, and every other state redraws the initial panel. The drawer is refreshed
         * for every state.
         */
        public void onDeviceStateChanged(DeviceState curState) {

            if (curState == DeviceState.CONNECT) {
                showUIConnecting();
            } else if (curState == DeviceState.CONNECTTED) {
                showUIDataLoading();
            } else if (curState == DeviceState.CONNECT_FAILED ||
                    curState == DeviceState.CONNECT_TIMEOUT) {
                showUIConnectFail();
            } else if (curState == DeviceState.DISCONNECT) {
                showUIDisconnect();
            } else if (curState == DeviceState.WEBVIEW_READY) {
                //do nothing
            } else {
                showUIInitial();
            }

            updateDrawerData(curState);

            //针对体温计的通知栏的处理
            if ("04".equalsIgnoreCase(mDeviceType)) {
                if (curState == DeviceState.CONNECTTED) {
                    showDeviceConnectNotification();
                } else if (curState == DeviceState.DISCONNECT || curState == DeviceState.CONNECT_FAILED || curState == DeviceState.CONNECT_TIMEOUT) {
                    showDeviceDisconnectNotification();
                }
            }

        }

        /**
         * Chooses the extend info key: "1" when Bluetooth is disabled or closed, "4" when
         * connected, and "3" for every other state. Example: adapter open and state CONNECT gives
         * "3". Without a current device or extend map the previous drawerDetails are kept and the
         * drawer is reinitialised with them.
         */
        private void updateDrawerData(DeviceState curState) {
            String key = "";
            if (mBoundDeviceInfo.getCurrentDevice() != null && mBoundDeviceInfo.getCurrentDevice().extendValMap != null) {
                if (curState == DeviceState.BLE_DISENABLED || !BTManager.getInstance().isOpen()) {
                    key = "1";
                } else {
                    if (curState == DeviceState.CONNECT) {
                        key = "3";
                    } else if (curState == DeviceState.CONNECTTED) {
                        key = "4";
                    } else {
                        key = "3";
                    }
                }
                BTDeviceExtendInfo extendInfo = mBoundDeviceInfo.getCurrentDevice().extendValMap.get(key);
                // A missing key clears the details, which returns title and status taps to their
                // device actions.
                drawerDetails = extendInfo != null ? extendInfo.details : null;
            }
            TaoLog.Logi(TAG, "curState=" + curState + ",key=" + key);
            mDrawerView.init(drawerDetails);
        }

        /**
         * Picks the title, hint, logo and right button from the bound counts. No devices at all
         * gives the bind prompt. No BT devices gives the "acquiring info" hint, with the device's
         * name and logo when exactly one other device exists. One BT device, or a selected one
         * among several, shows its name and a connecting or open-Bluetooth hint. Example: zero BT
         * and two other devices give the generic service title and no logo.
         */
        private void showUIInitial() {
            if (mBoundDeviceInfo.getBoundDeviceNum() == 0) {
                mTitle = mContext.getString(R.string.selvodor_care_to_bind_device_title);
                mInitHint = mContext.getString(R.string.selvodor_care_to_bind_device_text);
                updateRigthText(mContext.getString((R.string.selvodor_care_device_menu_bind_text)));
                mDeviceIcon.setVisibility(View.GONE);
                mCelingAttachTitle = mInitTitle;
            } else {
                // A border colour of 0 is fully transparent, so the border drawn for the bind
                // prompt disappears once a device is bound.
                mRightTextView.setBorderColor(0);
                mDeviceIcon.setVisibility(View.VISIBLE);
                updateRigthText(mContext.getString((R.string.selvodor_care_device_menu_manage_text)));
                if (mBoundDeviceInfo.getBoundBtDeviceNum() == 0) {
                    mInitHint = mContext.getString(R.string.selvodor_care_device_acquiring_info);
                    if (mBoundDeviceInfo.getBoundOtherDeviceNum() == 1) {
                        if (mBoundDeviceInfo.getOtherDeviceList() != null) {
                            SmartDeviceInfo curDeviceInfo = mBoundDeviceInfo.getOtherDeviceList().get(0);
                            mTitle = curDeviceInfo.deviceName;
                            mDeviceUrl = curDeviceInfo.deviceLogo;
                        }
                    } else if (mBoundDeviceInfo.getBoundOtherDeviceNum() > 1) {
                        mDeviceUrl = null;
                        mTitle = mInitTitle;
                    }
                    mCelingAttachTitle = mInitTitle;
                } else if (mBoundDeviceInfo.getBoundBtDeviceNum() == 1) {
                    if (mBoundDeviceInfo.getCurrentDevice() != null) {
                        mTitle = mBoundDeviceInfo.getCurrentDevice().deviceName;
                        mDeviceUrl = mBoundDeviceInfo.getCurrentDevice().deviceLogo;
                    }
                    if (BTManager.getInstance().isOpen()) {
                        mInitHint = mConnectingHint;
                    } else {
                        mInitHint = mContext.getString(R.string.selvodor_care_to_openBT_text);
                    }
                    mCelingAttachTitle = mCelingAttachNoConnectTitle;
                } else {
                    if (mBoundDeviceInfo.getCurrentDevice() == null) {
                        mTitle = mInitTitleSmart;
                        // For types "04" and "05" mInitHint keeps whatever it held before, so only
                        // the other types show the click-to-sync hint.
                        if ("04".equalsIgnoreCase(mDeviceType) || "05".equalsIgnoreCase(mDeviceType)) {
                            Logi(TAG, "儿童或者备孕体温计面板不判断设备数量");
                        } else {
                            mInitHint = mContext.getString(R.string.selvodor_care_click_sync_text);
                        }
                        // With no device selected there is no device name, so the "not connected"
                        // title is formatted with the category's type name.
                        mCelingAttachTitle = String.format(mContext.getString(R.string.selvodor_device_no_connect), mDeviceTypeName);
                    } else {
                        mCelingAttachTitle = mCelingAttachNoConnectTitle;
                        mTitle = mBoundDeviceInfo.getCurrentDevice().deviceName;
                        mDeviceUrl = mBoundDeviceInfo.getCurrentDevice().deviceLogo;
                        if (BTManager.getInstance().isOpen()) {
                            mInitHint = mConnectingHint;
                        } else {
                            mInitHint = mContext.getString(R.string.selvodor_care_to_openBT_text);
                        }
                    }
                }
            }
            updateDeviceStatusUI(mTitle, mInitHint, mDeviceUrl, false);
        }

        private void showUIConnecting() {
            // The ceiling title is only stored here; it reaches the screen through
            // updateDeviceStatusUI, which runs only while Bluetooth is open.
            mCelingAttachTitle = mCelingAttachNoConnectTitle;
            if (BTManager.getInstance().isOpen()) {
                updateDeviceStatusUI(mTitle, mConnectingHint, mDeviceUrl, true);
            }
        }

        private void showUIDataLoading() {
            mCelingAttachTitle = mCelingAttachConnectedTitle;
            updateDeviceStatusUI(mTitle, mDataLoadingHint, mDeviceUrl, false);
        }

        private void showUIConnectFail() {
            mCelingAttachTitle = mCelingAttachNoConnectTitle;
            // With Bluetooth closed the failure hint would be misleading, so the initial panel
            // with the open-Bluetooth hint is shown instead.
            if (BTManager.getInstance().isOpen()) {//满足连接失败才显示没有可连接的错误提示
                updateDeviceStatusUI(mTitle, mConnectFaileHint, mDeviceUrl, false);
            } else {
                showUIInitial();
            }
        }

        private void showUIDisconnect() {
            mCelingAttachTitle = mCelingAttachDisConnectTitle;
            updateDeviceStatusUI(mTitle, mDisconnectHint, mDeviceUrl, false);
        }


        /**
         * The parameter receives the category given to reset. Base hints are loaded first, and
         * then the matching category overrides some of them: "102" and "103" also change the
         * loading text, and "103" changes the connecting text. Unknown categories get the generic
         * service names.
         */
        private void initWording(String mDeviceType) {

            mConnectingHint = mContext.getString(R.string.selvodor_care_connecting_text);
            mDataLoadingHint = mContext.getString(R.string.selvodor_care_loading_text);
            mConnectFaileHint = mContext.getString(R.string.selvodor_care_connect_fail_text);
            mDisconnectHint = mContext.getString(R.string.selvodor_care_disconnect_text);
            if ("102".equalsIgnoreCase(mDeviceType)) {
                mInitTitle = "体温服务";
                mDataLoadingHint = mContext.getString(R.string.selvodor_care_thermometer_loading_text);
                mDeviceTypeName = "智能体温计";
                mInitTitleSmart = "智能体温计未连接";
            } else if ("103".equalsIgnoreCase(mDeviceType)) {
                mInitTitle = "体重服务";
                mConnectingHint = mContext.getString(R.string.selvodor_care_weight_connecting_text);
                mDeviceTypeName = "智能体脂秤";
                mInitTitleSmart = "智能体脂秤未连接";
                mDataLoadingHint = mContext.getString(R.string.selvodor_care_weight_loading_text);

            } else if ("101".equalsIgnoreCase(mDeviceType)) {
                mInitTitle = "血压服务";
                mDeviceTypeName = "智能血压计";
                mInitTitleSmart = "智能血压计未连接";
            } else if ("100".equalsIgnoreCase(mDeviceType)) {
                mInitTitle = "血糖服务";
                mDeviceTypeName = "智能血糖仪";
                mInitTitleSmart = "智能血糖仪未连接";
            } else {
                mInitTitle = "智爱服务";
                mDeviceTypeName = "智爱设备";
                mInitTitleSmart = "智爱设备未连接";
            }
            // Starts the ceiling text at the service title until a state handler sets a
            // device-specific one.
            mCelingAttachTitle = mInitTitle;
        }

        /**
         * @Description: 底部通知
         */
        private void showDeviceConnectNotification() {
            // Posts only on the change into connected; the shared mNotificationState stops
            // repeated CONNECTTED callbacks from reposting.
            if (mNotificationState != State.connected) {
                mNotificationState = State.connected;
                if (mDeviceNotificationManager == null) {
                    mDeviceNotificationManager = new DeviceNotificationManager();
                }
                mDeviceNotificationManager.showConnectNotification(mContext.getString(R.string.selvodor_care_device_notification_title_child_thermometer), mContext.getString(R.string.selvodor_care_device_notification_content_child_thermometer_connected));
            }
        }

        /**
         * @Description: 底部断开连接通知
         */
        private void showDeviceDisconnectNotification() {
            // Posts only on the change into disconnected, so DISCONNECT, CONNECT_FAILED and
            // CONNECT_TIMEOUT in a row produce one notification.
            if (mNotificationState != State.disconnect) {
                mNotificationState = State.disconnect;
                if (mDeviceNotificationManager == null) {
                    mDeviceNotificationManager = new DeviceNotificationManager();
                }
                mDeviceNotificationManager.showDisconnectNotification(mContext.getString(R.string.selvodor_care_device_notification_title_child_thermometer), mContext.getString(R.string.selvodor_care_device_notification_content_disconnect));
            }
        }


        /**
         * Writes the texts, starts or stops the status animation and records that in isStartAnim,
         * then updates the logo. A null or empty ceiling title leaves the previous ceiling text on
         * screen.
         */
        private void updateDeviceStatusUI(String title, String message, String logo, boolean isConnecting) {

            mTitleView.setText(title);
            mStatusView.setText(message);

            isStartAnim = isConnecting;
            if (isConnecting) {
                mStatusView.startAnim();
            } else {
                mStatusView.stopAnim();
            }
            updateDeviceIcon(logo);
            if (!TextUtils.isEmpty(mCelingAttachTitle)) {
                mCelingAttachTextView.setText(mCelingAttachTitle);
            }
        }

        private void updateRigthText(String text) {
            if (!TextUtils.isEmpty(text)) {
                mRightTextView.setText(text);
                mRightTextView.setVisibility(View.VISIBLE);
            } else {
                mRightTextView.setVisibility(View.GONE);
            }
        }

        /**
         * An empty or null logo URL falls back to the bundled default device image.
         */
        private void updateDeviceIcon(String logo) {
            if (!TextUtils.isEmpty(logo)) {
                mDeviceIcon.setImageUrl(logo);
            } else {
                mDeviceIcon.setImageResource(R.drawable.selvodor_ic_care_default_device);
            }
        }
    }

    /**
     * Both values are copied into each DeviceDataInfo built from a SugarPlus scan.
     */
    private static final int DATA_REMOVE_DUP = 1; // 超过两次提示集合数据要去重
    private static final int OPRATION_TIME_OUT = 3; // 弹窗等确认操作超时时长

    public SmartDeviceInfo getCurrentDevice() {
        return mBoundDeviceInfo.getCurrentDevice();
    }

    public List<String> getBelongUsers() {
        return belongUserIds;
    }

    /**
     * Device icon opens the selector only with more than one BT device, the right text opens
     * device management, and the left icon goes back. Title and status taps toggle the drawer when
     * it has details. Otherwise, with BT devices bound, they ask to enable Bluetooth when a device
     * is selected or only one exists, and open the selector when several exist and none is
     * selected.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.selvodor_care_btl_device_icon) {
            if (mDeviceSelectListener != null
                    && mBoundDeviceInfo.getBoundBtDeviceNum() > 1) {
                mDeviceSelectListener.onClick(v);
            }
        } else if (v.getId() == R.id.selvodor_care_btl_right_text) {
            if (mDeviceManagerListener != null) {
                mDeviceManagerListener.onClick(v);
            }
        } else if (v.getId() == R.id.selvodor_care_btl_left_back) {//返回键
            onBackPressed();

        } else if (v.getId() == R.id.selvodor_care_btl_device_title
                || v.getId() == R.id.selvodor_care_btl_devcie_status) {
            if ( drawerDetails!=null && drawerDetails.size() != 0) {
                doDrawerClick();
            } else {
                if (mBoundDeviceInfo.getBoundBtDeviceNum() > 0) {
                    if (getCurrentDevice() != null
                            || mBoundDeviceInfo.getBoundBtDeviceNum() == 1) {
                        if (!BTManager.getInstance().isOpen()) {
                            if (mDeviceBlueTooth == null) {
                                mDeviceBlueTooth = new DeviceBlueTooth();
                            }
                            mDeviceBlueTooth.showBlueToothDialog((Activity) mContext);
                            // The state is changed without a redraw; the panel updates when
                            // onBTOpen reports the adapter open.
                            mState = DeviceState.BLE_ENABLING;
                        }
                    } else {
                        if (mDeviceSelectListener != null) {
                            mDeviceSelectListener.onClick(v);
                        }
                    }
                }
            }
        }
    }

    /**
     * While connecting, the Activity is finished only after the user confirms the dialog;
     * otherwise it finishes at once.
     */
    private void onBackPressed() {
        if (isConnecting()) {
            LoadMessageUtils.showDialog(mContext, null, mContext.getString(R.string.back_blood_sugar_dialog_msg), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) mContext).finish();
                }
            }, true);

        } else {
            ((Activity) mContext).finish();
        }
    }

    public void setOnDeviceTypeListListener(DialogInterface.OnClickListener listener) {
        mDeviceTypeListListener = listener;
    }


    public void setOndeviceSelectListener(OnClickListener deviceSelectListener) {
        this.mDeviceSelectListener = deviceSelectListener;
    }

    public void setOndeviceManagerListener(OnClickListener deviceManagerListener) {
        this.mDeviceManagerListener = deviceManagerListener;
    }

    public String getCategoryType() {
        return mCategoryType;
    }

    @Override
    public void onDrawerClick() {
        // Taps from the drawer are ignored while there are no details to show.
        if (drawerDetails!=null && drawerDetails.size() != 0) {
            doDrawerClick();
        }
    }

    /**
     * An open drawer is closed; a closed one opens only while Bluetooth is open, otherwise the
     * enable-Bluetooth dialog is shown and the state becomes BLE_ENABLING.
     */
    public void doDrawerClick() {
        JKMultiDirectionSlidingDrawer drawer = mDrawerView.getDrawer();
        if (drawer != null) {
            if (drawer.isOpened()) {
                drawer.animateClose();
            } else {
                if (!BTManager.getInstance().isOpen()) {
                    if (mDeviceBlueTooth == null) {
                        mDeviceBlueTooth = new DeviceBlueTooth();
                    }
                    mState = DeviceState.BLE_ENABLING;
                    mDeviceBlueTooth.showBlueToothDialog((Activity) mContext);
                } else {
                    drawer.animateOpen();
                }
            }
        }
    }

    public void onEventMainThread(BarColorChangeEvent event) {
        if (event != null) {
            int color = event.color;
            mDrawerView.setBarTvColorValue(color);
            mStatusView.setColorValue(color);
            // The right-text border is recoloured only while no device is bound, because
            // showUIInitial makes it transparent once devices exist.
            if(mBoundDeviceInfo != null && mBoundDeviceInfo.getBoundDeviceNum() == 0){
                mRightTextView.setBorderColor(color);
            }
        }
    }

    /**
     * Holds the bound BT and non-BT device lists, the currently selected BT device and a cached
     * extend info entry. It counts as initialised once a BT list has been assigned, even a null
     * one.
     */
    public class BoundDeviceInfo {

        private List<SmartDeviceInfo> mDeviceList;
        private List<SmartDeviceInfo> mOtherDeviceList;
        private String mCurDeviceId;
        private SmartDeviceInfo mCurentDevice;
        private BTDeviceExtendInfo mCurExtInfo;
        private boolean mIsInited = false;

        public boolean isInitialized() {
            return mIsInited;
        }

        public void setBoundBtDevices(List<SmartDeviceInfo> deviceList) {
            mIsInited = true;
            mDeviceList = deviceList;
        }

        /**
         * Replaces the belong user list of every BT device entry with the given id; nothing
         * changes when any argument or the device list is null.
         */
        public void changeBelongUsers(String deviceId, List<BelongUser> belongUserList){
        if(deviceId != null && mDeviceList!=null && belongUserList != null){
            for(SmartDeviceInfo deviceInfo : mDeviceList){
                if(deviceInfo != null && deviceInfo.deviceId != null && deviceInfo.deviceId.equals(deviceId)){
                    deviceInfo.belongUserList = belongUserList;
                }
            }

        }
        }

        public void setBoundOtherDevices(List<SmartDeviceInfo> deviceList) {
            mOtherDeviceList = deviceList;
        }

        /**
         * An empty id clears the selection. A non-empty id selects the first matching BT device
         * and is saved as last used even when no entry matches. Afterwards the outer ceiling
         * titles are rebuilt from the selected device's name, or set to null when there is no
         * name.
         */
        public void changeDevice(String deviceId) {
            mCurDeviceId = deviceId;
            if (!TextUtils.isEmpty(mCurDeviceId)) {
                SmartDeviceInfo tempDevice = null;
                if (mDeviceList != null && mDeviceList.size() > 0) {
                    for (int i = 0; i < mDeviceList.size(); i++) {
                        tempDevice = mDeviceList.get(i);
                        if (tempDevice != null && mCurDeviceId.equals(tempDevice.deviceId)) {
                            mCurentDevice = tempDevice;
                            break;
                        }
                    }
                }
                DeviceUtil.setLastUseDevice(mCategoryType, mCurDeviceId);
            } else {
                mCurentDevice = null;
            }
            if (mCurentDevice != null && !TextUtils.isEmpty(mCurentDevice.deviceName)) {
                // Reads the device through mBoundDeviceInfo, which is this same instance once the
                // outer constructor has assigned it.
                mCelingAttachConnectedTitle = String.format(mContext.getString(R.string.selvodor_device_connected), mBoundDeviceInfo.getCurrentDevice().deviceName);
                mCelingAttachNoConnectTitle = String.format(mContext.getString(R.string.selvodor_device_no_connect), mBoundDeviceInfo.getCurrentDevice().deviceName);
                mCelingAttachDisConnectTitle = String.format(mContext.getString(R.string.selvodor_device_dis_connect), mBoundDeviceInfo.getCurrentDevice().deviceName);
            } else {
                mCelingAttachConnectedTitle = null;
                mCelingAttachDisConnectTitle = null;
                mCelingAttachNoConnectTitle = null;
            }
        }

        public int getBoundDeviceNum() {
            return getBoundBtDeviceNum() + getBoundOtherDeviceNum();
        }

        private List<SmartDeviceInfo> getOtherDeviceList() {
            return mOtherDeviceList;
        }

        /**
         * A null list counts as zero devices, so the counting methods work before any list has
         * been set.
         */
        private int getBoundBtDeviceNum() {
            return mDeviceList == null ? 0 : mDeviceList.size();
        }

        private int getBoundOtherDeviceNum() {
            return mOtherDeviceList == null ? 0 : mOtherDeviceList.size();
        }

        public String getBoundDeviceCategory() {
            // Category of the first BT device only, or null when no BT device is bound.
            return getBoundBtDeviceNum() > 0 ? mDeviceList.get(0).categoryType : null;
        }

        /**
         * Returns the cached entry while its status, as a string, equals the key, and looks the
         * key up again otherwise. Example: cached status 3 with key "3" returns the cache; key "4"
         * reads the "4" entry, or null when missing.
         */
        public BTDeviceExtendInfo getCurrentExtendInfo(final String pKey){
            if(mCurExtInfo == null || !String.valueOf(mCurExtInfo.status).equals(pKey)){
                //只有之前缓存的扩展信息与最新的状态不一致时
                //或之前缓存为null时，读取当前扩展信息status
                mCurExtInfo = null;
                if(mCurentDevice != null && mCurentDevice.extendValMap != null){
                    mCurExtInfo = mCurentDevice.extendValMap.get(pKey);
                }
            }
            return mCurExtInfo;
        }
        public SmartDeviceInfo getCurrentDevice() {
            return mCurentDevice;
        }

        /**
         * Returns the first BT device of type "03" whose upper-cased device code appears in the
         * reported serial and whose supply field equals the auth key. Example: code "ab12" matches
         * a serial containing "AB12". Returns null when nothing matches.
         */
        public SmartDeviceInfo getDiabetesPlusDevice(String mac, String authKey) {
            SmartDeviceInfo diebetesDeviceInfo = null;
            if (mDeviceList != null) {
                for (SmartDeviceInfo deviceInfo : mDeviceList) {
                    if (deviceInfo.deviceType != null && deviceInfo.deviceSupply != null && deviceInfo.deviceCode != null && mac != null && deviceInfo.deviceType.equals("03") && mac.contains(deviceInfo.deviceCode.toUpperCase()) && deviceInfo.deviceSupply.equals(authKey)) {
                        diebetesDeviceInfo = deviceInfo;
                        break;
                    }
                }
            }
            return diebetesDeviceInfo;
        }
    }

    /**
     * Status text view and its three formatted titles, shared by DeviceStateLister and
     * BoundDeviceInfo.changeDevice.
     */
    private TextView mCelingAttachTextView;
    private String mCelingAttachConnectedTitle;
    private String mCelingAttachNoConnectTitle;
    private String mCelingAttachDisConnectTitle;

    /**
     * Runs the SugarPlus results on the handler's thread: 0 redraws the current state, 1 reports
     * that no bound device matched, 2 rebinds to the matched device, and 3 delivers readings.
     */
    private class DiabetesPlusHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    if (mStateListener != null) {
                        mStateListener.onDeviceStateChanged(mState);
                    }

                    break;
                case 1: //没有绑定的设备
                    if (mStateListener != null) {
                        mStateListener.showUIDisconnect();
                    }
                    // "Yes" hands the click on to the device type list listener, when one is set;
                    // "no" only closes the dialog.
                    LoadMessageUtils.createDialog(mContext, "", mContext.getString(R.string.selvodor_scan_device_diabetes_no_bind), R.string.selvodor_care_yes, (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (mDeviceTypeListListener!=null){
                                mDeviceTypeListListener.onClick(dialog,which);
                            }

                        }
                    }), R.string.selvodor_care_no, (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })).show();
                    break;

                case 2:
                    if (mProxy != null && msg.obj != null && msg.obj instanceof SmartDeviceInfo) {
                        SmartDeviceInfo deviceInfo = (SmartDeviceInfo) msg.obj;
                        if (!TextUtils.isEmpty(deviceInfo.deviceId)) {

                            // Switches id, last used device, selection and proxy binding directly,
                            // without bindDevice, so mState is not reset and no new connection is
                            // started.
                            mDeviceId = deviceInfo.deviceId;
                            DeviceUtil.setLastUseDevice(mCategoryType, mDeviceId);
                            if (mBoundDeviceInfo != null) {
                                mBoundDeviceInfo.changeDevice(mDeviceId);
                            }
                            mProxy.bindDevice(deviceInfo.deviceId, deviceInfo.deviceModel, deviceInfo.macAddress, deviceInfo.deviceSource);

                        }
                    }

                    break;

                case 3:
                    if (msg.obj != null && msg.obj instanceof DeviceDataInfo) {
                        DeviceDataInfo listData= (DeviceDataInfo) msg.obj;
                        // Readings from a SugarPlus scan are published as a DATA_CHANGED event on
                        // EventBus rather than passed to mListener.
                        EventBus.getDefault().post(new DeviceEvent(DeviceEvent.EventType.DATA_CHANGED, listData));
                        if (mStateListener != null) {
                            // The service was closed in onSuccess, so after delivering the data
                            // the panel and drawer show the disconnected state.
                            mStateListener.showUIDisconnect();
                            mStateListener.updateDrawerData(DeviceState.DISCONNECT);
                        }
                    }

                    break;
            }
        }
    }
}
