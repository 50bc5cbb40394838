/*
 * Lets a member set up a weight-loss plan: it fetches the saved plan, shows it as editable rows,
 * checks the values and sends the edited plan. onCreate only starts the fetch, and onSuccess
 * builds the views and rows once the plan arrives. Picker dialogs and the adapter's input callback
 * write into the shared row list mDataList. Each change then runs modifyCommitBtn, which copies
 * the rows into mLossPlanData and enables or greys the submit button, and calculateReachDate,
 * which refreshes the finish date. A successful submit posts a sticky event and moves on to the
 * recipes screen.
 */
package com.taobao.selvodor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.alijk.adapter.PlanReducingWeightAdapter;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.LoseWeightAndRecipesBusiness;
import com.taobao.selvodor.business.in.LossPlanInData;
import com.taobao.selvodor.business.out.LossPlanOutData;
import com.taobao.selvodor.event.OpenRecipesEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.model.SelvodorPopWindowModel;
import com.taobao.selvodor.model.ChildModel;
import com.taobao.alijk.utils.DateTimeUtil;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.selvodor.view.SelvodorDatePickerDialog;
import com.taobao.selvodor.view.SelvodorPickerDialog;
import com.taobao.selvodor.view.SelvodorSelectCancelDialog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;
import com.taobao.mobile.dipei.util.StringParseUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Description：开启减重计划页面
 */
public class OpenWeightLossProgramActivity extends DdtBaseActivity implements IRemoteBusinessRequestListener{

    //存放弹框数据的集合
    private List<SelvodorPopWindowModel> mDataList = new ArrayList<>();
    //完成时间
    private TextView mTvCompletionTime;
    //提交按钮
    private TextView mCommitData;
    /**
     * Does both remote requests, the plan fetch and the plan edit, and reports back to this
     * activity's onSuccess and onError.
     */
    private LoseWeightAndRecipesBusiness mLoseWeightPlanBusiness;
    /**
     * Plan from the server. initLossPlanData overwrites its fields from the rows, and the submit
     * handler reads them back from here.
     */
    private LossPlanOutData mLossPlanData;
    /**
     * One row per entry of mDataList, in the order initData and addListLoseData build.
     */
    private ListView mListView;
    //存放减重速度和目标体重的布局
    private RelativeLayout mRlFinish;
    //提交是否可点
    private boolean mTvEnabled = false;
    //适配器
    private PlanReducingWeightAdapter mPlanReducingWeightAdapter;
    //入参
    private String mMemberUserId;
    //人体最小体重
    private double mMinWeight;

