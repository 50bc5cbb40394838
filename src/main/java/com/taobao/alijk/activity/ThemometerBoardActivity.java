/*
 * Shows a thermometer screen for one device, chosen from the launching intent's extras. onCreate
 * reads the extras into fields and then picks a child or pregnancy fragment by type code. It
 * copies the device fields into that fragment's arguments and places it in the layout container.
 * initData must run before setContent, because the fragment arguments are taken from those fields.
 * The chosen fragment is kept in mFragmet so the back handlers can ask it whether a connection is
 * in progress. PanelUiManager's onCreate and onDestroy calls are paired with this activity's
 * lifecycle.
 */
package com.taobao.alijk.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.fragment.BaseThermometerFragment;
import com.taobao.alijk.fragment.ChildThermometerFragment;
import com.taobao.alijk.fragment.PregnentThermometerFragment;
import com.taobao.alijk.help.PanelUiManager;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.diandian.util.TaoLog;

public class ThemometerBoardActivity extends DdtBaseActivity {

    private static final String TAG = "ThemometerBoardActivity";
    /**
     * Null until setContent picks a fragment, and stays null for an unknown type; both back
     * handlers check for null before asking it whether it is connecting.
     */
    private BaseThermometerFragment mFragmet;
    private int mContainerId;
    private Bundle mBundle;
    private String mDeviceId = null;
    /**
     * These defaults only survive when the intent has no extras at all; with no extras, mType
     * stays "04" and the child fragment is shown.
     */
    private String mMac = "02:00:00:00:00:01";
    private String mModel = "HAIERMEDICAL_HEALTH_THERMOMETER_ST_800A";
    private String mName = "Haier ST-800A";
    private String mMemberId = null;
    private String mType = "04";
    private String mCategoryType;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PanelUiManager.getInstance().onCreate();
        setContentView(R.layout.selvodor_care_activity_mainboard);
        init();
    }

    private void init() {
        initData();
        initView();
    }

    private void initData() {
        // When extras exist, each field is overwritten with Bundle.getString, which returns null
        // for a missing key. So a bundle without "type" leaves mType null, and setContent then
        // shows the invalid-type toast.
        mBundle = getIntent().getExtras();
        if (null != mBundle) {
            mDeviceId = mBundle.getString("deviceId");
            mMac = mBundle.getString("mac");
            mModel = mBundle.getString("model");
            mName = mBundle.getString("name");
            mType = mBundle.getString("type");
            // The member id is read under "bundle_memberUserId" but handed to the fragment under
            // "memberUserId".
            mMemberId = mBundle.getString("bundle_memberUserId");
            mCategoryType = mBundle.getString("categoryType");
        }
        TaoLog.Logi(TAG,"mType = "+mType);
    }

    private void initView() {
        mContainerId = R.id.aljk_care_main_content;
        setContent();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        TaoLog.Logd(TAG, "back key pressed");
        // While the fragment reports a connection in progress, leaving needs confirmation; only
        // the dialog's button finishes the activity.
        if (null != mFragmet && mFragmet.isConnecting()) {
            showLeaveHintDialog();
        } else {
            finish();
        }
    }

    @Override
    protected boolean isUTEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PanelUiManager.getInstance().onDestroy();
    }

    @Override
    public boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed (returns true) and runs the same leave check as
        // onBackPressed. Every other key returns false.
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ret = true;
                if (null != mFragmet && mFragmet.isConnecting()) {
                    showLeaveHintDialog();
                } else {
                    finish();
                }
                break;
        }
        return ret;
    }

    private void showLeaveHintDialog() {
        // The empty title, message, finishing listener, button text and final flag are passed as
        // given; only the listener's click calls finish.
        MessageUtils.showDialog(this, "", getString(R.string.selvodor_thermometer_leave_hint),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                } , R.string.selvodor_thermometer_leave_text, true);
    }

    private void setContent() {
        if (!TextUtils.isEmpty(mType)) {
            // The comparison ignores case, so "04" picks the child fragment and "05" the pregnancy
            // fragment. Any other non-empty value is logged here and logged again below.
            if (mType.equalsIgnoreCase("04")) {
                mFragmet = new ChildThermometerFragment();
            } else if (mType.equalsIgnoreCase("05")) {
                mFragmet = new PregnentThermometerFragment();
            } else {
                TaoLog.Loge(TAG, "Invalid type: " + mType);
            }
        }
        if (null != mFragmet) {
            // Keys match what initData read, except the member id key.
            final Bundle bundle = new Bundle();
            bundle.putString("model", mModel);
            bundle.putString("mac", mMac);
            bundle.putString("name", mName);
            bundle.putString("type", mType);
            bundle.putString("deviceId", mDeviceId);
            bundle.putString("memberUserId", mMemberId);
            bundle.putString("categoryType", mCategoryType);
            mFragmet.setArguments(bundle);
            switchFragmet(mFragmet);
        } else {
            TaoLog.Loge(TAG, "Invalid type: " + mType);
            MessageUtils.showToast("Invalid argument, device type.");
        }
    }

    /**
     * A null target commits an empty transaction that leaves the container unchanged.
     */
    private void switchFragmet(final Fragment targetFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (null != targetFragment) {
            // The fragment replaces any one already in the container. commitAllowingStateLoss avoids
            // the exception if state was already saved, but the transaction may be lost on restore.
            transaction.replace(mContainerId, targetFragment);
        }
        transaction.commitAllowingStateLoss();
    }
}
