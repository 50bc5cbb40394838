/*
 * Shows a device's unassigned measurement records (blood sugar, blood pressure or weight) as a
 * pull-to-refresh list and lets the user archive each record to a family member. onCreate reads
 * the data type and loads the list through ArchiveBusiness, and the results come back through
 * onSuccess/onError, where they are keyed by request type. A blood sugar tap opens a two-field
 * popup (member and time slot); blood pressure and weight taps open a member picker. A weight
 * member with no height and a non-positive tbUserId goes through a height dialog first. The shared
 * mArchiveInData collects the selected ids before each update call, and each archived member id is
 * returned to the caller on back.
 */
package com.taobao.selvodor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.selvodor.adapter.ArchiveDataAdapter;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.ArchiveBusiness;
import com.taobao.selvodor.business.in.ArchiveInData;
import com.taobao.selvodor.business.out.ArchiveOutData;
import com.taobao.selvodor.business.out.ArchvieListOutData;
import com.taobao.selvodor.business.out.BloodSugarTempDetailOutData;
import com.taobao.selvodor.business.out.DeviceUseUsersOutData;
import com.taobao.selvodor.business.out.DeviceUserInfoData;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.business.out.WeightDetailOutData;
import com.taobao.alijk.dialog.SetHeightDialog;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.selvodor.model.SelvodorPopWindowModel;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.utils.Utils;
import com.taobao.selvodor.view.SelvodorUnifiedPopWindow;
import com.taobao.selvodor.view.SelvodorUserPickerDialog;
import com.taobao.alijk.view.PopHeadView;
import com.taobao.ecoupon.depei.util.StringParseUtil;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.tmall.wireless.ui.widget.TMListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

