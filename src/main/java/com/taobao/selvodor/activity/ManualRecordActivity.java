/*
 * Collects one manually entered health reading, either blood pressure with heart rate or weight,
 * together with a measurement date and time, and submits it through ManualInputBusiness. onCreate
 * reads the category and member id from the launching Intent, and without a category it finishes
 * before any view or business object is set up. initView shows only the input block that matches
 * the category and fills the date and time labels with the current moment; the two picker dialogs
 * then rewrite those labels. afterTextChanged, called back by each NumEditText, enables saving
 * only when every visible field has text. Saving sends the label texts and field values, shows a
 * loading indicator until onSuccess or onError, and on success posts two EventBus events for the
 * member and closes the screen.
 */
package com.taobao.selvodor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.ManualInputBusiness;
import com.taobao.selvodor.business.in.ManualBloodPressureInData;
import com.taobao.selvodor.business.in.ManualWeightInData;
import com.taobao.selvodor.event.DeviceManualInputEvent;
import com.taobao.selvodor.eventBus.FamilyInfoEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utils.DateTimeUtil;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.view.DateConfirmListener;
import com.taobao.alijk.view.DatePickerDialog;
import com.taobao.alijk.view.NumEditText;
import com.taobao.selvodor.view.ThreeWheelPickerDialog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

import mtopsdk.mtop.domain.MtopResponse;

//手动输入界面
public class ManualRecordActivity extends DdtBaseActivity implements View.OnClickListener, NumEditText.AfterTextChangedListener, IRemoteBusinessRequestListener {

    private TextView mSaveButton;

    private TextView mMeasureDateTv;

    private TextView mMeatureTimeTv;

    /**
     * The two labels for the left picker wheel; showSelectTimeDialog maps the marker "AM" to index
     * 0 and any other marker to index 1.
     */
    private String[] pmAM = new String[2];

    /**
     * Twelve zero-padded hour labels "01" to "12", where hour i is stored at index i-1; filled in
     * initView.
     */
    private String[] hoursData = new String[12];

    /**
     * Sixty zero-padded minute labels "00" to "59", where minute i is stored at index i.
     */
    private String[] minuteData = new String[60];

    /**
     * These mirror the date and time labels; they are set in initView and the picker callbacks,
     * but saving reads the labels directly.
     */
    private String mCurrentDate;
    private String mCurrentTime;
    /**
     * The category decides which inputs exist: "101" selects the blood pressure block, and any
     * other value selects the weight block.
     */
    private String mCategoryType;
    private String mMemberUserId;


    /**
     * Created only when the Intent carries a category, so it stays null after an early finish,
     * which is why onDestroy checks it.
     */
    private ManualInputBusiness mBusiness;


    //血压编辑框
    private RelativeLayout mBloodPressureValueRl;
    /**
     * These three fields are looked up only for category "101"; otherwise they stay null, and the
     * getters below then return "".
     */
    private NumEditText mSystolicPressureEt;
    private NumEditText mDiastolicPressureEt;
    private NumEditText mHeartRateEt;

