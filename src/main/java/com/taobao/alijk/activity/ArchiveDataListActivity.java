/*
 * Lists measurement records (blood sugar, weight or blood pressure, chosen by the "dataType"
 * extra), lets the user archive each record to a family member, and deletes the rows the user
 * selects. Every request goes through one ArchiveBusiness using the shared mArchiveInData, which
 * carries the page number, the record id and the chosen member; results come back to onSuccess or
 * onError by request type. Tapping a row opens the blood sugar popup or the member picker, and
 * confirming sends an archive request whose success removes that row and records the member id. A
 * weight member without height or birthday goes through SetHeightDialog first. Going back returns
 * the archived member ids, and destroying the screen posts a change event when anything was
 * archived or deleted.
 */
package com.taobao.alijk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.selvodor.adapter.ArchiveDataAdapter;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.ArchiveBusiness;
import com.taobao.selvodor.business.in.ArchiveInData;
import com.taobao.selvodor.business.out.ArchiveOutData;
import com.taobao.selvodor.business.out.ArchvieListOutData;
import com.taobao.selvodor.business.out.BaseSelectBean;
import com.taobao.selvodor.business.out.BloodSugarTempDetailOutData;
import com.taobao.selvodor.business.out.DeviceUseUsersOutData;
import com.taobao.selvodor.business.out.DeviceUserInfoData;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.business.out.WeightDetailOutData;
import com.taobao.alijk.dialog.SetHeightDialog;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.model.SelvodorPopWindowModel;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.utils.Utils;
import com.taobao.alijk.view.SelvodorUnifiedPopWindow;
import com.taobao.alijk.view.SelvodorUserPickerDialog;
import com.taobao.alijk.view.PopHeadView;
import com.taobao.ecoupon.depei.util.StringParseUtil;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.tmall.wireless.ui.widget.TMListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