public class ArchiveDataListActivity extends DdtBaseActivity
        implements PullToRefreshBase.OnRefreshListener, IRemoteBusinessRequestListener,
                SelvodorUnifiedPopWindow.IConfirmListener,
                SelvodorUserPickerDialog.Builder.IConfirmListener,SetHeightDialog.IResultListener {
    /**
     * Values of the "dataType" intent extra. Weight uses its own list and update endpoints and
     * title; blood pressure reuses the blood sugar list but archives through the member picker.
     */
    public static final int TYPE_BLOOD_SUGAR = 0;
    public static final int TYPE_BLOOD_PRESSURE = 1;
    public static final int TYPE_WEIGHT = 2;

    /**
     * Single request object reused across every list and update call; item clicks and
     * confirmations overwrite its fields in place, so a value set for one record stays until the
     * next record's flow overwrites it.
     */
    private ArchiveInData mArchiveInData = new ArchiveInData();
    /**
     * Latest list response; its deviceUserBelongs is the only source of members offered in the
     * pickers, so pickers are empty until a list load succeeds.
     */
    private ArchiveOutData mArchiveData = new ArchiveOutData();
    /**
     * Rows for blood sugar and blood pressure; only the list matching mDataType is bound to the
     * adapter, the other stays empty.
     */
    private List<BloodSugarTempDetailOutData> mBloodSugarTempDetailOutDatas = new ArrayList<BloodSugarTempDetailOutData>();
    private List<WeightDetailOutData> mWeightDetailOutDatas = new ArrayList<WeightDetailOutData>();
    private TMPullToRefreshListView mArchiveList;
    private ArchiveBusiness mArchiveBusiness;

    private ArchiveDataAdapter mArchiveDataAdapter;
    /**
     * Comma-joined user ids of archived records, returned in onBackPressed; archiving two records
     * for member 12 gives "12,12", since duplicates are not filtered.
     */
    private String mMemberIds = "";
    /**
     * Seven time-slot labels; their indices map to the server bloodSugarType through initPopData
     * and getBloodSugarType.
     */
    private String[] mTimeQuantum = new String[] { "早餐前", "早餐后",
            "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前" };

    private SelvodorUnifiedPopWindow mSelvodorUnifiedPopWindow;
    private SelvodorUserPickerDialog mSelvodorUserPickerDialog;
    private SetHeightDialog mSetHeightDialog;

    /**
     * 数据类型，默认为血糖类型
     */
    private int mDataType = TYPE_BLOOD_SUGAR;

    /**
     * 是否归档成功
     */
    private boolean mHasArchived = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mDataType must be read before showActionBar and initView, because both pick the title
        // and the adapter's backing list from it.
        super.onCreate(savedInstanceState);
        hideActionBar();
        setContentView(R.layout.archive_data_list_activity);

        Intent intent = getIntent();
        if (intent != null) {
            mDataType = intent.getIntExtra("dataType",
                    TYPE_BLOOD_SUGAR);
        }

        showActionBar(mDataType != TYPE_WEIGHT?getString(R.string.archive_data_list_title):getString(R.string.archive_weight_data_list_title));
        initView();
        mArchiveBusiness = new ArchiveBusiness();
        // The listener is attached before the first request so that the first response reaches
        // onSuccess/onError.
        mArchiveBusiness.setRemoteBusinessRequestListener(this);
        request(true);
    }

    /**
     * showloading is false for pull-to-refresh, whose own header already shows progress; button
     * and first loads pass true.
     */
    private void request(boolean showloading) {
        if(showloading){
            showLoading();
        }
        if(mDataType == TYPE_WEIGHT){
            mArchiveBusiness.getWeightArchiveDataList(mArchiveInData);
        }else{
            mArchiveBusiness.getArchiveDataList(mArchiveInData);
        }
    }

    private void initView() {
        mArchiveList = (TMPullToRefreshListView) findViewById(R.id.data_list);
        // Only pull-down refresh is enabled and auto-load-more is off, so each load replaces the
        // whole list as one page.
        mArchiveList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ((TMListView) mArchiveList.getRefreshableView()).disablePreLoadOnScroll(true);
        mArchiveList.setOnRefreshListener(this);
        ((TMListView) mArchiveList.getRefreshableView()).disableAutoLoadMore();
        // The adapter keeps the list instance chosen here; later loads clear and refill that same
        // instance rather than replacing it, so notifyDataSetChanged sees the new rows.
        mArchiveDataAdapter = new ArchiveDataAdapter(this,mDataType == TYPE_WEIGHT ? mWeightDetailOutDatas : mBloodSugarTempDetailOutDatas);
        mArchiveList.setAdapter(mArchiveDataAdapter);
        mArchiveList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

                        // For weight, the record's weightId is stored before the picker opens so
                        // that updateWeight in the picker's onConfirm targets this row.
                        if(mDataType == TYPE_WEIGHT && mWeightDetailOutDatas != null && mWeightDetailOutDatas.size() > position){
                            WeightDetailOutData weightDetailOutData = mWeightDetailOutDatas.get(position);
                            if(weightDetailOutData != null){
                                mArchiveInData.weightId = mWeightDetailOutDatas.get(position).weightId;
                                showSelvodorUserPickerDialog(initFamilyInfoOutData(mWeightDetailOutDatas.get(position).deviceId),false, position, "");
                            }
                        }else if (mBloodSugarTempDetailOutDatas != null
                                && mBloodSugarTempDetailOutDatas.size() > position){
                            BloodSugarTempDetailOutData bean = mBloodSugarTempDetailOutDatas
                                    .get(position);
                            if (bean != null) {
                                if(mDataType == TYPE_BLOOD_SUGAR){
                                    // Skips the tap while a popup is already showing, so a second
                                    // tap cannot overwrite bloodSugarId for the record being
                                    // edited.
                                    if (mSelvodorUnifiedPopWindow == null
                                            || !mSelvodorUnifiedPopWindow.isShowing()) {
                                        mArchiveInData.bloodSugarId = StringParseUtil.parseLong(
                                                bean.bloodSugarId, 0);
                                        initPopData(bean);
                                    }
                                }else if(mDataType == TYPE_BLOOD_PRESSURE){
                                    // Blood pressure only opens the picker;
                                    // onConfirm(FamilyInfoOutData, int) acts only for weight, so
                                    // confirming here sends no update.
                                    showSelvodorUserPickerDialog(initFamilyInfoOutData(bean.deviceId),false, position, "");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * nickName is passed as the fixed relation name; all callers pass "". The picker's confirm
     * callback lands in onConfirm(FamilyInfoOutData, int).
     */
    private void showSelvodorUserPickerDialog(List<FamilyInfoOutData> data,boolean isShowHeight,int position,String nickName){
        SelvodorUserPickerDialog.Builder builder = new SelvodorUserPickerDialog.Builder(this,data,position,isShowHeight);
        builder.setFixRelationName(nickName);
        mSelvodorUserPickerDialog = builder.create();
        builder.setIConfirmListener(this);
        mSelvodorUserPickerDialog.show();
    }

    /**
     * Builds the two popup fields in a fixed order, member then time slot; onConfirm(List) relies
     * on that order and on the size being exactly 2.
     */
    private void initPopData(BloodSugarTempDetailOutData bean) {
        List<SelvodorPopWindowModel> mDataList = new ArrayList<SelvodorPopWindowModel>();
        String[] titles = new String[] { "家人", "测量时间" };
        for (int i = 0; i < titles.length; i++) {
            SelvodorPopWindowModel popWindowModel = new SelvodorPopWindowModel();
            popWindowModel.dialogTitle = "请选择" + titles[i];
            popWindowModel.title = titles[i];
            if (i == 0) {
                // The default name is a placeholder that matches no relationName, so confirming
                // without choosing a member makes getMemberId return 0 and onConfirm show a toast.
                popWindowModel.dialogTitle = "请确认归属成员";
                List<FamilyInfoOutData> datas = initFamilyInfoOutData(bean.deviceId);
                popWindowModel.familyList = datas;
                popWindowModel.type = 1;
                popWindowModel.defaultName = "未选择";
            } else if (i == 1) {
                popWindowModel.type = 0;
                popWindowModel.changeDatas = mTimeQuantum;
                // Maps server type to label index: "1" gives 0 (first label) and "7" gives 6; "0",
                // negatives and the unparsed default path to "0" give 6, while unparseable text
                // defaults to 1 and so to index 0.
                int currentIndex = StringParseUtil.parseInt(
                        bean.bloodSugarType, 1);
                if (currentIndex <= 0) {
                    currentIndex = 6;
                } else {
                    currentIndex--;
                }
                popWindowModel.position = currentIndex;
                popWindowModel.defaultName = popWindowModel.changeDatas[currentIndex];
            }
            popWindowModel.dialogType = 0;
            mDataList.add(popWindowModel);
        }
        String title = Utils.parseDateStringToString(
                bean.measureDateTime , "MM-dd HH:mm") + " 血糖测试结果";
        mSelvodorUnifiedPopWindow = new SelvodorUnifiedPopWindow(getActivity(), title,
                mDataList);
        // The header shows the raw measured value as text.
        mSelvodorUnifiedPopWindow.setHeadView(new PopHeadView(getActivity(),""+bean.bloodSugarValue));
        mSelvodorUnifiedPopWindow.initView(getTopView());
        mSelvodorUnifiedPopWindow.setListener(this);
    }

    /**
     * Converts the device users of the first deviceUserBelongs entry whose deviceId matches into
     * picker rows; userId becomes a string memberUserId. It returns an empty list when nothing is
     * loaded, no entry matches or the entry has no users.
     */
    private List<FamilyInfoOutData> initFamilyInfoOutData(String deviceId) {
        List<FamilyInfoOutData> mFamilyInfoOutData = new ArrayList<FamilyInfoOutData>();
        if (mArchiveData == null || mArchiveData.deviceUserBelongs == null
                || mArchiveData.deviceUserBelongs.size() == 0) {
            return mFamilyInfoOutData;
        }
        for (int i = 0; i < mArchiveData.deviceUserBelongs.size(); i++) {
            DeviceUseUsersOutData bean = mArchiveData.deviceUserBelongs.get(i);
            if (bean != null && deviceId.equals(bean.deviceId)) {
                if (bean.deviceUsers != null && bean.deviceUsers.size() > 0) {
                    for (int j = 0; j < bean.deviceUsers.size(); j++) {
                        DeviceUserInfoData data = bean.deviceUsers.get(j);
                        FamilyInfoOutData familyInfoOutData = new FamilyInfoOutData();
                        familyInfoOutData.memberUserId = ""+data.userId;
                        familyInfoOutData.relationName = data.relationName;
                        familyInfoOutData.photoUrl = data.headUrl;
                        familyInfoOutData.height = data.height;
                        familyInfoOutData.tbUserId = data.tbUserId;
                        mFamilyInfoOutData.add(familyInfoOutData);
                    }
                }
                return mFamilyInfoOutData;
            }
        }
        return mFamilyInfoOutData;
    }

    @Override
    protected void onDestroy() {
        // Announces a device change only when at least one record was archived during this
        // screen's life.
        if(mHasArchived){
            EventBus.getDefault().post(new DeviceChangeEvent(2));
        }
        // Releases the business object before super.onDestroy so that no late response is
        // delivered to a destroyed activity.
        if (mArchiveBusiness != null) {
            mArchiveBusiness.destroy();
            mArchiveBusiness = null;
        }
        if(mSetHeightDialog != null){
            mSetHeightDialog.dismiss();
            mSetHeightDialog.destroy();
            mSetHeightDialog = null;
        }
        super.onDestroy();
    }

    public void onRefreshBtnClicked(View view) {
        request(true);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        request(false);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Hands the caller the ids of members who received records, e.g. "12,34", or an empty
        // string if none.
        intent.putExtra("bundle_memberIds", mMemberIds);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    // requestType: 10 blood sugar list, 12 weight list, 11 archive blood sugar, 14 archive weight
    @Override
    public void onError(RemoteBusiness business, Object requestObject, int requestType, MtopResponse error) {
        dismissLoading();
        mArchiveList.onRefreshComplete();
        hideAllExceptionView();
        // For list loads, a network failure with no rows replaces the screen with the retry view,
        // and with rows only shows a message. Other failures show the empty view when there are no
        // rows, plus the server message. Both lists are checked because only one is ever filled.
        if ((requestType == 10) || (requestType == 12)) {
            if (ErrorNetCheck(error)) {
                if (mBloodSugarTempDetailOutDatas.size() == 0 && mWeightDetailOutDatas.size() == 0) {
                    showNetErrorView();
                } else{
                    showError(error.getRetMsg());
                }
            } else{
                if (mBloodSugarTempDetailOutDatas.size() == 0 && mWeightDetailOutDatas.size() == 0) {
                    showEmptyView(getString(R.string.empty_blood_sugar_data));
                }
                showError(error.getRetMsg());
            }
        } else if(requestType == 11 || requestType == 14) {
            showError(error.getRetMsg());
        }
    }

    @Override
    public void onSuccess(RemoteBusiness business, Object requestObject, int requestType, Object outData) {
        dismissLoading();
        mArchiveList.onRefreshComplete();
        hideAllExceptionView();
        if (requestType == 10){
        	// A null response, null model or null list shows the empty view; the row list is left
        	// as it was in that case.
        	ArchvieListOutData listData = (ArchvieListOutData)outData;
        	if(listData !=null){
        		mArchiveData = listData.model; 
                if (mArchiveData != null
                        && mArchiveData.bloodSugarTempDetailList != null) {
                    mBloodSugarTempDetailOutDatas.clear();
                    mBloodSugarTempDetailOutDatas
                            .addAll(mArchiveData.bloodSugarTempDetailList);
                    mArchiveDataAdapter.notifyDataSetChanged();
                } else {
                    showEmptyView(getString(R.string.empty_blood_sugar_data));
                }
        	}else{
        		showEmptyView(getString(R.string.empty_blood_sugar_data));
        	}
        } else if(requestType == 12) {
        	 if(outData != null){
                 // The weight response is the ArchiveOutData itself, unlike the blood sugar load,
                 // which wraps it in a model field.
                 mArchiveData = (ArchiveOutData) outData;
                 // A non-empty weight list replaces the rows. Otherwise the rows are cleared and
                 // the empty view is shown.
                 if (mArchiveData != null && mArchiveData.weightTempDetailList != null && mArchiveData.weightTempDetailList.size() > 0) {
                	 mWeightDetailOutDatas.clear();
                	 mWeightDetailOutDatas.addAll(mArchiveData.weightTempDetailList);
                 	 mArchiveDataAdapter.notifyDataSetChanged();
                 }else{
                	 mWeightDetailOutDatas.clear();
                	 mArchiveDataAdapter.notifyDataSetChanged();
                	 showEmptyView(getString(R.string.empty_blood_sugar_data));
                 }
        	 }else{
        		 showEmptyView(getString(R.string.empty_blood_sugar_data));
        	 }
        } else if (requestType == 11) {
            // Removes the first row whose string id equals the archived long id (e.g. "1001"
            // matches 1001L) and records its member; the loop stops there, so only one row goes
            // per update.
            mHasArchived = true;
            for (int i = 0; i < mBloodSugarTempDetailOutDatas.size(); i++) {
                if (mBloodSugarTempDetailOutDatas.get(i).bloodSugarId
                        .equals(String.valueOf(mArchiveInData.bloodSugarId))) {
                    mBloodSugarTempDetailOutDatas.remove(i);
                    if (TextUtils.isEmpty(mMemberIds)) {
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
            if(mSelvodorUserPickerDialog!=null){
                mSelvodorUserPickerDialog.dismiss();
            }
            // An empty blood sugar list shows the empty view directly without reloading.
            if (mBloodSugarTempDetailOutDatas.size() == 0) {
                showEmptyView(getString(R.string.empty_blood_sugar_data));
            }
        }else if(requestType == 14){
            mHasArchived = true;
            for (int i = 0; i < mWeightDetailOutDatas.size(); i++) {
            	// Weight ids are compared by value with ==, so a row is removed only if its
            	// weightId equals the id stored on tap.
            	if(mWeightDetailOutDatas.get(i).weightId == mArchiveInData.weightId){
            		 mWeightDetailOutDatas.remove(i);
            		 if (TextUtils.isEmpty(mMemberIds)) {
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
            if(mSelvodorUserPickerDialog!=null){
                mSelvodorUserPickerDialog.dismiss();
            }
            // When the last weight row is archived, the list is reloaded to fetch any remaining
            // records instead of just showing the empty view.
            if (mWeightDetailOutDatas.size() == 0) {
                request(true);
            }
        }
    }

    /**
     * Returns the id of the first family member whose relationName equals the popup's current
     * selection (held in defaultName); members sharing a relation name resolve to the first. It
     * returns 0 when nothing matches or the id does not parse, which onConfirm treats as "no
     * member chosen".
     */
    public long getMemberId(SelvodorPopWindowModel listDatum) {
        if (listDatum.familyList != null) {
            for (int i = 0; i < listDatum.familyList.size(); i++) {
                FamilyInfoOutData data = (FamilyInfoOutData) listDatum.familyList.get(i);
                if (data.relationName.equals(listDatum.defaultName)) {
                    return StringParseUtil.parseLong(
                            data.memberUserId, 0);
                }
            }
        }
        return 0;
    }

    /**
     * Inverse of the initPopData mapping: label index 0..5 gives "1".."6" and index 6 gives "0",
     * so a record that arrived as "7" is sent back as "0". A name that is not one of the labels
     * gives "0".
     */
    public String getBloodSugarType(SelvodorPopWindowModel listDatum) {
        for (int i = 0; i < mTimeQuantum.length; i++) {
            if (listDatum.defaultName.equals(mTimeQuantum[i])) {
                int currentIndex = i;
                if (currentIndex >= 6) {
                    currentIndex = 0;
                } else {
                    currentIndex++;
                }
                return currentIndex + "";
            }
        }
        return "0";
    }

    @Override
    public void onConfirm(List<SelvodorPopWindowModel> dataList) {
        // Expects the two fields from initPopData in order: member at 0, time slot at 1.
        if (dataList == null || dataList.size() != 2) {
            return;
        }
        SelvodorPopWindowModel familyModel = dataList.get(0);
        if (familyModel != null) {
            mArchiveInData.userId = getMemberId(familyModel);
            // Zero means the placeholder is still selected or the id did not parse; no request is
            // sent and the popup stays open.
            if (mArchiveInData.userId == 0) {
                MessageUtils.showToast("请选择家人");
                return;
            }
        }
        SelvodorPopWindowModel dataModel = dataList.get(1);
        if (dataModel != null) {
            mArchiveInData.bloodSugarType = getBloodSugarType(dataModel);
        }
        // bloodSugarId was set on the item tap that opened this popup; the response is handled as
        // request type 11.
        mArchiveBusiness.updateTempBloodSugar(mArchiveInData);
    }

    @Override
    public void onConfirm(FamilyInfoOutData familyModel,int position) {
        if(familyModel==null)
            return;

        if(mDataType == TYPE_WEIGHT){
            // If the id does not parse, memberUserId keeps its previous value and the update below
            // uses it.
            try {
                mArchiveInData.memberUserId = Long.parseLong(familyModel.memberUserId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mArchiveInData.userId = mArchiveInData.memberUserId;
            mArchiveInData.height = familyModel.height;
            // A member with a non-positive height and a non-positive tbUserId must enter a height
            // first; the update is then sent from onSuccess(int). Otherwise the cached height is
            // sent directly.
            if(familyModel.height<=0 && familyModel.tbUserId<=0){
                // The dialog is created once and reused for later members; setMember rebinds it
                // each time.
                if(mSetHeightDialog == null){
                    mSetHeightDialog = new SetHeightDialog(getActivity());
                    mSetHeightDialog.setListener(this);
                }
                mSetHeightDialog.setMember(familyModel);
                mSetHeightDialog.setEmptyMsg("没有填写身高数据，无法计算体微值");
                mSetHeightDialog.show();
            }else{
                mArchiveBusiness.updateWeight(mArchiveInData);
            }
        }
    }

    @Override
    public void onSuccess(int height) {
        // Writes the entered height into the request and into every cached device user with this
        // member id, so pickers opened later pass the new height and skip the dialog.
        mArchiveInData.height = height;
        if(mArchiveData !=null && mArchiveData.deviceUserBelongs !=null && mArchiveData.deviceUserBelongs.size()>0){
            for(int i=0;i<mArchiveData.deviceUserBelongs.size(); i++){
                DeviceUseUsersOutData deviceUseUsersOutData = mArchiveData.deviceUserBelongs.get(i);
                if(deviceUseUsersOutData!=null && deviceUseUsersOutData.deviceUsers!=null && deviceUseUsersOutData.deviceUsers.size()>0){
                    for(int j=0; j<deviceUseUsersOutData.deviceUsers.size(); j++){
                        DeviceUserInfoData deviceUserInfoData = deviceUseUsersOutData.deviceUsers.get(j);
                        if(deviceUserInfoData.userId == mArchiveInData.memberUserId){
                            deviceUserInfoData.height = height;
                        }
                    }
                }
            }
        }
        // Sends the weight update only after the height is stored, so the request carries the new
        // height.
        mArchiveBusiness.updateWeight(mArchiveInData);
        if(mSetHeightDialog!=null){
            mSetHeightDialog.dismiss();
        }
    }

    /**
     * A failed height entry leaves mArchiveInData and the cached users unchanged and sends no
     * update.
     */
    @Override
    public void onError() {

    }
}
