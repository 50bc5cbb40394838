/*
 * Lets the user record a new blood sugar reading for a family member, or edit an existing one: a
 * value on a ruler, a meal-time category from a radio grid, and a measure date and time. onCreate
 * reads the member id and an optional existing measurement from the intent; when a measurement is
 * given the screen runs in edit mode, prefilling the fields and hiding the glucometer entry.
 * mCurrentDate, mCurrentTime, the ruler position and the adapter's checked item are shared state:
 * the pickers and controls write them and saveHealthRecord reads them. Saving validates the input,
 * then sends either an update or a new record through ManualInputBusiness, whose results arrive in
 * onError or onSuccess. On success the activity finishes and posts an EventBus event chosen by the
 * request code.
 */
package com.taobao.alijk.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.alijk.adapter.GridRadioAdapter;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.ManualInputBusiness;
import com.taobao.selvodor.business.in.HealthRecordInData;
import com.taobao.selvodor.business.out.MeasureData;
import com.taobao.selvodor.event.BloodSugarDataImportEvent;
import com.taobao.selvodor.event.MeasureHistoryChangeEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.model.RadioItemModel;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.utils.DateTimeUtil;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.view.DateConfirmListener;
import com.taobao.alijk.view.DatePickerDialog;
import com.taobao.alijk.view.JKGridView;
import com.taobao.selvodor.view.ThreeWheelPickerDialog;
import com.taobao.alijk.view.widget.RulerView;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;
import com.taobao.mobile.dipei.util.StringParseUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Serves as the click listener for every tappable view and as the result listener for
 * ManualInputBusiness, so both onClick and the network callbacks route through this class.
 */
public class BloodSugarRecordActivity extends DdtBaseActivity implements View.OnClickListener, IRemoteBusinessRequestListener {
    private TextView mTvMeasureDate;
    private TextView mTvMeasureTime;
    private Button mBtnReduceValue;
    private Button mBtnAddValue;
    private RelativeLayout mSugarPlusEnter;
    private TextView mValue;
    private RulerView mRulerView;
    private JKGridView mGridLayout;
    private GridRadioAdapter mAdapter;
    private List<RadioItemModel> mItemList;
    /**
     * Paired by index with TimeTypeValues: entry i is the label shown in the grid and
     * TimeTypeValues[i] is the type code saved. Both arrays must keep the same length and order;
     * for example, the last label maps to "0" rather than "7".
     */
    private String[] TimeValues = {"早餐前", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前"}; //MeasureTypeName
    private String[] TimeTypeValues = {"1", "2", "3", "4", "5", "6", "0"};   //MeasureType
    private String mCurrentTime;
    private String mCurrentDate;
    private TextView mBtnSave;
    private ManualInputBusiness mBusiness;
    private MeasureData mEditMeasureData;
    /**
     * These three arrays are the wheels of the time picker: two period labels, hours "01" to "12"
     * and minutes "00" to "59". They are filled at the end of onCreate.
     */
    private String[] pmAM = new String[2];
    private String[] hoursData = new String[12];
    private String[] minuteData = new String[60];

    /**
     * Required. onCreate finishes the screen when the intent carries an empty id.
     */
    private String mMemberUserId=""; //成员ID
    /**
     * Blocks a second submission while a request is running. It is set when a request starts and
     * cleared only in onError, because success finishes the activity.
     */
    private boolean isSaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fd_activity_diabetes_manage_record);

        if(getIntent()!=null){
            mMemberUserId=getIntent().getStringExtra("bundle_memberUserId");
            mEditMeasureData = (MeasureData) getIntent().getSerializableExtra("bundle_measure_data");
            // Aborts with an error toast when the member id is empty, or when an edit measurement
            // lacks bloodSugerId, since the update call is keyed on that id.
            if(TextUtils.isEmpty(mMemberUserId)||(mEditMeasureData!=null&&TextUtils.isEmpty(mEditMeasureData.bloodSugerId))){
                MessageUtils.showToast(R.string.unknown_error);
                TaoLog.Loge(TAG,"mMemberUserId="+mMemberUserId+" mEditMeasureData="+ mEditMeasureData);
                finish();
                return;
            }
        }
        showActionBar(isEditMode() ? getString(R.string.fd_actionbar_title_record_edit_bloodsuger) : getString(R.string.fd_actionbar_title_record_bgv));
        mBusiness = new ManualInputBusiness();
        // The listener is registered before any request can be sent, so that both callbacks reach
        // this activity.
        mBusiness.setRemoteBusinessRequestListener(this);
        initData();
        initView();
        // Must run after initView because it writes to the views and the adapter. Its ruler post
        // is queued after the default-value post, so the stored value wins.
        if (isEditMode()) {
            initEditData();
            initEditView();
        }

