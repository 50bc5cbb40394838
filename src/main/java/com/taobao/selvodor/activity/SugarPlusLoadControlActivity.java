/*
 * Runs the Bluetooth LE import of blood sugar records from a meter for the member passed in the
 * intent. onCreate checks SDK and BLE support, then either starts the scan at once or asks to turn
 * Bluetooth on and waits for a state broadcast or a delayed timeout check. The scan runs on a
 * worker thread through SugarPlusServiceInstance, and its listener posts messages to
 * ControlHandler, which drives changeUI through states 0 (start), 1 (connecting) and 2 (reading).
 * A successful scan is uploaded as JSON, the returned records get date header rows, and the list
 * goes to the result screen; currentState is shared by the back key, the control button and the
 * Bluetooth receiver.
 */
package com.taobao.selvodor.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.diebetes.DiebetesPlusStatus;
import com.telnovan.diebetes.DiebetesServiceExceptionCode;
import com.telnovan.diebetes.Status;
import com.alibaba.fastjson.JSON;
import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.activity.DeviceTypeListActivity;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.out.SugarPlusOutData;
import com.taobao.selvodor.business.out.SugarPlusRecord;
import com.taobao.selvodor.event.FinishRequestEvent;
import com.taobao.selvodor.eventBus.FamilyInfoEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.listener.DeviceDiabetesPlusUploadListener;
import com.taobao.alijk.manager.DeviceDiabetesPlusManager;
import com.taobao.alijk.plugin.DeviceEvent;
import com.taobao.selvodor.sugarplus.SugarPlusReceiveListener;
import com.taobao.selvodor.sugarplus.SugarPlusServiceInstance;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.view.DiabetesDialog;
import com.taobao.alijk.view.DiabetesProgressBar;
import com.taobao.diandian.util.TaoLog;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SugarPlusLoadControlActivity extends DdtBaseActivity {
    public static final String TAG = "SugarPlusLoadControlActivity";

    /**
     * Message codes that ControlHandler switches on; UPDATE_STATE carries the target UI state in
     * arg1, and POP_FAILED_INFO carries the SDK error code in obj.
     */
    public static final int UPDATE_STATE = 1;
    public static final int POP_FAILED_INFO = 2;
    public static final int UPDATE_RECORDS = 3;
    public static final int UPDATE_PROMPT_TEXT = 4;
    public static final int ENABLING_BT_CHECKING = 5;

    //用户加载的提示文字状态改变时间间隔
    public static final int UPDATE_PROMPT_TEXT_WAIT_TIME_MS = 2000;
    //询问用户开启蓝牙后，等待该时间判断蓝牙是否打开，单位：毫秒
    public static final int WAITING_BT_ENABLE_TIME_MS = 4000;
    //支持的SDK的最小版本
    public static final int SUPPORT_SDK_MIN_VERSION = 18;

    /**
     * Rows handed to the result screen: parseData appends date header rows (type 0) and value rows
     * (type 1) to whatever is already here, and jumpToResultActivity(true) swaps in an empty list.
     */
    private ArrayList<SugarPlusRecord> mData = new ArrayList<>();
    private String memberUserId = "";

    //蓝牙数据加载过程的各个阶段，具体看change UI
    private int currentState = 0;
    /**
     * Number of records returned by the upload, counting null entries but not the inserted date
     * rows; it stays 0 when the scan found no data.
     */
    private int recordsCount = 0;
    /**
     * Guards unregisterReceiver in onDestroy, which throws IllegalArgumentException for a receiver
     * that was never registered; registration only happens once the user agrees to turn Bluetooth
     * on.
     */
    private boolean registeredReceiver = false;
    //蓝牙开启失败的弹窗是否已经显示
    private boolean btEnbaleFailedDialogShown = false;
    /**
     * Set when the user cancels through the control button, so that POP_FAILED_INFO errors from
     * the stopped scan show no dialog; entering state 1 clears it again.
     */
    private boolean btClosed;
    private int sdkVersion = android.os.Build.VERSION.SDK_INT;

    private BluetoothAdapter bluetoothAdapter;
    private ControlHandler controlHandler;
    /**
     * Grows by one on every prompt tick and is never reset; the shown string is
     * promptStringId[index % PROMPT_STRING_LEN], so index 7 gives 7 % 5 = 2, the third prompt.
     */
    private int promptIdIndex;
    private int[] promptStringId = {
            R.string.selvodor_diabetes_plus_prompt1,
            R.string.selvodor_diabetes_plus_prompt2,
            R.string.selvodor_diabetes_plus_prompt3,
            R.string.selvodor_diabetes_plus_prompt4,
            R.string.selvodor_diabetes_plus_prompt5,
    };
    /**
     * Instance initializers run in textual order, so the array above already exists when its
     * length is read here.
     */
    private final int PROMPT_STRING_LEN = promptStringId.length;

    private DiabetesProgressBar progressBar;
    private Button controlButton;
    private ControlBUttonListener listener;
    private TextView promptTextView;
    private RelativeLayout btEnablingLayout;

    private AlertDialog btEnableFailedDialog;
    private AlertDialog btNotEnabledDialog;
    private DiabetesDialog importFailDialog;

    /**
     * Filter for ACTION_STATE_CHANGED, built only inside the enable-Bluetooth dialog's click
     * handler.
     */
    private IntentFilter blurtoothFilter;

    //监听蓝牙状态的改变，当蓝牙状态变为开启后，移除蓝牙开启检测任务
    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TaoLog.Logi(TAG, "stateChangeReceiver intent: " + intent);
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                        if (!isFinishing()) {
                            // A missing extra falls back to 10, the value of
                            // BluetoothAdapter.STATE_OFF, so such an intent takes the off branch.
                            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 10);
                            //蓝牙开启，移除开启蓝牙失败的检查Message
                            if (state == BluetoothAdapter.STATE_ON) {
                                //移除动画，弹出toast表示蓝牙开启，移除检查message
                                btEnablingLayout.setVisibility(View.GONE);
                                Toast.makeText(SugarPlusLoadControlActivity.this, getApplicationContext().getResources().getString(R.string.selvodor_diabetes_plus_bt_enabled), Toast.LENGTH_SHORT).show();
                                controlHandler.removeMessages(ENABLING_BT_CHECKING);
                                // Marking the failure dialog as shown here keeps a later STATE_OFF
                                // broadcast from showing the enable-failed dialog once Bluetooth
                                // has come on.
                                btEnbaleFailedDialogShown = true;
                                TaoLog.Logi(TAG, "Bt is enabled");
                                // Only start from the start state, so a repeated STATE_ON
                                // broadcast while a scan runs does not launch a second scan.
                                if (currentState == 0) {
                                    startLoadBloodSugarRecord();
                                }
                                //蓝牙关闭，提示蓝牙失败
                            } else if (state == BluetoothAdapter.STATE_OFF) {
                                //移除动画，如果弹窗没被展示出来，那么展示关闭弹窗。
                                btEnablingLayout.setVisibility(View.GONE);
                                // Both this branch and the ENABLING_BT_CHECKING timeout can report
                                // the failure; the flag lets the dialog appear at most once.
                                if (!btEnbaleFailedDialogShown) {
                                    showBtEnbaleFailedDialog();
                                }
                                TaoLog.Logi(TAG, "Bt is disabled");
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selvodor_sugar_plus_loading_activity);
        Intent intent = getIntent();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Returning here leaves controlHandler null, which is why finish and onDestroy null-check
        // it before use.
        if (intent == null || bluetoothAdapter == null) {
            finish();
            return;
        }
        memberUserId = intent.getStringExtra("bundle_memberUserId");
        // Created on the main thread, so the handler is bound to the main looper and its messages
        // touch views on the UI thread.
        controlHandler = new ControlHandler();

        showActionBar(getResources().getString(R.string.selvodor_diabetes_load_title));
        setOptionMenuEnabled(null, false);

        View rootView = findViewById(android.R.id.content);
        rootView.setBackgroundResource(R.color.C_white);

        //初始化View
        progressBar = (DiabetesProgressBar) findViewById(R.id.selvodor_loading_daibetes_plus_bar);
        controlButton = (Button) findViewById(R.id.selvodor_import_button);
        listener = new ControlBUttonListener();
        controlButton.setOnClickListener(listener);
        promptTextView = (TextView) findViewById(R.id.selvodor_prompt_text);
        btEnablingLayout = (RelativeLayout) findViewById(R.id.mask_layout);

        TextView enablingTextView = (TextView) findViewById(R.id.start_date);
        enablingTextView.setText(getResources().getString(R.string.selvodor_diabetes_plus_bt_enabling));

        //responsible for enabling bluetooth, so that touch event of progressbar should be consumed.
        btEnablingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Needs controlHandler and all the views above to be set, since state 0 removes handler
        // messages and resets the button, text and progress bar.
        changeUI(0);

        //在进行某些操作的时候需要蓝牙权限
        PackageManager packageManager = getPackageManager();
        boolean adminPermission;
        // Both permission results are only logged; no later step depends on them.
        boolean adapterPermission = packageManager.checkPermission(Manifest.permission.BLUETOOTH, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        adminPermission = packageManager.checkPermission(Manifest.permission.BLUETOOTH_ADMIN, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        TaoLog.Logi(TAG, "adapter Permission: " + adapterPermission);
        TaoLog.Logi(TAG, "adapter Permission: " + adminPermission);
        // The import starts once Bluetooth is on (at once, or after the user lets it be enabled).
        if (checkSupportVersion()) {
            // When checkSupportVersion returns false it has already shown the unsupported dialog
            // or called finish, so no Bluetooth check is made.
            checkBluetoothState();
        }
    }

    /**
     * 展示血糖仪设备无法使用的弹窗
     */
    private void showNoEnableDialog() {
        //弹窗询问用户是否绑定设备，跳转到设备选择页或者血糖仪绑定管理页
        AlertDialog alertDialog = MessageUtils.createDialog(this, "", getString(R.string.selvodor_scan_device_diabetes_import),
                R.string.selvodor_scan_device_diabetes_has_bind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putString("deviceType", "03");
                        bundle.putString("categoryType", "100");
                        ActivityJumpUtil.getInstance().switchPanel(SugarPlusLoadControlActivity.this, "com.taobao.alijk.activity.DeviceContainerActivity", bundle);
                        finish();
                    }

                }, R.string.selvodor_scan_device_diabetes_not_bind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putString("categoryType", "100");
                        ActivityJumpUtil.getInstance().switchPanel(SugarPlusLoadControlActivity.this, DeviceTypeListActivity.class, bundle);
                        finish();
                    }
                });
        alertDialog.show();
    }

    /**
     * 检测SDK是否支持，检测蓝牙是否支持；
     */
    private boolean checkSupportVersion() {
        // Returns false in two ways: an unsupported SDK shows a dialog that finishes the activity
        // only when tapped, while a missing BLE feature shows a toast and finishes at once.
        boolean support = true;
        boolean sdkSupported = SugarPlusServiceInstance.getInstance().checkSdkSupport();
        if (!sdkSupported) {
            support = false;
            Dialog dialog = MessageUtils.createDialog(this, "", getString(R.string.selvodor_diabetes_plus_sdk_not_support),
                    R.string.selvodor_diabetes_i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }, 0, null);
            if (!isFinishing()) {
                dialog.show();
            }
        } else {
            boolean bleSupport = false;
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                bleSupport = true;
            }
            if (!bleSupport) {
                support = false;
                MessageUtils.showToast(GlobalConfig.getApplication().getResources().getString(R.string.selvodor_ble_not_support));
                finish();
            }
        }
        return support;
    }

    /**
     * 检查蓝牙是否开启，SDK 18以上才需要检查
     */
    private void checkBluetoothState() {
        // Below version 18 nothing else happens: no scan starts, and the screen stays in state 0
        // with only the button active.
        if (sdkVersion >= SUPPORT_SDK_MIN_VERSION) {
            TaoLog.Logi(TAG, "Bluetooth state is " + bluetoothAdapter.getState());
            TaoLog.Logi(TAG, "Bluetooth state is " + bluetoothAdapter.isEnabled());
            if (!bluetoothAdapter.isEnabled()) {
                //蓝牙没有开启
                if (!isFinishing()) {
                    // The receiver is registered and enable() called only after the user taps the
                    // confirm button; enable() returns before the radio is on, so the outcome
                    // arrives through stateChangeReceiver, and the delayed ENABLING_BT_CHECKING
                    // message is the fallback after 4000 ms.
                    MessageUtils.showDialog(this, "", getString(R.string.selvodor_diabetes_plus_bt_need_enabled), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //注册蓝牙状态改变的广播接收器，然后尝试开启蓝牙，如果蓝牙没有开启，那么会提示蓝牙开启失败。
                            blurtoothFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                            registerReceiver(stateChangeReceiver, blurtoothFilter);
                            registeredReceiver = true;

                            bluetoothAdapter.enable();
                            // Shows the mask that blocks touches until the broadcast or the
                            // timeout hides it.
                            btEnablingLayout.setVisibility(View.VISIBLE);

                            Message msg = Message.obtain();
                            msg.what = ENABLING_BT_CHECKING;
                            controlHandler.sendMessageDelayed(msg, WAITING_BT_ENABLE_TIME_MS);
                        }
                    }, R.string.selvodor_diabetes_plus_bt_enable, true);
                }
            } else {
                startLoadBloodSugarRecord();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        TaoLog.Logd(TAG, "onDestroy");
        super.onDestroy();
        // Unregisters only if the enable flow registered the receiver.
        if (registeredReceiver) {
            unregisterReceiver(stateChangeReceiver);
        }

        //退出后，尝试停止扫描和离开，防止出现问题
        if (controlHandler != null) {
            // Drops any pending prompt ticks, bluetooth checks and SDK result messages, so none
            // reach the handler after destruction.
            controlHandler.removeCallbacksAndMessages(null);
        }
        // Released on every destroy, whether or not a scan was ever started.
        SugarPlusServiceInstance.getInstance().onDestroy();
    }

    @Override
    public void finish() {
        // Clearing the queue here stops the self-rescheduling prompt loop as soon as the activity
        // starts finishing, before onDestroy runs.
        super.finish();
        TaoLog.Logd(TAG, "finish()");
        if (controlHandler != null) {
            controlHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        // In the start state back leaves directly; during connecting or reading it first asks
        // whether to discard the import.
        if (currentState == 0) {
            super.onBackPressed();
        } else {
            //触发页面返回事件需要提示用户，放弃导入
            if (!isFinishing()) {
                MessageUtils.showDialog(this, "", getString(R.string.selvodor_diabetes_plus_discard_importing), R.string.selvodor_diabetes_plus_discard, R.string.selvodor_diabetes_plus_not_discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        changeUI(0);
                        MessageUtils.showToast(R.string.selvodor_diabetes_plus_discarded);
                        //若正在扫描，则停止，防止扫描到数据，而界面已经改了的问题
                        SugarPlusServiceInstance.getInstance().close();
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        }
    }

    /**
     * 改变界面
     *
     * @param state
     *         界面状态。
     *         0：开始导入；
     *         1：取消导入（连接中）；
     *         2：取消导入（读取数据中）
     */
    public void changeUI(int state) {
        // Any state other than 0, 1 or 2 only updates currentState and leaves the views as they
        // are.
        TaoLog.Logd(TAG, "changeUI state: " + state);
        currentState = state;
        if (state == 0) {
            TaoLog.Logd(TAG, "Reset UI");
            //文案0
            controlHandler.removeMessages(UPDATE_PROMPT_TEXT);
            promptTextView.setText(R.string.selvodor_diabetes_plus_prompt_text);
            //开始导入按钮
            controlButton.setText(getResources().getString(R.string.selvodor_diabetes_plus_import_not_start));
            controlButton.setTextColor(getResources().getColor(R.color.selvodor_ui_color_white_ffffff));
            controlButton.setBackgroundResource(R.drawable.selvodor_dp_import_not_start_button_bg);
            //动画状态
            progressBar.setSpinSate(0);
        } else if (state == 1) {
            //取消按钮
            controlButton.setText(getResources().getString(R.string.selvodor_diabetes_plus_cancel_importing));
            controlButton.setTextColor(getResources().getColor(R.color.selvodor_ui_color_00b4a4));
            controlButton.setBackgroundResource(R.drawable.selvodor_dp_import_importing_button_bg);
            //加载动画
            progressBar.setSpinSate(1);
            //更新提示文字
            Message msg = Message.obtain();
            msg.what = UPDATE_PROMPT_TEXT;
            // Starts the prompt rotation: every 2000 ms the handler shows the next prompt and
            // posts itself again, and state 2 leaves this loop running.
            controlHandler.sendMessageDelayed(msg, UPDATE_PROMPT_TEXT_WAIT_TIME_MS);
            // Entering a new scan clears a previous cancel, so errors from this scan can show
            // their dialogs again.
            btClosed = false;
        } else if (state == 2) {
            //取消按钮
            controlButton.setText(getResources().getString(R.string.selvodor_diabetes_plus_cancel_importing));
            controlButton.setTextColor(getResources().getColor(R.color.selvodor_ui_color_00b4a4));
            controlButton.setBackgroundResource(R.drawable.selvodor_dp_import_importing_button_bg);
            //加载动画
            progressBar.setSpinSate(2);
        }
    }

    /**
     * 页面切换
     */
    private void jumpToResultActivity(boolean isLoadDataNull) {
        // With no scanned data the list is replaced by an empty one, and recordsCount is still 0,
        // so the result screen gets zero records.
        if (isLoadDataNull) {
            mData = new ArrayList<>();
        }

        Bundle bundle = new Bundle();
        bundle.putString("bundle_memberUserId", memberUserId);
        bundle.putInt("extra_record_count", recordsCount);
        bundle.putParcelableArrayList("extra_record_list", mData);
        ActivityJumpUtil.getInstance().switchPanel(SugarPlusLoadControlActivity.this, "com.taobao.selvodor.activity.SugarPlusLoadResultActivity", bundle);
        // The event is posted right before this activity finishes; its handling is outside this
        // class.
        EventBus.getDefault().post(new FinishRequestEvent(3));
        finish();
    }

    /**
     * 为数据添加"日期"类型的记录。
     */
    private void parseData(List<SugarPlusRecord> result) {
        TaoLog.Logd(TAG, "Parse data: " + result);
        if (result == null) {
            // Sets the list to null instead of appending; the upload callback checks for a null
            // result before calling this.
            mData = null;
        } else {
            this.recordsCount = result.size();
            String lastDate = "";
            for (int i = 0; i < result.size(); i++) {
                SugarPlusRecord raw = result.get(i);
                if (raw != null) {
                    if (raw.measureDate != null && !lastDate.equals(raw.measureDate)) {
                        SugarPlusRecord dateRecord = new SugarPlusRecord(0, raw.measureDate);
                        TaoLog.Logi(TAG, "Date record: " + dateRecord);
                        mData.add(dateRecord);
                        lastDate = raw.measureDate;
                    }
                    raw.type = 1;
                    TaoLog.Logi(TAG, "Value record: " + raw);
                    mData.add(raw);
                }
            }
        }
    }

    /**
     * 开启蓝牙失败的弹窗
     */
    private void showBtEnbaleFailedDialog() {
        // The dialog is built once and reused on later failures.
        if (btEnableFailedDialog == null) {
            btEnableFailedDialog = MessageUtils.createDialog(this, "", getString(R.string.selvodor_diabetes_plus_bt_enable_failed), R.string.selvodor_diabetes_i_know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, 0, null);
        }
        if (!isFinishing()) {
            btEnableFailedDialog.show();
            // The flag is set only when the dialog was actually shown, so a finishing activity
            // leaves it false.
            btEnbaleFailedDialogShown = true;
        }
    }

    /**
     * 蓝牙不可用的弹窗
     */
    private void showBtNotEnabled() {
        // Shown when a scan fails while Bluetooth is off; built once and reused.
        if (btNotEnabledDialog == null) {
            btNotEnabledDialog = MessageUtils.createDialog(this, "", getString(R.string.selvodor_diabetes_plus_bt_disabled_when_loading), R.string.selvodor_diabetes_i_know, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, 0, null);
        }
        if (!isFinishing()) {
            btNotEnabledDialog.show();
        }
    }

    private void startLoadBloodSugarRecord() {

        // SDK callbacks post to controlHandler for UI changes, except the upload error path below,
        // which changes the UI directly.
        final SugarPlusReceiveListener receiveListener = new SugarPlusReceiveListener() {
            @Override
            public void onError(DiebetesServiceExceptionCode errorCode, String moreInfo) {
                // An already running scan is not a failure, so that code is not reported.
                if (errorCode != DiebetesServiceExceptionCode.SCANNING_ALREADY_STARTED) {
                    TaoLog.Loge(TAG, "SDk's onError Load suger record exception code: " + errorCode);
                    Message msg = Message.obtain();
                    msg.what = POP_FAILED_INFO;
                    msg.obj = errorCode;
                    controlHandler.sendMessage(msg);
                }
            }


            @Override
            public void onProgress(Status oldStatus, Status nowStatus) {
                TaoLog.Logi(TAG, "SDk's onProgress oldStatus: " + oldStatus + ", nowStatus: " + nowStatus);
                if (oldStatus != null && nowStatus != null) {
                    DiebetesPlusStatus oldDiebetesPlusStatus = oldStatus.getDiebetesPlusStatus();
                    DiebetesPlusStatus npwDiebetesPlusStatus = nowStatus.getDiebetesPlusStatus();
                    // Fires only on the transition into READING_DATA, so repeated progress reports
                    // in that status do not post state 2 again.
                    if (npwDiebetesPlusStatus == DiebetesPlusStatus.READING_DATA
                            && oldDiebetesPlusStatus != DiebetesPlusStatus.READING_DATA) {
                        //前状态不是DiebetesPlusStatus.READING_DATA，后状态是DiebetesPlusStatus.READING_DATA，
                        // 那么说明血糖仪设备已经准备完毕并且准备读取数据,要handler切换页面
                        Message msg = Message.obtain();
                        msg.what = UPDATE_STATE;
                        msg.arg1 = 2;
                        controlHandler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onSuccess(List<DeviceEvent.DeviceData> diabetesData, String mac, String deviceModel) {

                // SDK返回后，释放资源
                SugarPlusServiceInstance.getInstance().close();
                // Null or empty data skips the upload and goes straight to the result screen with
                // an empty list.
                if (diabetesData != null && diabetesData.size() > 0) {
                    String data = JSON.toJSONString(diabetesData);
                    TaoLog.Logi(TAG, "SDK's onSuccess Load result: " + data);
                    DeviceDiabetesPlusManager.getInstance().uploadDiabetesPlusRecords(memberUserId, mac, data, deviceModel, new DeviceDiabetesPlusUploadListener() {
                        @Override
                        public void onSuccess(SugarPlusOutData out) {
                            if (out != null) {
                                // A null result or an empty list still leads to the result screen,
                                // with mData unchanged; only a null out leaves the screen in its
                                // current state.
                                if (out.getResult() == null || out.getResult().size() <= 0) {
                                    TaoLog.Logi(TAG, "[success]diabetes plus upload after no data[success]");
                                } else {
                                    parseData(out.getResult());
                                    //血糖仪导入成功，刷新首页“我的血糖”
                                    EventBus.getDefault().post(new FamilyInfoEvent(memberUserId, 2, 1));
                                    TaoLog.Logi(TAG, "[success]diabetes plus upload after size = " + out.getResult().size());
                                }
                                jumpToResultActivity(false);
                            }
                        }

                        @Override
                        public void onError() {
                            TaoLog.Logi(TAG, "[error]diabetes plus");
                            if (!isFinishing()) {
                                // The network error dialog is shown and the screen reset to the
                                // start state so the user can try the import again.
                                AlertDialog errorDialog = MessageUtils.createDialog(SugarPlusLoadControlActivity.this, "", getString(R.string.selvodor_diabetes_plus_network_error), R.string.selvodor_diabetes_i_know, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, 0, null);
                                errorDialog.show();
                                changeUI(0);
                            }
                        }
                    });
                } else {
                    jumpToResultActivity(true);
                }
            }
        };

        // scanDevice runs on a named worker thread; changeUI(1) is called right after start on the
        // calling thread, so the connecting UI appears without waiting for the scan.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                TaoLog.Logi(TAG, "Try to load");

                SugarPlusServiceInstance.getInstance().scanDevice(receiveListener, memberUserId, getApplication());
            }
        }, "SugarPlusLoadingThread");
        thread.start();
        changeUI(1);
    }

    private class ControlHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread; UPDATE_STATE just applies arg1 as the new UI state.
            switch (msg.what) {
                case UPDATE_STATE:
                    changeUI(msg.arg1);
                    break;
                case POP_FAILED_INFO:
                    // Errors after a user cancel are ignored entirely, including the reset to
                    // state 0, which the cancel already did.
                    if (!btClosed) {
                        // Bluetooth being off at failure time takes priority over the generic
                        // import-failed dialog.
                        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                            //蓝牙开关被关闭的提示
                            showBtNotEnabled();
                        } else if (!isFinishing()) {//防止极端情况下，Handler取消失败导致
                            //导入失败提示
                            if (importFailDialog == null) {
                                importFailDialog = new DiabetesDialog(SugarPlusLoadControlActivity.this, false);
                                importFailDialog.initView(R.layout.selvodor_sugar_plus_load_fail_dialog);
                                //初始化控件
                                importFailDialog.getView().findViewById(R.id.selvodor_import_fail_i_know).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        importFailDialog.dismiss();
                                    }
                                });
                            }
                            importFailDialog.show();
                        }
                        // Reset to the start state after either dialog, which also stops the
                        // prompt rotation.
                        changeUI(0);
                    }
                    break;
                case UPDATE_PROMPT_TEXT:
                    // Incremented before use, so the first tick shows the second prompt, not the
                    // first.
                    promptIdIndex++;
                    promptTextView.setText(promptStringId[promptIdIndex % PROMPT_STRING_LEN]);
                    Message message = Message.obtain();
                    message.what = UPDATE_PROMPT_TEXT;
                    controlHandler.sendMessageDelayed(message, UPDATE_PROMPT_TEXT_WAIT_TIME_MS);
                    break;
                case ENABLING_BT_CHECKING:
                    TaoLog.Logi(TAG, "ENABLING_BT_CHECKING");
                    // Runs 4000 ms after enable(); if Bluetooth is on by now nothing happens, and
                    // a STATE_ON broadcast removes this message before it runs.
                    if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
                        //蓝牙开启检测时间已到，蓝牙还没有开启
                        btEnablingLayout.setVisibility(View.GONE);
                        // Skipped when the STATE_OFF broadcast already showed the dialog or
                        // Bluetooth came on once.
                        if (!btEnbaleFailedDialogShown) {
                            showBtEnbaleFailedDialog();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The button's meaning follows currentState, so changeUI must be called on every transition
     * for the label and the action to match.
     */
    private class ControlBUttonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // In the start state the button opens the bind-choice dialog, while in states 1 and
            // 2 it asks whether to cancel the import.
            if (currentState == 0) {
                showNoEnableDialog();
            } else if (currentState == 2 || currentState == 1) {
                //提示用户是否取消导入
                if (!isFinishing()) {
                    // Unlike the back key, a confirmed cancel keeps the activity open in the start
                    // state.
                    MessageUtils.showDialog(SugarPlusLoadControlActivity.this, "", getString(R.string.selvodor_diabetes_plus_discard_importing), R.string.selvodor_diabetes_plus_discard, R.string.selvodor_diabetes_plus_not_discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            changeUI(0);
                            MessageUtils.showToast(R.string.selvodor_diabetes_plus_discarded);
                            //停止SDK扫描
                            SugarPlusServiceInstance.getInstance().onDestroy();
                            btClosed = true;
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            }
        }
    }
}
