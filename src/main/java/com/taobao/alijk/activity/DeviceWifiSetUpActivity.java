/*
 * Lets the user type the password of the phone's current Wi-Fi network before a device is added on
 * it or reset onto it. onCreate reads the device extras from the launching intent, and onResume
 * reads the connected SSID from WifiManager into mSsIdName each time the screen comes back. The
 * start button then passes the SSID, the password and the same device extras to
 * DeviceWifiConnectActivity. While DeviceUtil.isWifi reports false, the button only shows a toast
 * and the Wi-Fi rows open system settings. A FinishRequestEvent with status 1 or 2 on the EventBus
 * closes the screen.
 */
package com.taobao.alijk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.event.FinishRequestEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.util.DeviceUtil;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.view.iconfont.IconFont;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 手动添加Wifi类型设备 设置Wifi密码
 */
public class DeviceWifiSetUpActivity extends DdtBaseActivity implements View.OnClickListener {

    private static final String TAG = "DeviceWifiActivity";
    private IconFont mPassWordIf;
    private EditText mPassWordEdit;
    /**
     * Tracks whether the password is shown as plain text; starts false to match the masked input
     * and is flipped at the end of each eye-icon click.
     */
    private boolean mIsShowPassword = false;
    private Button mStartAddButton;
    private WifiManager mWifiManager;
    private TextView mWifiNameTv;
    private View mWifiNameView;
    private TextView mSetupWifiTv;
    /**
     * SSID of the connected network with its surrounding quotes removed; set in onResume and null
     * when not on Wi-Fi, which is what gates the start button and the settings shortcut.
     */
    private String mSsIdName;
    private WifiInfo mWifiInfo;
    private TextView mDescWifiTv;
    private String mDeviceName;
    private String mDeviceModel;//设备model
    private String mDeviceImage;//设备图片
    private String mDeviceType;//设备
    private String mDeviceCategoryType;
    /**
     * Copied from the wifiReset extra; it picks the button label and is passed on to the next
     * screen unchanged.
     */
    private boolean mIsReset = false;//是否是重置流程

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selvodor_activity_wifi_setup_device);
        initActionBar();
        // Registered here and unregistered in onDestroy, so events arrive for the whole lifetime
        // of the activity, including while another screen covers it.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            mDeviceModel = intent.getStringExtra("deviceModel");
            mDeviceName = intent.getStringExtra("deviceName");
            mDeviceImage = intent.getStringExtra("deviceImage");
            mDeviceType = intent.getStringExtra("deviceType");
            mDeviceCategoryType = intent.getStringExtra("categoryType");
            mIsReset = intent.getBooleanExtra("wifiReset", false);
        }
        // Views must be bound before setupListener and setupData use them; the SSID is filled in
        // later, by onResume.
        initView();
        setupListener();
        setupData();
    }

    public void initView() {
        mStartAddButton = (Button) findViewById(R.id.start_add_button);
        mPassWordIf = (IconFont) findViewById(R.id.wifi_password_if);
        mPassWordEdit = (EditText) findViewById(R.id.wifi_password_middle_et);
        mWifiNameView = findViewById(R.id.wifi_name_view);
        mWifiNameTv = (TextView) findViewById(R.id.wifi_name_tv);
        mSetupWifiTv = (TextView) findViewById(R.id.setup_wifi_tv);
        mDescWifiTv = (TextView) findViewById(R.id.desc_tv);
        mPassWordEdit.setTypeface(Typeface.SANS_SERIF);

    }

    public void requestData() {

    }

    public void setupData() {
        // The title string is a format pattern that receives the device name from the intent; a
        // missing extra is formatted as the text null.
        String value = String.format(getString(R.string.selvodor_wifi_setup_add_title), mDeviceName);
        mDescWifiTv.setText(value);
        if (mIsReset) {
            mStartAddButton.setText(R.string.selvodor_wifi_reset);
        } else {
            mStartAddButton.setText(R.string.selvodor_wifi_add);
        }

    }

    @Override
    public String getPageName() {
        return "Page_Selvodor_DeviceWifiActivity";
    }

    public void setupListener() {
        mStartAddButton.setOnClickListener(this);
        mWifiNameView.setOnClickListener(this);
        mSetupWifiTv.setOnClickListener(this);
        mPassWordIf.setOnClickListener(this);
    }

    private void initActionBar() {
        showActionBar(R.string.selvodor_wifi_setup);
    }

    /**
     * EventBus delivers to methods named onEventMainThread on the main thread; only statuses 1 and
     * 2 finish the screen, and other statuses are ignored.
     */
    public void onEventMainThread(FinishRequestEvent event) {
        if (event != null && (event.status == 1 ||
                event.status == 2)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start_add_button) {
            // mSsIdName is empty whenever onResume found no Wi-Fi, so the user is asked to connect
            // instead of continuing.
            if (TextUtils.isEmpty(mSsIdName)) {
                MessageUtils.showToast("请连接WiFi");
            } else {
                // The password is sent exactly as typed and may be empty; no length check is made
                // here.
                String password = mPassWordEdit.getText().toString();
                Bundle bundle = new Bundle();
                bundle.putString("SSID_NAME", mSsIdName);
                bundle.putString("SSID_PASSWORD", password);
                bundle.putString("deviceName", mDeviceName);
                bundle.putString("deviceModel", mDeviceModel);
                bundle.putString("deviceImage", mDeviceImage);
                bundle.putString("deviceType", mDeviceType);
                bundle.putString("categoryType", mDeviceCategoryType);
                bundle.putBoolean("wifiReset", mIsReset);
                // The keys match the extras read in onCreate, plus SSID_NAME and SSID_PASSWORD, so
                // the next screen receives the full device context.
                ActivityJumpUtil.getInstance().switchPanel(this, DeviceWifiConnectActivity.class, bundle);
            }

        } else if (v.getId() == R.id.setup_wifi_tv || v.getId() == R.id.wifi_name_view) {
            // The settings shortcut does nothing once a network is connected; onResume rereads the
            // SSID after the user comes back.
            if (TextUtils.isEmpty(mSsIdName)) {
                // Newer API levels open the general settings screen, and older ones open the
                // wireless settings screen.
                if (Build.VERSION.SDK_INT > 10) {
                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                } else {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        } else if (v.getId() == R.id.wifi_password_if) {
            ColorStateList mManagerColor = null;
            // Branch on the old state: if the password was shown, return to masked input with a
            // grey icon; if it was hidden, switch to visible input with a darker icon.
            if (mIsShowPassword) {
                mManagerColor = getResources().getColorStateList(R.color.jk_text_grey);
                mPassWordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                mManagerColor = getResources().getColorStateList(R.color.selvodor_wifi_6e6e6e);
                mPassWordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            // Setting a password input type resets the font to monospace, so the sans-serif
            // typeface from initView is applied again.
            mPassWordEdit.setTypeface(Typeface.SANS_SERIF);
            // Changing the input type moves the cursor to the start, so it is put back after the
            // last character.
            if (!TextUtils.isEmpty(mPassWordEdit.getText().toString())) {
                mPassWordEdit.setSelection(mPassWordEdit.getText().toString().length());
            }
            if (null != mManagerColor) {
                mPassWordIf.setTextColor(mManagerColor);
            }
            mIsShowPassword = !mIsShowPassword;
        }
    }

    /**
     * Finds the SSID in the last scan results and classifies its band from ScanResult.frequency in
     * MHz: 2437 starts with 24 and gives 1, and 5180 starts with 5 and gives 2. No scan list, no
     * matching SSID or any other frequency gives -1. mWifiManager must already have been set by
     * onResume.
     */
    public int getWifiType(String ssid) {
        ScanResult mScanResult = null;
        int type = -1;
        List<ScanResult> scanResults = mWifiManager.getScanResults();

        if (scanResults == null) return type;
        for (ScanResult scanResult : scanResults) {
            // The first result with an exactly equal SSID wins, so the argument must be unquoted,
            // as mSsIdName is.
            if (scanResult.SSID.equals(ssid)) {
                mScanResult = scanResult;
                break;
            }
        }

        if (mScanResult == null) return type;

        String frq = mScanResult.frequency + "";

        if (frq.startsWith("24")) {
            type = 1;
        } else if (frq.startsWith("5")) {
            type = 2;
        }

        return type;
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // WifiManager is fetched on the first resume and reused after that.
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        }
        // Not on Wi-Fi: clear the SSID so the start button refuses, blank the name and show the
        // settings link.
        if (!DeviceUtil.isWifi(GlobalConfig.getApplication().getApplicationContext())) {
            mSsIdName = null;
            mWifiNameTv.setText("");
            mSetupWifiTv.setVisibility(View.VISIBLE);
        } else {
            // Read again on every resume, so a network joined in system settings is picked up on
            // return.
            mWifiInfo = mWifiManager.getConnectionInfo();
            if (mWifiInfo != null) {
                mSsIdName = mWifiInfo.getSSID();
            }
            mSetupWifiTv.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mSsIdName)) {
                // getSSID wraps UTF-8 names in double quotes; "Home" with quotes becomes Home
                // after both strips, and each quote is removed only if it is the first or last
                // character.
                if (mSsIdName.indexOf("\"") == 0) {
                    mSsIdName = mSsIdName.substring(1, mSsIdName.length());
                }
                if (mSsIdName.lastIndexOf("\"") == (mSsIdName.length() - 1)) {
                    mSsIdName = mSsIdName.substring(0, mSsIdName.length() - 1);
                }
                mWifiNameTv.setText(mSsIdName);
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Balances the register call in onCreate; without it the event bus would keep a reference
        // to the destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