public class ArchiveDataListActivity extends DdtBaseActivity implements PullToRefreshBase.OnRefreshListener,
        IRemoteBusinessRequestListener, SelvodorUnifiedPopWindow.IConfirmListener,
        SelvodorUserPickerDialog.Builder.IConfirmListener,SetHeightDialog.IResultListener,
        TMListView.loadMoreListener,View.OnClickListener {

    /**
     * Values of the "dataType" intent extra; any other value takes the non-weight code paths, like
     * blood pressure.
     */
    public static final int TYPE_BLOOD_SUGAR = 0;
    public static final int TYPE_BLOOD_PRESSURE = 1;
    public static final int TYPE_WEIGHT = 2;
    private TMPullToRefreshListView mArchiveList;
    private ArchiveBusiness mArchiveBusiness;
    /**
     * One request object reused for every call, so values set earlier stay in it: bloodSugarId or
     * weightId is set on row tap and read when the archive response comes back.
     */
    private ArchiveInData mArchiveInData = new ArchiveInData();
    /**
     * Holds the latest page response, with earlier pages' device members merged in; member lookups
     * for rows and popups read from here.
     */
    private ArchiveOutData mArchiveData = new ArchiveOutData();
    private ArchiveDataAdapter mArchiveDataAdapter;
    private List<BloodSugarTempDetailOutData> mBloodSugarTempDetailOutDatas = new ArrayList<BloodSugarTempDetailOutData>();
    private List<WeightDetailOutData> mWeightDetailOutDatas = new ArrayList<WeightDetailOutData>();
    private SelvodorUnifiedPopWindow mSelvodorUnifiedPopWindow; // 血糖点击弹窗
    private SelvodorUserPickerDialog mSelvodorUserPickerDialog; // 血压、体重点击弹窗
    private String mMemberIds = ""; //已归档数据的家人id
    /**
     * The order is meaningful: index i stands for blood sugar type i + 1, and the last index
     * stands for type 0; initPopData and getBloodSugarType both rely on it.
     */
    private String[] mTimeQuantum = new String[]{"早餐前","早餐后","午餐前","午餐后","晚餐前","晚餐后","睡前"};
    private int mDataType = TYPE_BLOOD_SUGAR; //默认为血糖
    private TextView mDelButton;
    private SetHeightDialog mSetHeightDialog;
    /**
     * Set by any archive or delete success and read in onDestroy to decide whether to post a
     * change event.
     */
    private boolean mHasArchived = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archive_data_list_activity);
        // An absent extra leaves blood sugar as the type; the type must be known before the action
        // bar and adapter are set up.
        Intent intent = getIntent();
        if (intent != null) {
            mDataType = intent.getIntExtra("dataType", TYPE_BLOOD_SUGAR);
        }
        initActionBar();
        initView();
        mArchiveBusiness = new ArchiveBusiness();
        // The listener is set before the first request so that its result reaches onSuccess or
        // onError.
        mArchiveBusiness.setRemoteBusinessRequestListener(this);
        request(true);
    }

    private void initActionBar(){
        // Only blood sugar gets its own title; weight and blood pressure both use the weight title
        // string.
        showActionBar(mDataType == TYPE_BLOOD_SUGAR ? getString(R.string.archive_data_list_title) : getString(R.string.archive_weight_data_list_title));
        if(mDataType == TYPE_BLOOD_SUGAR || mDataType == TYPE_WEIGHT){
            // 8dp converted to pixels, e.g. density 3.0 gives 24px of horizontal padding.
            int padding = (int)(8 * getDisplayMetrics().density);
            mDelButton = new TextView(this);
            mDelButton.setText("删除");
            mDelButton.setTextColor(getResources().getColor(R.color.selvodor_ui_color_gray_666666));
            mDelButton.setId(R.id.menu_id_del);
            mDelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 14);
            mDelButton.setGravity(Gravity.CENTER);
            mDelButton.setPadding(padding , 0 , padding , 0);
            mDelButton.setOnClickListener(this);
            // Blood pressure gets no delete button, so mDelButton stays null for that type.
            setOptionMenus(new View[]{mDelButton});
        }
    }

    /**
     * showloading is true for the first load and explicit refreshes, and false for pull-to-refresh
     * and load-more, which have their own indicators.
     */
    private void request(boolean showloading){
        if (showloading) {
            showLoading();
        }
        // Weight uses its own endpoint. Its response arrives as
        // REQUEST_TYPE_GET_WEIGHT_ARCHIVE_LIST, the others as REQUEST_TYPE_GET_ARCHIVE_LIST.
        if (mDataType == TYPE_WEIGHT) {
            mArchiveBusiness.getWeightArchiveDataList(mArchiveInData);
        } else {
            mArchiveBusiness.getArchiveDataList(mArchiveInData);
        }
    }

    private void initView(){
        mArchiveList = (TMPullToRefreshListView)findViewById(R.id.data_list);
        // Pulling works only from the top and always reloads page 1; later pages come from auto
        // load-more, which calls onLoadMore.
        mArchiveList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mArchiveList.getRefreshableView().disablePreLoadOnScroll(true);
        mArchiveList.setOnRefreshListener(this);
        mArchiveList.getRefreshableView().enableAutoLoadMore(getActivity(), this);
        // The adapter keeps a reference to one of the two row lists, so both lists are only ever
        // cleared and refilled in place and followed by notifyDataSetChanged; assigning a new list
        // to either field would leave the adapter showing the old one.
        mArchiveDataAdapter = new ArchiveDataAdapter(this, (mDataType == TYPE_WEIGHT) ? mWeightDetailOutDatas : mBloodSugarTempDetailOutDatas);
        mArchiveList.setAdapter(mArchiveDataAdapter);
        mArchiveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check guards against a position past the end, for example a tap on the
                // load-more footer.
                if (mDataType == TYPE_WEIGHT && mWeightDetailOutDatas != null && mWeightDetailOutDatas.size() > position) {
                    WeightDetailOutData weightDetailOutData = mWeightDetailOutDatas.get(position);
                    if(weightDetailOutData != null){
                        if(mArchiveDataAdapter.isSelectMode()){
                            checkItem(weightDetailOutData , view);
                        } else {
                            // weightId is stored before the picker opens so that updateWeight
                            // sends it, and the REQUEST_TYPE_UPDATE_WEIGHT_DATA handler uses it
                            // to find the row to remove.
                            mArchiveInData.weightId = mWeightDetailOutDatas.get(position).weightId;
                            // The members offered are those bound to the record's device; the
                            // clicked row position is passed as the picker's home position.
                            showSelvodorUserPickerDialog(initFamilyInfoOutData(mWeightDetailOutDatas.get(position).deviceId),
                                    false, position,"");
                        }
                    }
                } else if (mBloodSugarTempDetailOutDatas != null && mBloodSugarTempDetailOutDatas.size() > position){
                    // This reads from mArchiveData, which onSuccess points at the same list as
                    // mBloodSugarTempDetailOutDatas, so the position matches the adapter's row.
                    BloodSugarTempDetailOutData bloodSugarTempDetailOutData = mArchiveData.bloodSugarTempDetailList.get(position);
                    if(bloodSugarTempDetailOutData != null) {
                        if (mDataType == TYPE_BLOOD_SUGAR) {
                            if(mArchiveDataAdapter.isSelectMode()){
                                checkItem(bloodSugarTempDetailOutData , view);
                            } else {
                                // An id that does not parse becomes 0. After archiving, the
                                // REQUEST_TYPE_UPDATE_TEMP_DATA handler then removes no row unless
                                // one has the id "0".
                                // Avoids rebuilding the popup, or changing its row, while one is
                                // already showing.
                                if (mSelvodorUnifiedPopWindow == null || !mSelvodorUnifiedPopWindow.isShowing()) {
                                    mArchiveInData.bloodSugarId = StringParseUtil.parseLong(bloodSugarTempDetailOutData.bloodSugarId, 0);
                                    initPopData(bloodSugarTempDetailOutData);
                                }
                            }
                        } else if (mDataType == TYPE_BLOOD_PRESSURE) { //血压
                            // Blood pressure rows come from the blood sugar list because the
                            // adapter was given that list for every non-weight type.
                            showSelvodorUserPickerDialog(initFamilyInfoOutData(bloodSugarTempDetailOutData.deviceId),
                                    false, position,"");
                        }
                    }
                }
            }
        });
    }

    /**
     * Mirrors the checkbox state into bean.selected, which delItems later reads; a row view
     * without the checkbox leaves the bean unchanged.
     */
    private void checkItem(BaseSelectBean bean , View view){
        CheckBox checkBox =  (CheckBox)view.findViewById(R.id.archive_item_checkbox);
        if(checkBox != null){
            boolean isChecked = checkBox.isChecked();
            checkBox.setChecked(!isChecked);
            bean.selected = !isChecked;
        }
    }

    private void showSelvodorUserPickerDialog(List<FamilyInfoOutData> data, boolean isResult,
                                           int homePosition,String fixRelationName) {
        SelvodorUserPickerDialog.Builder builder = new SelvodorUserPickerDialog.Builder(this, data, homePosition, isResult);
        builder.setFixRelationName(fixRelationName);
        mSelvodorUserPickerDialog = builder.create();
        // The confirm listener routes the chosen member to onConfirm(FamilyInfoOutData, int).
        builder.setIConfirmListener(this);
        mSelvodorUserPickerDialog.show();
    }


    // 选择家人 测量时间 弹窗
    private void initPopData(BloodSugarTempDetailOutData bloodSugarTempDetailOutData) {
        List<SelvodorPopWindowModel> mDataList = new ArrayList<SelvodorPopWindowModel>();
        String[] titles = new String[]{"家人","测量时间"};
        for (int i = 0; i < titles.length; i++) {
            SelvodorPopWindowModel popWindowModel = new SelvodorPopWindowModel();
            popWindowModel.dialogTitle = "请选择" + titles[i];
            popWindowModel.title = titles[i];
            // The first model is the member choice, the second the measuring time; onConfirm(List)
            // reads them back by these same indexes.
            if (i == 0) {
                popWindowModel.dialogTitle = "请确认归属成员";
                List<FamilyInfoOutData> datas = initFamilyInfoOutData(bloodSugarTempDetailOutData.deviceId);
                popWindowModel.familyList = datas;
                popWindowModel.type = 1;
                // "未选择" is shown until a member is picked; getMemberId then finds no member with
                // that name and returns 0, which onConfirm rejects.
                popWindowModel.defaultName = "未选择";
            } else if(i == 1){
                popWindowModel.type = 0;
                popWindowModel.changeDatas = mTimeQuantum;
                // Maps the server type to a label index: "1" to "7" become indexes 0 to 6, and
                // zero or below becomes 6. For example "3" selects index 2, "午餐前"; "0" selects
                // index 6, "睡前"; text that does not parse counts as 1, giving index 0.
                int sugarType = StringParseUtil.parseInt(bloodSugarTempDetailOutData.bloodSugarType, 1);
                if(sugarType <= 0){
                    sugarType = 6;
                } else {
                    sugarType -= 1;
                }
                popWindowModel.position = sugarType;
                popWindowModel.defaultName = popWindowModel.changeDatas[sugarType];
            }
            popWindowModel.dialogType = 0;
            mDataList.add(popWindowModel);
        }
        // The popup title is the measure time in "MM-dd HH:mm" plus a fixed label, and the head
        // view shows the measured value.
        String datetime = Utils.parseDateStringToString(bloodSugarTempDetailOutData.measureDateTime , "MM-dd HH:mm") + " 血糖测试结果";
        mSelvodorUnifiedPopWindow = new SelvodorUnifiedPopWindow(getActivity() , datetime , mDataList);
        mSelvodorUnifiedPopWindow.setHeadView(new PopHeadView(getActivity() , "" + bloodSugarTempDetailOutData.bloodSugarValue));
        mSelvodorUnifiedPopWindow.initView(getTopView());
        // Confirming the popup calls onConfirm(List) with the two models built above.
        mSelvodorUnifiedPopWindow.setListener(this);
    }


    //  当前设备绑定的家人信息
    private List<FamilyInfoOutData> initFamilyInfoOutData(String deviceId) {
        // Returns an empty list when nothing is loaded or no device group matches; callers then
        // show a picker with no members.
        List<FamilyInfoOutData> mFamilyInfoOutData = new ArrayList<FamilyInfoOutData>();
        if(mArchiveData == null || mArchiveData.deviceUserBelongs == null || mArchiveData.deviceUserBelongs.size() == 0){
            return mFamilyInfoOutData;
        } else {
            for(int i = 0; i < mArchiveData.deviceUserBelongs.size(); i++){
                DeviceUseUsersOutData deviceUseUsersOutData = mArchiveData.deviceUserBelongs.get(i);
                // Only the first group with this deviceId is used. Because onSuccess appends older
                // pages' groups after the newest page's, the newest page's members win for a
                // device listed twice.
                if(deviceUseUsersOutData != null && deviceId.equals(deviceUseUsersOutData.deviceId)){
                    if (deviceUseUsersOutData.deviceUsers != null && deviceUseUsersOutData.deviceUsers.size() > 0) {
                        for(int j = 0; j < deviceUseUsersOutData.deviceUsers.size(); j++){
                            DeviceUserInfoData deviceUserInfoData = deviceUseUsersOutData.deviceUsers.get(j);
                            FamilyInfoOutData familyInfoOutData = new FamilyInfoOutData();
                            // userId is numeric here and turned into text; getMemberId and
                            // onConfirm parse it back to a long.
                            familyInfoOutData.memberUserId = "" + deviceUserInfoData.userId;
                            familyInfoOutData.relationName = deviceUserInfoData.relationName;
                            familyInfoOutData.photoUrl = deviceUserInfoData.headUrl;
                            familyInfoOutData.height = deviceUserInfoData.height;
                            familyInfoOutData.tbUserId = deviceUserInfoData.tbUserId;
                            familyInfoOutData.birthday = deviceUserInfoData.birthday;
                            mFamilyInfoOutData.add(familyInfoOutData);
                        }
                    }
                    return mFamilyInfoOutData;
                }
            }
        }
        return mFamilyInfoOutData;
    }


    @Override
    protected void onDestroy() {
        // The event is posted only for blood sugar and weight, each with its own code; blood
        // pressure posts nothing.
        if(mHasArchived){
            if (mDataType == TYPE_BLOOD_SUGAR) {
                EventBus.getDefault().post(new DeviceChangeEvent(2, "100"));
            } else if (mDataType == TYPE_WEIGHT) {
                EventBus.getDefault().post(new DeviceChangeEvent(2, "103"));
            }
        }
        if (mArchiveBusiness != null) {
            // Destroying the business object first means no request callback runs against this
            // activity after it is torn down.
            mArchiveBusiness.destroy();
            mArchiveBusiness = null;
        }
        if (mSetHeightDialog != null) {
            mSetHeightDialog.dismiss();
            mSetHeightDialog.destroy();
            mSetHeightDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRefreshBtnClicked(View v) {
        // Resetting to page 1 makes onSuccess replace the rows instead of appending to them.
        mArchiveInData.currPage = 1;
        request(true);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        mArchiveInData.currPage = 1;
        request(false);
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Carries a comma-separated list of member ids archived to during this visit, or an empty
        // string if none; it is set before super so the caller receives it when the activity
        // finishes.
        intent.putExtra("bundle_memberIds" , mMemberIds);
        setResult(RESULT_OK , intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.menu_id_del:
                // The button toggles: the first tap enters select mode, and the second tap,
                // labelled "完成", deletes the checked rows or, if none is checked, leaves select
                // mode.
                if(mArchiveDataAdapter.isSelectMode()){
                    List<BaseSelectBean> items = new ArrayList<>();
                    if (mDataType == TYPE_WEIGHT) {
                        // Every row is passed, and delItems keeps only those whose selected flag
                        // is set.
                        items.addAll(mWeightDetailOutDatas);
                    }else {
                        items.addAll(mBloodSugarTempDetailOutDatas);
                    }
                    delItems(items);
                } else {
                    setSelectMode(true);
                    if (mDataType == TYPE_WEIGHT){
                        UTHelper.ctrlClicked("WeightArchive_Delete_Button");
                    } else {
                        UTHelper.ctrlClicked("SugarArchive_Delete_Button");
                    }
                }
                break;
        }
    }

    /**
     * Callers reach this only through the delete button, which exists only for blood sugar and
     * weight, so mDelButton is set whenever it runs.
     */
    private void setSelectMode(boolean isSelectMode){
        mArchiveDataAdapter.setSelectMode(isSelectMode);
        if(isSelectMode){
            mDelButton.setTextColor(getResources().getColor(R.color.selvodor_ui_color_green_00caab));
            mDelButton.setText("完成");
        } else {
            mDelButton.setTextColor(getResources().getColor(R.color.selvodor_ui_color_gray_666666));
            mDelButton.setText("删除");
        }
    }

    // ArchiveBusiness request types: REQUEST_TYPE_GET_ARCHIVE_LIST 血糖列表,
    // REQUEST_TYPE_GET_WEIGHT_ARCHIVE_LIST 体重列表, REQUEST_TYPE_UPDATE_TEMP_DATA 归档血糖,
    // REQUEST_TYPE_UPDATE_WEIGHT_DATA 归档体重, REQUEST_DEL_TEMP_MEASURE_DATA 删除数据
    @Override
    public void onError(RemoteBusiness remoteBusiness, Object remoteBusinessRequestContext, int requestType, MtopResponse mtopResponse) {
        dismissLoading();
        mArchiveList.onRefreshComplete();
        hideAllExceptionView();
        if (requestType == ArchiveBusiness.REQUEST_TYPE_GET_ARCHIVE_LIST || requestType == ArchiveBusiness.REQUEST_TYPE_GET_WEIGHT_ARCHIVE_LIST) {
            // A next page that failed is asked again from the list's footer.
            if (mArchiveInData.currPage > 1) {
                // Page 3 failing, for example, sets currPage back to 2, so the next load-more asks
                // for page 3 again.
                mArchiveInData.currPage--;
                mArchiveList.getRefreshableView().loadMoreOnFail();
            }
            String errorMessage = mtopResponse.getRetMsg();
            // For a network failure, the full-screen error view appears only when no rows are
            // shown; otherwise the rows stay and only the message appears.
            if (ErrorNetCheck(mtopResponse)) {
                if (mBloodSugarTempDetailOutDatas.size() == 0 && mWeightDetailOutDatas.size() == 0) {
                    showNetErrorView();
                } else {
                    showError(errorMessage);
                }
            } else {
                if (mBloodSugarTempDetailOutDatas.size() == 0 && mWeightDetailOutDatas.size() == 0) {
                    showEmptyView(getString(R.string.empty_blood_sugar_data));
                }
                showError(errorMessage);
            }
        } else if (requestType == ArchiveBusiness.REQUEST_TYPE_UPDATE_TEMP_DATA || requestType == ArchiveBusiness.REQUEST_TYPE_UPDATE_WEIGHT_DATA || requestType == ArchiveBusiness.REQUEST_DEL_TEMP_MEASURE_DATA) {
            // A failed archive or delete leaves the rows and popups as they were, so the user can
            // retry.
            showError(mtopResponse.getRetMsg());
        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object remoteBusinessRequestContext, int requestType, Object retObject) {

        dismissLoading();
        mArchiveList.onRefreshComplete();
        hideAllExceptionView();
        // A page after the first is added to the rows shown, and its devices' members to theirs.
        ArchiveOutData shown = mArchiveInData.currPage > 1 ? mArchiveData : null;
        if (requestType == ArchiveBusiness.REQUEST_TYPE_GET_ARCHIVE_LIST) {
            // Blood sugar results arrive wrapped in ArchvieListOutData.model; weight results
            // (REQUEST_TYPE_GET_WEIGHT_ARCHIVE_LIST) arrive as ArchiveOutData directly.
            ArchvieListOutData result = (ArchvieListOutData) retObject;
            if (result != null) {
                // A null model leaves mArchiveData null; the code below then skips merging members
                // and updating load-more.
                mArchiveData = result.model;
                if (mArchiveData != null && mArchiveData.bloodSugarTempDetailList != null) {
                    if (shown == null) {
                        mBloodSugarTempDetailOutDatas.clear();
                    }
                    mBloodSugarTempDetailOutDatas.addAll(mArchiveData.bloodSugarTempDetailList);
                    mArchiveDataAdapter.notifyDataSetChanged();
                } else {
                    showEmptyView(getString(R.string.empty_blood_sugar_data));
                }
            } else {
                showEmptyView(getString(R.string.empty_blood_sugar_data));
            }
        } else if (requestType == ArchiveBusiness.REQUEST_TYPE_GET_WEIGHT_ARCHIVE_LIST) {
            if (retObject != null) {
                mArchiveData = (ArchiveOutData) retObject;
                // For weight, a non-empty list replaces the rows and an empty first page clears
                // them. For blood sugar, any non-null list does, including an empty one.
                if (mArchiveData != null && mArchiveData.weightTempDetailList != null && mArchiveData.weightTempDetailList.size() > 0) {
                    if (shown == null) {
                        mWeightDetailOutDatas.clear();
                    }
                    mWeightDetailOutDatas.addAll(mArchiveData.weightTempDetailList);
                    mArchiveDataAdapter.notifyDataSetChanged();
                } else {
                    if (shown == null) {
                        mWeightDetailOutDatas.clear();
                        mArchiveDataAdapter.notifyDataSetChanged();
                    }
                    showEmptyView(getString(R.string.empty_blood_sugar_data));
                }
            } else {
                showEmptyView(getString(R.string.empty_blood_sugar_data));
            }
        }
        if ((requestType == ArchiveBusiness.REQUEST_TYPE_GET_ARCHIVE_LIST || requestType == ArchiveBusiness.REQUEST_TYPE_GET_WEIGHT_ARCHIVE_LIST) && mArchiveData != null) {
            // The new page's device groups get the earlier pages' groups appended, so rows from
            // earlier pages can still find their members.
            if (shown != null && shown.deviceUserBelongs != null && mArchiveData.deviceUserBelongs != null) {
                mArchiveData.deviceUserBelongs.addAll(shown.deviceUserBelongs);
            }
            // The click handler reads blood sugar rows from mArchiveData by position.
            mArchiveData.bloodSugarTempDetailList = mBloodSugarTempDetailOutDatas;
            int rows = mDataType == TYPE_WEIGHT ? mWeightDetailOutDatas.size() : mBloodSugarTempDetailOutDatas.size();
            // This passes whether the rows loaded have reached the server's totalNum; for example,
            // 20 of 25 passes false and 25 of 25 passes true.
            mArchiveList.getRefreshableView().loadMoreOnFinish(rows >= mArchiveData.totalNum);
        }
        if (requestType == ArchiveBusiness.REQUEST_TYPE_UPDATE_TEMP_DATA) {
            mHasArchived = true;
            for (int i = 0; i < mBloodSugarTempDetailOutDatas.size(); i++) {
                // Only the first row whose id equals the stored bloodSugarId is removed; the id is
                // compared as text, so 42 matches "42".
                if (mBloodSugarTempDetailOutDatas.get(i).bloodSugarId.equals(String.valueOf(mArchiveInData.bloodSugarId))) {
                    mBloodSugarTempDetailOutDatas.remove(i);
                    mArchiveData.bloodSugarTempDetailList = mBloodSugarTempDetailOutDatas;
                    if(TextUtils.isEmpty(mMemberIds)){
                        // Ids build up as "12", then "12,34"; archiving twice to the same member
                        // adds the id twice.
                        mMemberIds = String.valueOf(mArchiveInData.userId);
                    } else {
                        mMemberIds = mMemberIds + "," + mArchiveInData.userId;
                    }
                    mArchiveDataAdapter.notifyDataSetChanged();
                    break;
                }
            }
            if (mSelvodorUnifiedPopWindow != null) {
                mSelvodorUnifiedPopWindow.dismiss();
            }
            if (mSelvodorUserPickerDialog != null) {
                mSelvodorUserPickerDialog.dismiss();
            }
            // An emptied blood sugar list shows the empty view without refetching, while an
            // emptied weight list below reloads page 1 so that rows from later pages can appear.
            if (mBloodSugarTempDetailOutDatas.size() == 0) {
                showEmptyView(getString(R.string.empty_blood_sugar_data));
            }
        } else if (requestType == ArchiveBusiness.REQUEST_TYPE_UPDATE_WEIGHT_DATA) {
            mHasArchived = true;
            for (int i = 0; i < mWeightDetailOutDatas.size(); i++) {
                // weightId is compared by value and was stored when the row was tapped.
                if (mWeightDetailOutDatas.get(i).weightId == mArchiveInData.weightId) {
                    mWeightDetailOutDatas.remove(i);
                    if(TextUtils.isEmpty(mMemberIds)){
                        mMemberIds = String.valueOf(mArchiveInData.userId);
                    } else {
                        mMemberIds = mMemberIds + "," + mArchiveInData.userId;
                    }
                    mArchiveDataAdapter.notifyDataSetChanged();
                    break;
                }
            }
            if (mSelvodorUnifiedPopWindow != null) {
                mSelvodorUnifiedPopWindow.dismiss();
            }
            if (mSelvodorUserPickerDialog != null) {
                mSelvodorUserPickerDialog.dismiss();
            }
            if (mWeightDetailOutDatas.size() == 0) {
                // Reloading from page 1 with the loading view replaces the now-empty list with
                // whatever the server still has.
                mArchiveInData.currPage = 1;
                request(true);
            }
        } else if(requestType == ArchiveBusiness.REQUEST_DEL_TEMP_MEASURE_DATA){
            mHasArchived = true;
            // Page 1 is set before the list enters its refreshing state, so the refetch replaces
            // the rows and drops the deleted ones.
            mArchiveInData.currPage = 1;
            mArchiveList.setRefreshing();
            MessageUtils.showToast("删除成功");
            // Select mode is left here, after a successful delete; on failure the user stays in
            // select mode with the checks kept.
            setSelectMode(false);
        }
    }

    /**
     * Finds the member whose relationName equals the name shown as selected; the first match wins
     * when names repeat, and no match or an id that does not parse returns 0.
     */
    public long getMemberId (SelvodorPopWindowModel model) {
        long memberId = 0;
        if (model.familyList != null) {
            for (int i = 0; i < model.familyList.size(); i++) {
                FamilyInfoOutData familyInfoOutData = model.familyList.get(i);
                if (familyInfoOutData.relationName.equals(model.defaultName)) {
                    return StringParseUtil.parseLong(familyInfoOutData.memberUserId, 0);
                }
            }
        }
        return memberId;
    }

    /**
     * The reverse of the mapping in initPopData: indexes 0 to 5 give "1" to "6", index 6 gives
     * "0", and an unknown label gives "0". A record read as "7" therefore goes back as "0".
     */
    public String getBloodSugarType (SelvodorPopWindowModel model) {
        String type = "0";
        for (int i = 0; i < mTimeQuantum.length; i++) {
            if (model.defaultName.equals(mTimeQuantum[i])) {
                type = i >= 6 ? "" + 0 : "" + (i + 1);
                return type;
            }
        }
        return type;
    }


    @Override
    public void onConfirm(List<SelvodorPopWindowModel> list) {
        // Exactly two models are expected, member then time, matching the order initPopData builds
        // them in.
        if (list != null && list.size() == 2) {
            SelvodorPopWindowModel familyPopWindow = list.get(0);
            if(familyPopWindow != null){
                mArchiveInData.userId = getMemberId(familyPopWindow);
                // A userId of 0 means no member was matched, so nothing is sent and the popup
                // stays open.
                if (mArchiveInData.userId == 0) {
                    MessageUtils.showToast("请选择家人");
                    return;
                }
            }
            SelvodorPopWindowModel timePopWindowModel = list.get(1);
            if(timePopWindowModel != null){
                mArchiveInData.bloodSugarType = getBloodSugarType(timePopWindowModel);
            }
            // bloodSugarId was stored on row tap; the response comes back as
            // REQUEST_TYPE_UPDATE_TEMP_DATA.
            mArchiveBusiness.updateTempBloodSugar(mArchiveInData);
        }
    }

    @Override
    public void onConfirm(FamilyInfoOutData familyInfoOutData, int position) {
        if (familyInfoOutData != null) {
            if (mDataType == TYPE_BLOOD_PRESSURE) {  // 血压

            } else if (mDataType == TYPE_WEIGHT) {
                try {
                    // If the id does not parse, the exception is printed and memberUserId keeps
                    // its earlier value, which userId then copies.
                    mArchiveInData.memberUserId = Long.parseLong(familyInfoOutData.memberUserId);
                }catch (Exception e){
                    e.printStackTrace();
                }
                mArchiveInData.userId = mArchiveInData.memberUserId;
                mArchiveInData.height = familyInfoOutData.height;
                mArchiveInData.birthday = familyInfoOutData.birthday;
                // A member with no birthday or a height of zero or less goes through the height
                // dialog, whose onSuccess sends the update; otherwise the update is sent at once.
                if (TextUtils.isEmpty(familyInfoOutData.birthday) || familyInfoOutData.height <= 0) { //需要填写身高和生日
                    showHeightDialog(familyInfoOutData);
                } else {
                    mArchiveBusiness.updateWeight(mArchiveInData);
                }
            }
        }
    }

    private void showHeightDialog(FamilyInfoOutData familyInfoOutData) {
        // The dialog is created once, reused for later members, and destroyed in onDestroy.
        if (mSetHeightDialog == null) {
            mSetHeightDialog = new SetHeightDialog(getActivity());
            mSetHeightDialog.setListener(this);
        }
        mSetHeightDialog.setMember(familyInfoOutData);
        mSetHeightDialog.show();
    }

    @Override
    public void onError() {
    }

    @Override
    public void onLoadMore() {
        // onError undoes this increment if the page fails to load.
        mArchiveInData.currPage++;
        request(false);
    }
    @Override
    public void onSuccess(int height , String birthday) {
        // The entered values go into the request and into every cached device-user entry with this
        // member id, so picking the same member again skips the dialog.
        mArchiveInData.height = height;
        mArchiveInData.birthday = birthday;
        if(mArchiveData != null && mArchiveData.deviceUserBelongs != null && mArchiveData.deviceUserBelongs.size() > 0){
            for(int i = 0; i < mArchiveData.deviceUserBelongs.size(); i++){
                DeviceUseUsersOutData deviceUseUsersOutData = mArchiveData.deviceUserBelongs.get(i);
                if(deviceUseUsersOutData != null && deviceUseUsersOutData.deviceUsers != null && deviceUseUsersOutData.deviceUsers.size() > 0){
                    for(int j = 0; j < deviceUseUsersOutData.deviceUsers.size(); j++){
                        DeviceUserInfoData deviceUserInfoData = deviceUseUsersOutData.deviceUsers.get(j);
                        if(deviceUserInfoData.userId == mArchiveInData.memberUserId){
                            deviceUserInfoData.height = height;
                            deviceUserInfoData.birthday = birthday;
                        }
                    }
                }
            }
        }
        // weightId and memberUserId were already set by the row tap and the picker confirm, so the
        // request is complete here.
        mArchiveBusiness.updateWeight(mArchiveInData);

        if (mSetHeightDialog != null) {
            mSetHeightDialog.dismiss();
        }

    }

    private void delItems(List<BaseSelectBean> items){
        StringBuffer sb = new StringBuffer();
        for(BaseSelectBean bean : items){
            // Rows with an empty id are skipped even when checked.
            if(bean.selected && !TextUtils.isEmpty(bean.getId())){
              sb.append(bean.getId()).append(",");
            }
        }
        // Ids keep a trailing comma, e.g. "11,12,".
        final String ids = sb.toString();
        // With nothing selected, no dialog is shown and select mode simply ends.
        if(sb.length() > 0) {
            MessageUtils.showDialog(this, null, "亲，删除数据不可恢复，是否确认删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The server's data type code for the delete: 3 for weight, 1
                            // otherwise.
                            int type = 1;
                            if(mDataType == TYPE_WEIGHT){
                                type = 3;
                            }
                            // The delete is sent only from the dialog's click listener; its result
                            // arrives as REQUEST_DEL_TEMP_MEASURE_DATA.
                            mArchiveBusiness.delTempMeasureData(type , ids);
                            showLoading();
                        }
                    }
                    , true);
        } else {
            setSelectMode(false);
        }
    }

    @Override
    public String getPageName() {
        // Tracking page names exist for blood sugar and weight; blood pressure falls back to the
        // base class name.
        return (mDataType == TYPE_BLOOD_SUGAR) ? "Page_Selvodor_SugarArchive" : (mDataType == TYPE_WEIGHT) ? "Page_Selvodor_WeightArchive" : super.getPageName();
    }
}