        pmAM[0] = "上午";
        pmAM[1] = "下午";
        // Zero-pads to two digits: i = 1 stores "01" at index 0, and i = 12 stores "12" at index
        // 11.
        for (int i = 1; i <= 12; i++) {
            if (i < 10) {
                hoursData[i - 1] = "0" + String.valueOf(i);
            } else {
                hoursData[i - 1] = String.valueOf(i);
            }
        }
        // The same padding for minutes: 5 becomes "05" and 45 stays "45".
        for (int i = 0; i < 60; i++) {
            if (i < 10) {
                minuteData[i] = "0" + String.valueOf(i);
            } else {
                minuteData[i] = String.valueOf(i);
            }
        }
    }

    /**
     * Zips the two parallel arrays into radio items in display order. initView needs this list to
     * exist before it builds the adapter.
     */
    private void initData(){
        mItemList = new ArrayList<>();
        for (int i=0;i<TimeValues.length;i++){
            mItemList.add(new RadioItemModel(TimeValues[i], TimeTypeValues[i]));
        }
    }

    private void initView(){
        // The adapter holds the checked category that saveHealthRecord reads through
        // getItemChecked.
        mAdapter = new GridRadioAdapter(this, mItemList);
        mRulerView = (RulerView) findViewById(R.id.ruler_view);
        mGridLayout = (JKGridView) findViewById(R.id.layout_measure_time);
        mGridLayout.setAdapter(mAdapter);
        mValue = (TextView) findViewById(R.id.value);
        mTvMeasureDate = (TextView) findViewById(R.id.tv_measure_date);
        mTvMeasureTime = (TextView) findViewById(R.id.tv_measure_time);
        mBtnAddValue = (Button) findViewById(R.id.btn_value_add);
        mBtnReduceValue = (Button) findViewById(R.id.btn_value_reduce);
        mSugarPlusEnter = (RelativeLayout) findViewById(R.id.sugar_plus_enter_layout);
        mSugarPlusEnter.setOnClickListener(this);

        mBtnAddValue.setOnClickListener(this);
        mBtnReduceValue.setOnClickListener(this);
        findViewById(R.id.layout_measure_date_block).setOnClickListener(this);
        findViewById(R.id.layout_measure_time_block).setOnClickListener(this);

        // Deferred until the ruler is attached, so the value is set after layout. The default
        // reading is 7.0 mmol/L.
        mRulerView.post(new Runnable() {
            @Override
            public void run() {
                float initValue = 7.0f;
                mRulerView.setCurrentValueImediately(initValue);
                mValue.setText(initValue + "");
            }
        });

        mRulerView.setOnScaleListener(new RulerView.OnScaleListener() {
            public void onScaleChanged(float scale) {
                // The float is shown as-is, e.g. "7.0".
                mValue.setText(scale + "");
                // Turns a step button back on after onClick disabled it at an end of the scale,
                // once the ruler has moved back inside its range.
                if (!mBtnAddValue.isEnabled() && mRulerView.getPosition() < mRulerView.getEndValue()) {
                    mBtnAddValue.setEnabled(true);
                }

                if (!mBtnReduceValue.isEnabled() && mRulerView.getPosition() > mRulerView.getStartValue()) {
                    mBtnReduceValue.setEnabled(true);
                }
            }
        });
        // New records default to the device's current date and time. In edit mode, initEditData
        // may overwrite both.
        mCurrentDate = DateTimeUtil.getDateTime("yyyy-MM-dd");
        mCurrentTime = DateTimeUtil.getDateTime("HH:mm");
        mTvMeasureDate.setText(mCurrentDate);
        mTvMeasureTime.setText(mCurrentTime);
        // The save button is inflated as an action-bar view rather than found in the layout. Its
        // clicks still reach onClick.
        mBtnSave = (TextView) getLayoutInflater().inflate(R.layout.menu_item_save, null);
        mBtnSave.setOnClickListener(this);
        enableSaveButton(true);
        setOptionMenus(new View[]{mBtnSave});
    }


    private void initEditView() {
        mSugarPlusEnter.setVisibility(View.GONE);
    }

    private void initEditData() {
        // Only non-empty stored fields are copied, so a missing date or time keeps the
        // current-clock default.
        if (!TextUtils.isEmpty(mEditMeasureData.measureDate)) {
            mCurrentDate = mEditMeasureData.measureDate;
            mTvMeasureDate.setText(mEditMeasureData.measureDate);
        }
        if (!TextUtils.isEmpty(mEditMeasureData.measureTime)) {
            mCurrentTime = mEditMeasureData.measureTime;
            mTvMeasureTime.setText(mEditMeasureData.measureTime);
        }
        if (!TextUtils.isEmpty(mEditMeasureData.bloodSugerValue)) {
            mRulerView.post(new Runnable() {
                @Override
                public void run() {
                    // The stored value is a string, parsed to a float before it is applied.
                    mRulerView.setCurrentValueImediately(StringParseUtil.parseFloat(mEditMeasureData.bloodSugerValue).floatValue());
                }
            });
        }
        // The grid item whose type code equals the stored category is checked.
        mAdapter.checkItemByTypeValue(mEditMeasureData.bloodSugerType);
    }


    /**
     * Changes only colours and background. It does not disable clicks, so isSaving alone stops a
     * second request.
     */
    private void enableSaveButton(boolean enabled) {
        TaoLog.Logv(TAG, "enableSaveButton(), enabled = " + enabled);
        if (mBtnSave != null) {
            if (enabled) {
                mBtnSave.setBackgroundResource(R.drawable.bg_baby_info_save);
                mBtnSave.setTextColor(getResources().getColor(R.color.save_enabled));
            } else {
                mBtnSave.setBackgroundColor(Color.TRANSPARENT);
                mBtnSave.setTextColor(getResources().getColor(R.color.main_gray));
            }
        }
    }

    @Override
    public String getPageName() {
        return "Page_Selvodor_SugarPanel_Manu_Mesu";
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_value_add) {
            // Steps one ruler position up only while the current value is strictly below the end.
            // At or above the end the button is disabled instead, and the scale listener enables
            // it again later.
            if (Float.compare(mRulerView.getCurrentValue(), mRulerView.getEndValue()) <= -1) {
                mRulerView.setCurrentValue(mRulerView.getPosition() + 1);
            } else {
                mBtnAddValue.setEnabled(false);
            }
        } else if (i == R.id.btn_value_reduce) {
            // The mirror of the add step: moves down one position only while the value is strictly
            // above the start, and otherwise disables the reduce button.
            if (Float.compare(mRulerView.getCurrentValue(), mRulerView.getStartValue()) >= 1) {
                mRulerView.setCurrentValue(mRulerView.getPosition() - 1);
            } else {
                mBtnReduceValue.setEnabled(false);
            }
        } else if (i == R.id.layout_measure_date_block) {
            showSelectDateDialog();
        } else if (i == R.id.layout_measure_time_block) {
            showSelectTimeDialog();
        } else if (i == R.id.save) {
            saveHealthRecord();
        } else if (i == R.id.sugar_plus_enter_layout) {
            //进入血糖仪插件入口
            UTHelper.ctrlClicked(this.getPageName(), "SugarPanel_Manu_Mesu_input_Button");
            // Passes the member id on to the glucometer flow and closes this manual-entry screen.
            Bundle bundle = new Bundle();
            bundle.putString("bundle_memberUserId", mMemberUserId);
            ActivityJumpUtil.getInstance()
                    .switchPanel(this, "com.taobao.selvodor.activity.SugarPlusLoadControlActivity", bundle);
            this.finish();
        }
    }

    private void saveHealthRecord() {
        if (!isSaving) {
            // The request is built before validation, from the shared date, time, checked category
            // and ruler value.
            HealthRecordInData data = new HealthRecordInData();
            data.setMemberUserId(mMemberUserId);
            data.setMeasureDate(mCurrentDate);
            data.setMeasureTime(mCurrentTime);
            data.setBloodSugerType(mAdapter.getItemChecked().getTypeValue());
            data.setBloodSugerValue(mRulerView.getCurrentValue());

            // Two checks in order: the date helper must accept mCurrentDate against the current
            // date, and the value must not be exactly 0.0. Either failure shows a toast and leaves
            // isSaving false.
            if (!DateTimeUtil.compareBeforeCurrentDate(mCurrentDate, "yyyy-MM-dd")) {
                MessageUtils.showToast("测量日期不能晚于当前日期哦!");
            } else if (Float.compare(mRulerView.getCurrentValue(), 0f) == 0) {
                MessageUtils.showToast("血糖值不能为0!");
            } else {
                // If the business was already released, nothing is sent and no loading is shown.
                // Edit mode updates the record by its stored id; otherwise a new record is saved.
                if (mBusiness != null) {
                    showLoading();
                    isSaving = true;
                    enableSaveButton(false);
                    if (isEditMode()) {
                        mBusiness.updateMeasureData(data, mEditMeasureData.bloodSugerId);
                    } else {
                        mBusiness.saveHealthRecord(data);
                    }
                }
            }
        }
    }

    private void showSelectTimeDialog() {
        ThreeWheelPickerDialog.Builder builder = new ThreeWheelPickerDialog.Builder(this, pmAM, hoursData, minuteData, -1);
        // time starts null, so the wheels are always preset from the device clock, not from
        // mCurrentTime. Hour and minute are not zero-padded, so 9:05 is built as "9:5".
        String time = null;
        if (TextUtils.isEmpty(time)) {
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            time = hour + ":" + minute;
        }

        if (!TextUtils.isEmpty(time)) {
            String hour = null;
            String minute = null;
            String Type = null;
            try {
                // The 12-hour string is expected as "hh:mm period". Any other shape returns early
                // without showing the dialog, while an exception only leaves the wheels unpreset.
                String curtime = DateTimeUtil.time24To12(time, Locale.CHINA);
                if (TextUtils.isEmpty(curtime)) {
                    return;
                }
                String[] curtimeArray1 = curtime.split(" ");
                if (curtimeArray1 == null || curtimeArray1.length != 2) {
                    return;
                }
                Type = curtimeArray1[1];
                String[] curtimeArray2 = curtimeArray1[0].split(":");
                if (curtimeArray2 == null || curtimeArray2.length != 2) {
                    return;
                }
                hour = curtimeArray2[0];
                minute = curtimeArray2[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(Type)) {
                builder.setTargetLeftName(Type);
            }
            if (!TextUtils.isEmpty(hour)) {
                builder.setTargetCenterName(hour);
            }
            if (!TextUtils.isEmpty(minute)) {
                builder.setTargetRightName(minute);
            }
        }
        builder.setConfirmListener(new ThreeWheelPickerDialog.IDialogConfirmListener() {
            @Override
            public void onDialogConfirm(Dialog dialog, ArrayList<String> listStr, int flag) {
                // The dialog is dismissed first. A result that is not exactly three picks is
                // ignored and the old time is kept.
                dialog.dismiss();
                if (listStr == null || listStr.size() != 3) {
                    return;
                }
                String amOrPm = listStr.get(0);
                String hour = listStr.get(1);
                String minute = listStr.get(2);
                // Rebuilds a 12-hour string with the period label appended directly after the
                // minutes, for example hour "08" and minute "30" give "08:30" plus the label. The
                // shown time changes only if the conversion gives a non-empty result.
                String currentTime = DateTimeUtil.Time12To24(hour + ":" + minute + amOrPm);
                if (!TextUtils.isEmpty(currentTime)) {
                    mCurrentTime = currentTime;
                    mTvMeasureTime.setText(mCurrentTime);
                }
            }
        });
        ThreeWheelPickerDialog dialog = builder.create();
        dialog.show();
    }

    private void showSelectDateDialog() {

        Calendar mCalendar = Calendar.getInstance();
        int currentYear = mCalendar.get(Calendar.YEAR);
        // The picker opens on the shown date, with the year capped at the current year. A later
        // day in the current year can still be picked, and saveHealthRecord rejects it.
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(this);
        // The dialog is shown only when mCurrentDate is non-empty. It starts on that date.
        if (!TextUtils.isEmpty(mCurrentDate)) {
            builder.setDate(mCurrentDate);
            builder.setMaxYear(currentYear);
            builder.setPositiveButton(new DateConfirmListener() {

                @Override
                public void onClick(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Month and day are zero-padded to match the yyyy-MM-dd format used elsewhere:
                    // 3 and 7 become "03" and "07". The month is used exactly as the listener
                    // delivers it.
                    mCurrentDate = String.format("%d-%02d-%02d", year, monthOfYear, dayOfMonth);
                    mTvMeasureDate.setText(mCurrentDate);
                }
            });
            DatePickerDialog dialog = builder.create();
            dialog.show();
        }
    }

    private boolean isEditMode() {
        // Edit mode is decided only by whether the intent carried a measurement.
        return mEditMeasureData != null;
    }


    @Override
    public void onError(RemoteBusiness remoteBusiness, Object o, int requestType, MtopResponse mtopResponse) {
        dismissLoading();
        // If handleSidError takes the error, isSaving stays true and the save button stays grey.
        // Otherwise the message is shown and saving is allowed again.
        if (!handleSidError(remoteBusiness, mtopResponse)) {
            showError(mtopResponse.getRetMsg());
            isSaving = false;
            enableSaveButton(true);
        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object o, int requestCode, Object info) {
        dismissLoading();
        // The activity finishes before the event is posted. Request code 202 posts an import event
        // and 203 posts a history-change event, both carrying the member id; any other code posts
        // nothing.
        MessageUtils.showToast("保存成功！");
        finish();
        if (requestCode == 202) {
            EventBus.getDefault().post(new BloodSugarDataImportEvent(65329,mMemberUserId));
        } else if (requestCode == 203) {
            EventBus.getDefault().post(new MeasureHistoryChangeEvent("100",61697,mMemberUserId));
        }
    }

    @Override
    public void onDestroy() {
        if (mBusiness != null) {
            // The listener is cleared before destroy, so the business no longer holds this
            // activity. Nulling the field makes a later saveHealthRecord send nothing.
            mBusiness.setRemoteBusinessRequestListener(null);
            mBusiness.destroy();
            mBusiness = null;
        }
        super.onDestroy();
    }
}
