/*
 * Edits the display name of a device whose id and current name arrive as Intent extras, and saves
 * it through ChildrenNameBusiness. onCreate prefills an 8-character DelEditView with the passed
 * name or a default, and builds a standalone save view that onCreateOptionsMenu later attaches as
 * an always-shown action. Clicking save either warns about an empty name or copies the field text
 * into mDeviceName and calls modifyName. The outcome arrives in onSuccess or onError for
 * TYPE_CHILD_NAME_DATA: a true result returns the new name under DEVICE_NAME_BACK with RESULT_CODE
 * and finishes, and any failure shows a toast and keeps the screen open.
 */
package com.taobao.selvodor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.ChildrenNameBusiness;
import com.taobao.selvodor.business.out.ChildrenNameOutData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.selvodor.view.DelEditView;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import mtopsdk.mtop.domain.MtopResponse;

//编辑名字
public class NameModifyActivity extends DdtBaseActivity implements IRemoteBusinessRequestListener {
    private static final String TAG = "NameModifyActivity";

    /**
     * Request and result codes plus extra keys shared with callers; RESULT_CODE and
     * DEVICE_NAME_BACK are what setResult sends after a successful save.
     */
    public static final int REQUEST_CODE = 0x0B;
    public static final int RESULT_CODE = 0x16;
    public static final String DEVICE_NAME_EXTRA = "deviceName";
    public static final String DEVICE_ID_EXTRA = "deviceId";
    public static final String DEVICE_NAME_BACK = "deviceNameBack";

    private String mDeviceId;
    private String mDeviceName;
    //业务处理类
    private ChildrenNameBusiness mBusiness;

    private DelEditView mNameTV;
    private TextView mSaveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selvodor_care_thermometer_name);
        // Without extras the id and name stay null; the name then falls back to the default text,
        // while the id goes to modifyName as null.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            mDeviceId = bundle.getString(DEVICE_ID_EXTRA);
            mDeviceName = bundle.getString(DEVICE_NAME_EXTRA);
        }
        mBusiness = new ChildrenNameBusiness();
        mBusiness.setRemoteBusinessRequestListener(this);
        mNameTV = (DelEditView) findViewById(R.id.dm_name_text);
        mNameTV.setMaxLength(8);
        mNameTV.setText(mDeviceName == null ? "宝宝" : mDeviceName);
        mNameTV.setHint("输入名字");
        showActionBar("名字");

        // Inflated with no parent, so it appears on screen only once onCreateOptionsMenu installs
        // it as the menu item's action view.
        View saveView = getLayoutInflater().inflate(R.layout.menu_item_babyinfo_save, null);
        mSaveButton = (TextView) saveView;
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The warning dialog is informational only; focus returns to the field so the user
                // can type again.
                if (!isNameValidate()) {
                    MessageUtils.showDialog(NameModifyActivity.this, "温馨提示", "名字为空，请重新输入",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, R.string.locate_iknow_hint, false);
                    mNameTV.requestFocus();
                } else {
                    showLoading();
                    // The name is stored before the request so onSuccess can return it; if saving
                    // fails, mDeviceName keeps the unsaved text.
                    mDeviceName = mNameTV.getText();
                    requestSaveName();
                }
            }
        });

    }

    /**
     * Only a null or empty name is rejected; whitespace-only input passes.
     */
    private boolean isNameValidate() {
        String inputName = getName();
        if (TextUtils.isEmpty(inputName)) {
            return false;
        } else {
            return true;
        }
    }

    private String getName() {
        // Returns null when the view is not bound, which isNameValidate treats as empty.
        return (mNameTV != null) ? mNameTV.getText() : null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.add(0, R.id.menu_id_save, 0, "保存");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // With an action view set, taps reach the listener attached in onCreate rather than going
        // through options-item selection.
        menuItem.setActionView(mSaveButton);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (mBusiness != null) {
            mBusiness.destroy();
            mBusiness = null;
        }
        super.onDestroy();
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object o, int requestType, MtopResponse mtopResponse) {
        switch (requestType) {
        // Request type TYPE_CHILD_NAME_DATA is the only one handled; other types are ignored.
        case ChildrenNameBusiness.TYPE_CHILD_NAME_DATA:
            TaoLog.Loge(TAG, "changeChildName API error:" + (mtopResponse.getRetCode()) + "msg:" + (mtopResponse.getRetMsg()));
            dismissLoading();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object o, int requestType, Object data) {
        switch (requestType) {
        case ChildrenNameBusiness.TYPE_CHILD_NAME_DATA:
            // A success callback with no data is handled as a failed save.
            if (data == null) {
                TaoLog.Loge(TAG, "changeChildName API success: data = null");
                dismissLoading();
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                return;
            }
            dismissLoading();
            ChildrenNameOutData result = (ChildrenNameOutData) data;
            // The server's result flag alone decides whether the screen closes with the new name.
            boolean success = result.result;
            if (success) {
                Intent intent = new Intent();
                intent.putExtra(DEVICE_NAME_BACK, mDeviceName);
                setResult(RESULT_CODE, intent);
                finish();
            } else {
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            }
            break;
        default:
            break;
        }
    }

    private void requestSaveName() {
        mBusiness.modifyName(mDeviceId, mDeviceName);
    }
}