    /**
     * Shows the loading state and requests the plan. The layout fields stay null until the answer
     * reaches onSuccess, so nothing else may touch them before then.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selvodor_activity_open_weight_loss_program);
        Intent intent = getIntent();
        if (intent==null){
            finish();
        }else{
            // Read here only to be passed on in the event posted after a successful edit.
            mMemberUserId = intent.getStringExtra("bundle_memberUserId");
            showActionBar(getString(R.string.selvodor_open_weight_loss_program_title));
            showLoading();
            mLoseWeightPlanBusiness = new LoseWeightAndRecipesBusiness();
            mLoseWeightPlanBusiness.setRemoteBusinessRequestListener(this);
            mLoseWeightPlanBusiness.getLossPlan();
        }
    }

    /**
     * Back asks for confirmation first, and the activity finishes only when the dialog's button is
     * pressed.
     */
    @Override
    public void onBackPressed() {
        MessageUtils.showDialog(this, "", getString(R.string.selvodor_weight_dialog_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        // Releases the request object and nulls it, so a late call cannot reach a released
        // business.
        if (mLoseWeightPlanBusiness != null) {
            mLoseWeightPlanBusiness.destroy();
            mLoseWeightPlanBusiness = null;
        }
        super.onDestroy();
    }

    /**
     * Runs from onSuccess after the plan arrives, and must run before initData, which fills the
     * list view found here.
     */
    private void initView() {
        mCommitData = (TextView) findViewById(R.id.commit_data);
        mCommitData.setVisibility(View.VISIBLE);
        //存放减重速度和目标体重的布局
        mRlFinish = (RelativeLayout) findViewById(R.id.finish_layout);
        mTvCompletionTime = (TextView) findViewById(R.id.completion_time);
        mListView = (ListView) findViewById(R.id.data_list);
        initListener();
    }

    /**
     * The submit handler checks ranges on the values that modifyCommitBtn last copied into
     * mLossPlanData, not on the rows directly.
     */
    private void initListener() {
        mCommitData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double height = StringParseUtil.parseDouble(mLossPlanData.height,0d);
                // Height is taken in centimetres, matching the row's cm unit. A value that does
                // not parse becomes 0 and fails this check.
                if (height<50 || height>250){
                    MessageUtils.showToast(R.string.selvodor_dialog_weight_range);
                    return;
                }
                double weight = StringParseUtil.parseDouble(mLossPlanData.weight,0d);
                double nowHeight = StringParseUtil.parseDouble(mLossPlanData.height);
                // Lower weight limit for a body-mass index of 15 at this height. For example, 170
                // cm gives 170 * 170 * 15 / 10000 = 43.35 kg, and the upper limit is a fixed 300.
                mMinWeight = nowHeight * nowHeight * 15 / 10000;
                if (weight < mMinWeight || weight>300){
                    MessageUtils.showToast("亲，您当前体重的录入范围是【" + mMinWeight + "到300】哦，请重新输入");
                    return;
                }
                if (mLossPlanData.lossLevel == 1){
                    double weightGoal = StringParseUtil.parseDouble(mLossPlanData.weightGoal,0d);
                    // In lose-weight mode the goal may go 1 kg below the minimum weight and may
                    // not be above the current weight. With 43.35 and 80, the range is 42.35 to
                    // 80.
                    if (weightGoal < mMinWeight - 1|| weightGoal > weight){
                        MessageUtils.showToast("亲，您目标体重的录入范围是【" + (mMinWeight - 1) + "到" + weight
                                + "】哦，请重新输入");
                        return;
                    }
                }
                showLoading();
                LossPlanInData lossPlanInData = new LossPlanInData();
                lossPlanInData.gender = mLossPlanData.gender;
                lossPlanInData.birthday = mLossPlanData.birthday;
                lossPlanInData.height = mLossPlanData.height;
                lossPlanInData.weight = mLossPlanData.weight;
                lossPlanInData.weightGoal = mLossPlanData.weightGoal;
                lossPlanInData.lossLevel = mLossPlanData.lossLevel;
                if (mLossPlanData.lossLevel == 1){
                    // The speed row holds text such as "0.5kg", and cutting the last two
                    // characters sends only "0.5".
                    lossPlanInData.lossPerWeek = mLossPlanData.lossPerWeek.substring(0, mLossPlanData.lossPerWeek.length()-2);
                    lossPlanInData.finishDate = mLossPlanData.finishDate;
                }
                mLoseWeightPlanBusiness.editLossPlan(lossPlanInData);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Takes away header rows, so that i indexes mDataList and not the list view's
                // positions.
                int i = position - mListView.getHeaderViewsCount();
                if (mDataList!=null && mDataList.size()>i){
                    SelvodorPopWindowModel popWindowModel = mDataList.get(i);
                    if (popWindowModel!=null){
                        // Row type picks the dialog. 0 is the scrolling picker (speed), 2 is the
                        // two-choice dialog (gender, purpose) and 3 is the date picker (birthday).
                        // Input rows match none and are edited in place through the adapter.
                        if (popWindowModel.type == 0){
                            showSelvodorPickerDialog(popWindowModel.dialogTitle, popWindowModel.changeDatas,popWindowModel.position,i);
                        }else if (popWindowModel.type == 2){
                            showSelvodorSelectCancelDialog(popWindowModel.dialogTitle, popWindowModel.changeDatas,i);
                        }else if(popWindowModel.type == 3){
                            showDataDialog(popWindowModel.defaultName, popWindowModel.dialogTitle, i);
                        }
                    }
                }
            }
        });
    }

    /**
     * Called after every row change. It also sets mTvEnabled, which calculateReachDate checks, so
     * it has to run before that method.
     */
    private void modifyCommitBtn() {
        if (initLossPlanData()){
            mCommitData.setBackgroundColor(getResources().getColor(R.color.selvodor_ui_color_green_00caab));
            mTvEnabled = true;
        }else{
            mCommitData.setBackgroundColor(getResources().getColor(R.color.selvodor_ui_color_gray_dddddd));
            mTvEnabled = false;
        }
        mCommitData.setEnabled(mTvEnabled);
    }

    @Override
    public void onRefreshBtnClicked(View v) {
        super.onRefreshBtnClicked(v);
        showLoading();
        mLoseWeightPlanBusiness.getLossPlan();
    }

    //刷新提交按钮是否可点
    private boolean initLossPlanData(){
        // Goes through the rows in their fixed order: 0 gender, 1 birthday, 2 height, 3 weight, 4
        // purpose, then 5 goal and 6 speed. It stops with false at the first row still showing its
        // placeholder text. Each row that passes is written into mLossPlanData, so a partial form
        // still updates the fields before it.
        if ("请选择".equals(mDataList.get(0).defaultName)){
            return false;
        }else{
            // Any shown gender other than "男" counts as gender 0.
            if ("男".equals(mDataList.get(0).defaultName)){
                mLossPlanData.gender = 1;
            }else{
                mLossPlanData.gender = 0;
            }
            if ("请选择".equals(mDataList.get(1).defaultName)){
                return false;
            }else{
                mLossPlanData.birthday = mDataList.get(1).defaultName;
                if ("请填写".equals(mDataList.get(2).defaultName) || TextUtils.isEmpty(mDataList.get(2).defaultName)){
                    return false;
                }else{
                    mLossPlanData.height = mDataList.get(2).defaultName;
                    if ("请填写".equals(mDataList.get(3).defaultName) || TextUtils.isEmpty(mDataList.get(3).defaultName)){
                        return false;
                    }else{
                        mLossPlanData.weight = mDataList.get(3).defaultName;
                        if ("请选择".equals(mDataList.get(4).defaultName)){
                            return false;
                        }else{
                            // Any purpose other than "保持塑形" means lose-weight mode, lossLevel 1,
                            // which needs the goal and speed rows.
                            if ("保持塑形".equals(mDataList.get(4).defaultName)){
                                mLossPlanData.lossLevel = 0;
                            }else{
                                mLossPlanData.lossLevel = 1;
                            }
                            if (mLossPlanData.lossLevel == 1 && mDataList.size()>5){
                                if ("请填写".equals(mDataList.get(5).defaultName) || TextUtils.isEmpty(mDataList.get(5).defaultName)){
                                    return false;
                                }else{
                                    mLossPlanData.weightGoal = mDataList.get(5).defaultName;
                                    // Until the user picks a speed, 0.5 kg per week is used.
                                    if ("请选择".equals(mDataList.get(6).defaultName)){
                                        mLossPlanData.lossPerWeek = "0.5kg";
                                    }else{
                                        mLossPlanData.lossPerWeek = mDataList.get(6).defaultName;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    //计算到达目标体重的日期
    private void calculateReachDate(){
        // Runs only when the goal and speed rows are present and every row is filled. Otherwise
        // the shown date stays as it was.
        if (mDataList.size() == 7 && mTvEnabled){
            double nowWeight = StringParseUtil.parseDouble(mDataList.get(3).defaultName,0d);//当前体重
            double reachWeight = StringParseUtil.parseDouble(mDataList.get(5).defaultName,0d);//减到目标体重
            String spd = mDataList.get(6).defaultName;
            if (TextUtils.isEmpty(spd)){
                spd = "0.5kg";
            }
            // The speed row text ends in "kg", so the last two characters are cut off before
            // parsing, and an empty value falls back to 0.5.
            double speed = StringParseUtil.parseDoubleValue(spd.substring(0, spd.length()-2));//每周减重速度
            if (speed > 0){
                // Weeks to go times seven, rounded up. For example, 80 kg to 70 kg at 0.5 a week
                // gives 10 / 0.5 * 7 = 140 days from now.
                double dayCount = Math.ceil((nowWeight - reachWeight) / speed * 7);//减到目标体重需要的天数
                long l = System.currentTimeMillis() + (long) (24 * dayCount * 60 * 60 * 1000);
                mTvCompletionTime.setVisibility(View.VISIBLE);
                mTvCompletionTime.setText(DateTimeUtil.date2String(l));//完成时间
            }
            // Copies whatever text the date view shows into the plan. When speed is not above 0,
            // that is the earlier date.
            if (mLossPlanData!=null){
                mLossPlanData.finishDate = mTvCompletionTime.getText().toString();
            }
        }
    }

    private void initData() {
        // Minimum weight computed from the server's height. The submit handler recomputes it from
        // the edited height.
        mMinWeight = StringParseUtil.parseDouble(mLossPlanData.height) * StringParseUtil.parseDouble(mLossPlanData.height) * 15 / 10000;
        // Builds the five fixed rows in the index order that initLossPlanData and the dialog
        // handlers depend on.
        String[] strs = new String[]{"性别", "出生日期", "身高", "当前体重", "目的"};
        for (int i = 0; i < strs.length; i++) {
            SelvodorPopWindowModel popWindowModel = new SelvodorPopWindowModel();
            popWindowModel.title = strs[i];
            // Height and weight are typed in through the adapter. Height takes whole numbers and
            // weight takes decimals.
            if (i == 2 || i == 3){
                popWindowModel.dialogType = 1;
                if (i == 2){
                    popWindowModel.inputType = InputType.TYPE_CLASS_NUMBER;
                    popWindowModel.defaultName = setData("" + mLossPlanData.height,"请填写");
                    // The server's empty values ("0" for height, "0.0" for weight) are shown as
                    // the fill-in placeholder.
                    if (mLossPlanData.height.equals("0")){
                        popWindowModel.defaultName = "请填写";
                    }
                    popWindowModel.iconfont = "cm";
                }else{
                    popWindowModel.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                    popWindowModel.defaultName = setData("" + mLossPlanData.weight,"请填写");
                    if (mLossPlanData.weight.equals("0.0")){
                        popWindowModel.defaultName = "请填写";
                    }
                    popWindowModel.iconfont = "kg";
                }
            }else{
                popWindowModel.dialogType = 0;
                if(i == 0){
                    // -1 from the server means not set yet, so the row shows the choose
                    // placeholder.
                    if (mLossPlanData.gender == -1){
                        popWindowModel.defaultName = "请选择";
                    }else if (mLossPlanData.gender == 0){
                        popWindowModel.defaultName = setData("女", "请选择");
                    }else{
                        popWindowModel.defaultName = setData("男", "请选择");
                    }
                    popWindowModel.dialogTitle = "请选择性别";
                    popWindowModel.changeDatas = new String[] {"男", "女"};
                    popWindowModel.type = 2;
                }else if(i == 4){
                    if (mLossPlanData.lossLevel == -1){
                        popWindowModel.defaultName = "请选择";
                    }else if (mLossPlanData.lossLevel == 0){
                        popWindowModel.defaultName = setData("保持塑形", "请选择");
                    }else{
                        popWindowModel.defaultName = setData("我要减重", "请选择");
                    }
                    popWindowModel.dialogTitle = "请选择目的";
                    popWindowModel.changeDatas = new String[]{"保持塑形", "我要减重"};
                    popWindowModel.type = 2;
                }else{
                    popWindowModel.defaultName = setData(mLossPlanData.birthday, "请选择");
                    popWindowModel.dialogTitle = "请选择时间";
                    popWindowModel.type = 3;
                }
            }
            mDataList.add(popWindowModel);
        }
        // The goal and speed rows are added only for a plan already in lose-weight mode.
        if (mLossPlanData.lossLevel == 1){
            addListLoseData();
        }
        // Sets the button state and the plan fields from the new rows before the adapter first
        // draws them.
        modifyCommitBtn();
        mPlanReducingWeightAdapter = new PlanReducingWeightAdapter(this, mDataList);
        mListView.setAdapter(mPlanReducingWeightAdapter);
        mPlanReducingWeightAdapter.setOnInputDataListener(new PlanReducingWeightAdapter.OnInputDataListener() {
            // Typed input is stored in its row right away, and the button state is updated. The
            // finish date is only recomputed when the field loses focus.
            @Override
            public void getInputData(String weight, int position) {
                mDataList.get(position).defaultName = weight;
                modifyCommitBtn();
            }

            @Override
            public void noFocus() {
                calculateReachDate();
            }
        });
        // A finish date saved on the server is shown as it stands. Otherwise it is computed from
        // the rows.
        if (!TextUtils.isEmpty(mLossPlanData.finishDate)){
            mTvCompletionTime.setVisibility(View.VISIBLE);
            mTvCompletionTime.setText(mLossPlanData.finishDate);
        }else{
            //计算到达目标体重的日期
            calculateReachDate();
        }
    }

    /**
     * Leaves lose-weight mode by dropping the speed row and then the goal row. Removing 6 before 5
     * keeps the second index valid.
     */
    private void removeListLoseData() {
        if (mDataList.size() == 7){
            mDataList.remove(6);
            mDataList.remove(5);
            mRlFinish.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the goal row at index 5 and the speed row at index 6, and shows the finish-date area.
     */
    private void addListLoseData() {
        String[] strsLose = new String[]{"目标体重", "每周减重速度"};
        for (int i = 0; i < strsLose.length; i++) {
            SelvodorPopWindowModel popWindowModel = new SelvodorPopWindowModel();
            popWindowModel.title = strsLose[i];
            if (i == 0){
                popWindowModel.dialogType = 1;
                popWindowModel.inputType = InputType.TYPE_CLASS_NUMBER;
                if (mLossPlanData.weightGoal!=null && mLossPlanData.weightGoal.equals("0.0")){
                    popWindowModel.defaultName = "请填写";
                }else{
                    popWindowModel.defaultName = setData(mLossPlanData.weightGoal,"请填写");
                }
                popWindowModel.iconfont = "kg";
            }else if (i == 1){
                popWindowModel.dialogType = 0;
                // An empty speed and a zero speed both show as the 0.5 kg default.
                if (TextUtils.isEmpty(mLossPlanData.lossPerWeek)){
                    mLossPlanData.lossPerWeek = "0.5";
                }
                popWindowModel.defaultName = setData(mLossPlanData.lossPerWeek + "kg", "0.5kg");
                if (popWindowModel.defaultName.equals("0.0kg") || popWindowModel.defaultName.equals("0kg")){
                    popWindowModel.defaultName = "0.5kg";
                }
                popWindowModel.dialogTitle = "请选择减重速度";
                popWindowModel.changeDatas = new String[]{"0.1kg","0.2kg","0.3kg","0.4kg","0.5kg","0.6kg","0.7kg","0.8kg","0.9kg","1.0kg"};
                // The picker opens at the current speed. Text not in the list gives index 0, the
                // 0.1 kg entry.
                if (!"请选择".equals(popWindowModel.defaultName)){
                    popWindowModel.position = getCurrentIndex(popWindowModel.defaultName,popWindowModel.changeDatas);
                }
                popWindowModel.type = 0;
            }
            mDataList.add(popWindowModel);
        }
        mRlFinish.setVisibility(View.VISIBLE);
    }

    //获取Index
    private int getCurrentIndex(String change, String[] changeDatas) {
        for (int i = 0; i < changeDatas.length; i++) {
            if (change.equals(changeDatas[i])){
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the fallback when data is null or empty.
     */
    private String setData(String data, String defaulData) {
        if (!TextUtils.isEmpty(data)){
            return data;
        }else{
            return defaulData;
        }
    }

    /**
     * Turns the option strings into picker items named by the string and keyed by the index as
     * text. A null array gives an empty list.
     */
    private List<ChildModel> initChildModelData(String[] listDatas){
        List<ChildModel> mChildModel = new ArrayList<>();
        if (listDatas != null){
            mChildModel.clear();
            for (int i = 0; i < listDatas.length; i++) {
                ChildModel child = new ChildModel(listDatas[i],""+i);
                mChildModel.add(child);
            }
        }
        return mChildModel;
    }

    private void showSelvodorPickerDialog(String title, String[] selvodorStrs, int currentIndex,final int position) {
        final SelvodorPickerDialog.Builder builder = new SelvodorPickerDialog.Builder(this,initChildModelData(selvodorStrs),title,position);
        builder.setCurrentIndex(currentIndex);
        final SelvodorPickerDialog dialog = builder.create();
        builder.setIConfirmListener(new SelvodorPickerDialog.Builder.IConfirmListener() {
            @Override
            public void onConfirm(ChildModel mChildModel, int positionSelect) {
                mDataList.get(position).defaultName = mChildModel.getName();
                mDataList.get(position).position = getCurrentIndex(mChildModel.getName(),mDataList.get(position).changeDatas);
                modifyCommitBtn();
                //计算到达目标体重的日期
                calculateReachDate();
                mPlanReducingWeightAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    private void showSelvodorSelectCancelDialog(String title , String[] selvodorStrs,final int position) {
        SelvodorSelectCancelDialog.Builder builder = new SelvodorSelectCancelDialog.Builder(this,initChildModelData(selvodorStrs),title,position);
        SelvodorSelectCancelDialog dialog = builder.create();
        builder.setIConfirmListener(new SelvodorSelectCancelDialog.Builder.IConfirmListener() {
            @Override
            public void onConfirm(ChildModel mChildModel, int selectPosition) {
                mDataList.get(position).defaultName = mChildModel.getName();
                // Row 4 is the purpose row. Choosing 保持塑形 removes the goal and speed rows, and any
                // other choice adds them when they are not there yet.
                if (position == 4){
                    if ("保持塑形".equals(mChildModel.getName())){
                        removeListLoseData();
                    }else if (mDataList.size() == 5){
                        addListLoseData();
                    }
                }
                // The button check runs after the row list changes, so it sees whether the goal
                // and speed rows exist.
                modifyCommitBtn();
                //计算到达目标体重的日期
                calculateReachDate();
                mPlanReducingWeightAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    private void showDataDialog(String date, String title, final int position){
        SelvodorDatePickerDialog.Builder builder = new SelvodorDatePickerDialog.Builder(this,title,position);
        builder.setDate(date);
        // The birthday picker cannot go past today.
        builder.setMaxDate(DateTimeUtil.getNowString("yyyy-MM-dd"));
        final SelvodorDatePickerDialog dialog = builder.create();
        builder.setPositiveButton(new SelvodorDatePickerDialog.SelvodorDateConfirmListener(){
            @Override
            public void onClick(SelvodorDatePickerDialog dialogInterface, int year, int month, int day, int position) {
                if (dialogInterface != null){
                    dialogInterface.dismiss();
                }
                // Builds the date from the picker's numbers with no zero padding, so the month and
                // day can be one digit.
                String mCurrentDate = year + "-" + month + "-" + day;
                mDataList.get(position).defaultName = mCurrentDate;
                modifyCommitBtn();
                mPlanReducingWeightAdapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object o, int requestType, MtopResponse mtopResponse) {
        dismissLoading();
        hideAllExceptionView();
        // A failed plan request gets a full-page network or error view. Session errors go to
        // handleSidError first. Any other request code only shows a toast.
        if (requestType == LoseWeightAndRecipesBusiness.GET_LOSS_PLAN_API_REQUEST){
            // Failures of the plan fetch leave nothing to show, so they get a full-page view,
            // either the network view or the server's message. Session errors go to handleSidError
            // first.
            if (mtopResponse.isNetworkError()) {
                showNetErrorView();
            } else {
                if (!handleSidError(mtopResponse)) {
                    showError(mtopResponse.getRetMsg());
                }
            }
        }else{
            // A failed edit keeps the form on screen and only shows the server's message.
            MessageUtils.showToast(mtopResponse.getRetMsg());
        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object o, int requestType, Object data) {
        dismissLoading();
        hideAllExceptionView();
        // The plan request's answer carries the plan. The views are found and the rows built only
        // once it arrives. A null result leaves the page empty.
        if (requestType == LoseWeightAndRecipesBusiness.GET_LOSS_PLAN_API_REQUEST){
            if (data!=null){
                // The view setup and row building happen here because they need the plan values.
                mLossPlanData = (LossPlanOutData) data;
                initView();
                initData();
            }
        }else if (requestType == LoseWeightAndRecipesBusiness.EDIT_LOSS_PLAN_API_REQUEST){
            OpenRecipesEvent openRecipesEvent = new OpenRecipesEvent(mMemberUserId);
            // Sticky posting keeps the event with the member ID available to a receiver that
            // subscribes after this screen has finished.
            EventBus.getDefault().postSticky(openRecipesEvent);
            Bundle bundle = new Bundle();
            ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.mvp.view.FdWeightLossRecipesActivityView", bundle);
            finish();
        }
    }

}