    //体重编辑框
    private RelativeLayout mWeightValueRl;
    /**
     * Looked up only for categories other than "101"; null otherwise.
     */
    private NumEditText mWeightEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selvodor_ic_manual_record_layout);
        View view = findViewById(android.R.id.content);
        view.setBackgroundResource(R.color.selvodor_ui_color_gray_eeeeee);
        setOptionMenuEnabled(null, false);
        Intent intent = getIntent();
        // Without a category the screen cannot choose its inputs, so it finishes before initView,
        // leaving every view field and mBusiness null.
        if (intent != null && intent.getStringExtra("categoryType") != null) {//测量类型
            mCategoryType = intent.getStringExtra("categoryType");
            mMemberUserId = intent.getStringExtra("bundle_memberUserId");
            showActionBar(getString(R.string.selvodor_manual_record_title));
            initView();
            mBusiness = new ManualInputBusiness();
            mBusiness.setRemoteBusinessRequestListener(this);
        } else {
            finish();
        }
    }

    /**
     * Must run after mCategoryType is set, because initEditTextView branches on it.
     */
    private void initView() {

        //初始化编辑框
        initEditTextView();

        mMeasureDateTv = (TextView)findViewById(R.id.tv_measure_date);
        mMeatureTimeTv = (TextView)findViewById(R.id.tv_measure_time);
        mSaveButton = (TextView) findViewById(R.id.save_text);
        // Saving starts disabled and is switched on only by afterTextChanged once the required
        // fields have text.
        mSaveButton.setEnabled(false);
        mSaveButton.setOnClickListener(this);

        mCurrentDate = DateTimeUtil.getDateTime("yyyy-MM-dd");
        // The time label starts as a 24-hour string such as 14:05, the format showSelectTimeDialog
        // converts back to 12-hour form.
        mCurrentTime = DateTimeUtil.getDateTime("HH:mm");
        mMeasureDateTv.setText(mCurrentDate);
        mMeatureTimeTv.setText(mCurrentTime);
        findViewById(R.id.layout_measure_date_block).setOnClickListener(this);
        findViewById(R.id.layout_measure_time_block).setOnClickListener(this);

        pmAM[0] = "上午";
        pmAM[1] = "下午";

        // Pads single-digit hours with a leading zero, e.g. i=9 gives "09" and i=12 gives "12";
        // there is no zero hour, since the wheel runs 01 to 12.
        for(int i =1;i <= 12;i++){
            if(i <10 ){
                hoursData[i-1] = "0"+String.valueOf(i);
            }else {
                hoursData[i-1] = String.valueOf(i);
            }
        }
        // Pads minutes the same way, e.g. 7 becomes "07" and 42 stays "42".
        for(int i = 0; i<60;i++){
            if(i < 10){
                minuteData[i] = "0"+String.valueOf(i);
            }else{
                minuteData[i] = String.valueOf(i);
            }
        }

    }

    private void initEditTextView(){
        mBloodPressureValueRl = (RelativeLayout) findViewById(R.id.blood_pressure_value_layout);
        mWeightValueRl = (RelativeLayout) findViewById(R.id.layout_weight);
        if(mCategoryType.equals("101")){
            mSystolicPressureEt = (NumEditText)findViewById(R.id.systolic_pressure_value);
            mDiastolicPressureEt = (NumEditText)findViewById(R.id.diastolic_pressure_value);
            mHeartRateEt = (NumEditText)findViewById(R.id.heart_rate_value);
            // Pressures allow no decimals; heart rate gets no setAccurateDecimalNum call here.
            mSystolicPressureEt.setAccurateDecimalNum(0);//设置小数精度为0
            mDiastolicPressureEt.setAccurateDecimalNum(0);
            mSystolicPressureEt.init(this);
            mDiastolicPressureEt.init(this);
            mHeartRateEt.init(this);
            // Only one input block stays visible, which matches the single branch the save code
            // takes.
            mWeightValueRl.setVisibility(View.GONE);
        }else {
            mWeightEt = (NumEditText) findViewById(R.id.weight_value);
            mWeightEt.init(this);
            mBloodPressureValueRl.setVisibility(View.GONE);
            // Weight accepts up to two decimal places.
            mWeightEt.setAccurateDecimalNum(2);//设置小数精度为2
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_measure_date_block) {
            showSelectDateDialog();
        } else if (id == R.id.layout_measure_time_block) {
            showSelectTimeDialog();
        } else if (id == R.id.save_text) {

            // Appending "" turns the label CharSequence into a String.
            String currentDate = mMeasureDateTv.getText()+"";
            String currentTime = mMeatureTimeTv.getText()+"";

            // The same category test as initEditTextView, so only the fields that were looked up
            // are read; unbound ones would give "".
            if (mCategoryType.equals("101")) {
                ManualBloodPressureInData bloodPressureInData = new ManualBloodPressureInData();
                bloodPressureInData.memberUserId = mMemberUserId;
                bloodPressureInData.systolicPressure = getSystolicPressureValue();
                bloodPressureInData.diastolicPressure = getDiastolicValue();
                bloodPressureInData.measureDate = currentDate;
                bloodPressureInData.measureTime = currentTime;
                bloodPressureInData.heartRate = getHeartRateValue();
                mBusiness.saveBloodPressureValue(bloodPressureInData);
            } else {
                ManualWeightInData weightInData = new ManualWeightInData();
                weightInData.memberUserId = mMemberUserId;
                weightInData.weight = getWeightValue();
                weightInData.measureDate = currentDate;
                weightInData.measureTime = currentTime;
                //发送请求
                mBusiness.saveWeightValue(weightInData);
            }
            // The loading indicator is dismissed only in onSuccess or onError.
            showLoading();
        }
    }

    //选择日期弹出框的显示
    private void showSelectDateDialog() {
        // The current year is passed as the picker's upper bound.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        mCurrentDate = mMeasureDateTv.getText()+"";
        DatePickerDialog.Builder builder=new DatePickerDialog.Builder(ManualRecordActivity.this);
        // The picker is opened only when the date label has text, since its text becomes the
        // preselected date.
        if(!TextUtils.isEmpty(mCurrentDate)){
            builder.setDate(mCurrentDate);
            builder.setMaxYear(year);
            builder.setPositiveButton(new DateConfirmListener(){
                @Override
                public void onClick(DatePickerDialog dialog, int which,int month,int day) {
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    // The three confirmed values are joined with hyphens into the new label text,
                    // with the first parameter holding the year.
                    mCurrentDate = which+"-"+month+"-"+day;
                    mMeasureDateTv.setText(mCurrentDate);
                }
            });
            DatePickerDialog dialog=builder.create();
            dialog.show();
        }
    }

    //选择时间弹出框的显示
    private void showSelectTimeDialog() {

        ThreeWheelPickerDialog.Builder builder=new ThreeWheelPickerDialog.Builder(ManualRecordActivity.this, pmAM, hoursData,minuteData,-1);
        String time = mMeatureTimeTv.getText()+"";
        if(!TextUtils.isEmpty(time)){
            String hour = null;
            String minute = null;
            String type = null;
            try {
                // The code expects hour:minute, a space, then a marker compared with "AM"; if the
                // result were "02:05 PM", type would be "PM", hour "02" and minute "05".
                String curtime = DateTimeUtil.Time24To12(time);
                if(TextUtils.isEmpty(curtime)){
                    // Any result that is empty or has an unexpected shape ends the method without
                    // showing the dialog.
                    return;
                }
                String[] curtimeArray1 = curtime.split(" ");
                if(curtimeArray1 == null || curtimeArray1.length != 2){
                    return;
                }
                type = curtimeArray1[1];
                String[] curtimeArray2 = curtimeArray1[0].split(":");
                if(curtimeArray2 == null || curtimeArray2.length != 2){
                    return;
                }
                hour = curtimeArray2[0];
                minute = curtimeArray2[1];
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each preset is applied only when parsing produced it, so the wheels keep their own
            // starting position otherwise.
            if(!TextUtils.isEmpty(type)){
                if(type.equals("AM")){
                    type = pmAM[0];
                }else {
                    type = pmAM[1];
                }
                builder.setTargetLeftName(type);
            }

            if(!TextUtils.isEmpty(hour)){
                builder.setTargetCenterName(hour);
            }

            if(!TextUtils.isEmpty(minute)){
                builder.setTargetRightName(minute);
            }

            builder.setConfirmListener(new ThreeWheelPickerDialog.IDialogConfirmListener() {
                @Override
                public void onDialogConfirm(Dialog dialog,
                                            ArrayList<String> listStr, int type) {
                    dialog.dismiss();
                    // The wheels return three strings: period label, hour and minute. They are
                    // concatenated as hour:minute with the label appended directly and converted
                    // back to 24-hour form; an empty conversion leaves the label unchanged.
                    if (listStr != null && listStr.size() == 3) {
                        String amOrPm = listStr.get(0);
                        String hour = listStr.get(1);
                        String minute = listStr.get(2);
                        String currentTime = DateTimeUtil.Time12To24(hour+":"+minute+amOrPm);
                        if(!TextUtils.isEmpty(currentTime)){
                            mCurrentTime = currentTime;
                            mMeatureTimeTv.setText(mCurrentTime);
                        }
                    }
                }
            });
            ThreeWheelPickerDialog dialog=builder.create();
            dialog.show();
        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object o, int requestType, Object data) {
        dismissLoading();
        MessageUtils.showToast(GlobalConfig.getApplication().getResources().getString(R.string.str_save_success));
        // Events are posted only for a known member; blood pressure posts codes 1 and 7, weight
        // posts 0 and 8, and the screen closes in either case.
        if(mMemberUserId != null){
            if(mCategoryType.equals("101")){
                EventBus.getDefault().post(new DeviceManualInputEvent(mMemberUserId,1));
                EventBus.getDefault().post(new FamilyInfoEvent(mMemberUserId, 7));
            }else {
                EventBus.getDefault().post(new DeviceManualInputEvent(mMemberUserId,0));
                EventBus.getDefault().post(new FamilyInfoEvent(mMemberUserId, 8));
            }

        }
        this.finish();
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object o, int requestType, MtopResponse mtopResponse) {
        dismissLoading();
        // handleSidError gets the first chance at the response; otherwise the server message is
        // shown and the screen stays open for another attempt.
        if (!handleSidError(remoteBusiness, mtopResponse)) {
            showError(mtopResponse.getRetMsg());
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the business object before the base class tears down the activity.
        if (mBusiness != null) {
            mBusiness.destroy();
            mBusiness = null;
        }
        super.onDestroy();
    }



    /**
     * Only emptiness is checked here, not the numeric range; for blood pressure all three values
     * must be present, and for weight only the weight.
     */
    @Override
    public void afterTextChanged() {
        if(mCategoryType.equals("101")){
            String systolicValue = getSystolicPressureValue();
            String diastolicValue = getDiastolicValue();
            String heartRate = getHeartRateValue();
            if(TextUtils.isEmpty(systolicValue) || TextUtils.isEmpty(diastolicValue) || TextUtils.isEmpty(heartRate)){
                mSaveButton.setEnabled(false);
            }else {
                mSaveButton.setEnabled(true);
            }
        }else {
            String weightValue = getWeightValue();
            if(TextUtils.isEmpty(weightValue)){
                mSaveButton.setEnabled(false);
            }else {
                mSaveButton.setEnabled(true);
            }
        }
    }

    /**
     * Each getter returns "" rather than null when its field is unbound or has no text, so callers
     * can compare without null checks.
     */
    private String  getSystolicPressureValue(){
        String systolic = "";
        if(mSystolicPressureEt != null && mSystolicPressureEt.getText() != null){
            systolic = mSystolicPressureEt.getText().toString();
        }
        return  systolic;
    }

    private String getDiastolicValue(){
        String diastolic = "";
        if(mDiastolicPressureEt != null && mDiastolicPressureEt.getText() != null){
            diastolic = mDiastolicPressureEt.getText().toString();
        }
        return  diastolic;
    }

    private String getHeartRateValue(){
        String heartRate = "";
        if(mHeartRateEt != null && mHeartRateEt.getText() != null){
            heartRate = mHeartRateEt.getText().toString();
        }
        return  heartRate;
    }

    private String getWeightValue(){
        String weight = "";
        if(mWeightEt != null && mWeightEt.getText() != null){
            weight = mWeightEt.getText().toString();
        }
        return weight;
    }
}
