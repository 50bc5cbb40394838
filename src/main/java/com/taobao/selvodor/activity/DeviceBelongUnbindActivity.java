/*
 * Shows a device's bound users on a pull-to-refresh list and sends any changed binding to the
 * server when the user presses back. onCreate builds the device info, lays out the list and
 * queries the bound users. onSuccess fills the rows through either collectData or
 * collectBloodPressureData, chosen by whether the reply carries deviceUserExts. Row callbacks
 * (onBelongStateChanged, onConfirm) edit the same in-memory lists and set mDeviceUserChanged.
 * onBackPressed then sends makeChangeDeviceBelongUserInData and leaves the page only once
 * onSuccess or onError answers.
 */
package com.taobao.selvodor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.alijk.adapter.ProviderAdapter;
import com.taobao.alijk.adapter.provider.BloodPressureUserProvider;
import com.taobao.selvodor.adapter.provider.DeviceBelongProvider;
import com.taobao.alijk.adapter.provider.DeviceInfoTitleprovider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.alijk.adapter.provider.UnbindDeviceProvider;
import com.taobao.alijk.adapter.provider.WifiResetProvider;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.IcDeviceUsageBusiness;
import com.taobao.selvodor.business.IcMainPageBusiness;
import com.taobao.selvodor.business.in.IcChangeDeviceBelongInData;
import com.taobao.selvodor.business.out.BloodPressureUserItemData;
import com.taobao.selvodor.business.out.DeviceBasicInfo;
import com.taobao.selvodor.business.out.DeviceBelongInfo;
import com.taobao.selvodor.business.out.DeviceBelongOutData;
import com.taobao.selvodor.business.out.DeviceUserInfo;
import com.taobao.selvodor.business.out.DeviceUserInfoExt;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.event.DeviceUserChangeEvent;
import com.taobao.selvodor.event.WifiResetEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.view.SelvodorUserPickerDialog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.tmall.wireless.ui.widget.TMListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Acts as its own listener for list refresh, remote business replies, belong-state toggles from
 * DeviceBelongProvider and member picks from the user picker dialog, so all row edits end up in
 * this activity's fields.
 */
public class DeviceBelongUnbindActivity extends DdtBaseActivity implements PullToRefreshBase.OnRefreshListener,
        IRemoteBusinessRequestListener, DeviceBelongProvider.BelongStateChangeListener,SelvodorUserPickerDialog.Builder.IConfirmListener {

    private TMPullToRefreshListView mListView;
    private List<IItemBean> mDataList = new ArrayList<IItemBean>();
    private ProviderAdapter mAdapter;
    private DeviceBasicInfo mDeviceInfo;
    private IcDeviceUsageBusiness mBusiness;
    /**
     * Set only by onBelongStateChanged and onConfirm; it decides whether back sends a change
     * request or simply closes.
     */
    private boolean mDeviceUserChanged;
    /**
     * Filled only on the plain (non-blood-pressure) path; makeChangeDeviceBelongUserInData and
     * onBelongStateChanged read and change these same objects in place.
     */
    private List<DeviceUserInfo> mDeviceUserInfos;
    /**
     * Always appended as the last list row after every rebuild; its deviceSource is set from each
     * query reply.
     */
    private DeviceBasicInfo mUnbindInfo;
    public List<BloodPressureUserItemData> mBloodPressureUserExts = new ArrayList<BloodPressureUserItemData>();
    /**
     * Members bound to the two blood-pressure buttons, taken from the query reply or from
     * onConfirm, and sent as the role relation on back.
     */
    public FamilyInfoOutData mButtonUserA;
    public FamilyInfoOutData mButtonUserB;
    /**
     * Static and handed to BloodPressureUserProvider's static fields, so one list instance is
     * shared across every instance of this page.
     */
    public static List<FamilyInfoOutData> mFamilyDatasA = new ArrayList<FamilyInfoOutData>();
    public static List<FamilyInfoOutData> mFamilyDatasB = new ArrayList<FamilyInfoOutData>();
    public boolean isKankangBp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A parcelable DeviceBasicInfo takes priority; otherwise one is rebuilt field by field
        // from separate extras, with linkType defaulting to 1.
        mDeviceInfo = intent.getParcelableExtra("device_info");
        if (mDeviceInfo == null) {
            mDeviceInfo = new DeviceBasicInfo();
            mDeviceInfo.deviceName = intent.getStringExtra("deviceName");
            mDeviceInfo.deviceLogo = intent.getStringExtra("deviceLogo");
            mDeviceInfo.deviceId = intent.getStringExtra("deviceId");
            mDeviceInfo.linkType = intent.getIntExtra("linkType", 1);
            mDeviceInfo.deviceType = intent.getStringExtra("deviceType");
            mDeviceInfo.categoryType = intent.getStringExtra("categoryType");
            mDeviceInfo.deviceModel = intent.getStringExtra("deviceModel");
        }
        // Sets isKankangBp from the device model; collectBloodPressureData and
        // makeChangeDeviceBelongUserInData branch on it later.
        isKankangBp();
        setContentView(R.layout.selvodor_ic_device_belong_unbind_layout);
        View rootView = findViewById(android.R.id.content);
        rootView.setBackgroundResource(R.color.selvodor_ui_color_gray_eeeeee);

        showActionBar(mDeviceInfo.deviceName);
        setOptionMenuEnabled(null, false);

        initListView();
        mBusiness = new IcDeviceUsageBusiness();
        mBusiness.setRemoteBusinessRequestListener(this);
        // The reply comes back to onSuccess or onError with type IC_QUERY_DEVICE_BELONG_USER.
        mBusiness.queryDeviceBelongUser(mDeviceInfo.deviceId);
        EventBus.getDefault().register(this);
    }

    /**
     * Only ever sets the flag to true, on an exact match of deviceModel; a null model or any other
     * value leaves it false.
     */
    private void isKankangBp() {
        if (mDeviceInfo != null && "KANGKANG_HEALTH_BLOODPRESSUREMONITOR_YMBPA23".equals(mDeviceInfo.deviceModel)) {
            isKankangBp = true;
        }
    }

    private void initListView() {
        mListView = (TMPullToRefreshListView) findViewById(R.id.selvodor_ic_family_list);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ((TMListView) mListView.getRefreshableView()).disablePreLoadOnScroll(true);
        mListView.setOnRefreshListener(this);

        // Each class in this list is a row kind the ProviderAdapter can render; the beans in
        // mDataList are drawn by these providers.
        List<Class<? extends IViewProvider>> providers = new ArrayList<Class<? extends IViewProvider>>();
        providers.add(DeviceInfoTitleprovider.class);
        providers.add(DeviceBelongProvider.class);
        providers.add(UnbindDeviceProvider.class);
        providers.add(BloodPressureUserProvider.class);
        providers.add(WifiResetProvider.class);


        // Writes a static flag on DeviceBelongProvider, so the choice made here applies to every
        // DeviceBelongProvider until the next page sets it again.
        if ("05".equals(mDeviceInfo.deviceType)) {
            DeviceBelongProvider.BELONG_USER_CHANGABLE = false;
        } else {
            DeviceBelongProvider.BELONG_USER_CHANGABLE = true;
        }

        mAdapter = new ProviderAdapter(this, providers);
        mListView.setAdapter(mAdapter);

        // Until the query returns, the list holds only the device info row.
        mDataList.add(mDeviceInfo);
        // A copy of the device info built with a second argument of 2; it becomes the closing row
        // of every rebuilt list.
        mUnbindInfo = new DeviceBasicInfo(mDeviceInfo, 2);
        mAdapter.setItemBeanList(mDataList);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(WifiResetEvent event) {
        if (event == null) {
            return;
        }
        // mDeviceInfo is the same object as the first list row, so changing its wifiName and
        // notifying is enough to redraw it.
        mDeviceInfo.wifiName = event.newWifiSsid;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Destroys the business and removes this activity as its listener, so the business no
        // longer holds this activity as its callback target.
        if (mBusiness != null) {
            mBusiness.destroy();
            mBusiness.setRemoteBusinessRequestListener(null);
            mBusiness = null;
        }
        if (mAdapter != null) {
            mAdapter.destroy();
        }
        // Pairs with the register call at the end of onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object request, int type, MtopResponse response) {
        // IC_CHANGE_DEVICE_BELONG_USER is the response to the change sent from onBackPressed, so
        // even a failed change leaves the page instead of retrying.
        if (type == IcMainPageBusiness.IC_CHANGE_DEVICE_BELONG_USER) {
            MessageUtils.showToast(getApplicationContext().getResources().getString(R.string.selvodor_ic_change_device_belong_failed));
            super.onBackPressed();
        } else {
            // For query failures the loading and refresh indicators are cleared first; the error
            // view is shown only when handleSidError did not take care of the response.
            requestComplete();
            if (!handleSidError(remoteBusiness, response)) {
                showErrorView();
                showError(response.getRetMsg());
            }
        }

    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object request, int type, Object outData) {
        // Clears loading and the refresh spinner before branching, so both reply types end the
        // pending state.
        requestComplete();
        if (type == IcMainPageBusiness.IC_CHANGE_DEVICE_BELONG_USER) {
            MessageUtils.showToast(getApplicationContext().getResources().getString(R.string.selvodor_ic_change_device_belong_success));
            // Uses super.onBackPressed because this class's own onBackPressed would send the
            // change request again while mDeviceUserChanged is still true.
            super.onBackPressed();
            // Subscribers receive the device, both button users and the plain user list, whichever
            // of these is set for this device.
            EventBus.getDefault().post(new DeviceUserChangeEvent(mDeviceInfo, mButtonUserA, mButtonUserB, mDeviceUserInfos));
        } else if (type == IcMainPageBusiness.IC_QUERY_DEVICE_BELONG_USER) {
            if (outData == null) {
                return;
            }
            DeviceBelongOutData data = (DeviceBelongOutData) outData;
            // A reply with no model changes nothing; the list keeps its previous rows.
            if (data.model == null) {
                return;
            }
            mUnbindInfo.deviceSource = data.model.deviceSource;
            if (data.model.deviceUsers != null) {
                if (!isBloodPressureDevice(data.model)) {//不是血压设备
                    mDeviceUserInfos = data.model.deviceUsers;
                    collectData(mDeviceUserInfos);
                } else {//血压设备
                    collectBloodPressureData(data.model);
                }
            }
            // When deviceUsers is null, only deviceSource changes and this redraw shows it.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the rows as device info, one row per extended user, then the unbind row, and fills
     * the picker lists for the buttons. Example: with linkType 2, providerType becomes 3; with any
     * other value, 1.
     */
    private void collectBloodPressureData(DeviceBelongInfo model) {
        mDataList.clear();
        if (2 == mDeviceInfo.linkType) {
            mDeviceInfo.providerType = 3;
        } else {
            mDeviceInfo.providerType = 1;
        }
        mDataList.add(mDeviceInfo);
        if (!isKankangBp) {
            if (model.deviceUserExts != null && model.deviceUserExts.size() > 0) {
                mBloodPressureUserExts.clear();
                boolean isNoExit = true;
                // Each extended user becomes a row tagged with its index i. The first two entries
                // that have a relationName become button A (i = 0) and button B (i = 1).
                for (int i = 0; i < model.deviceUserExts.size(); i++) {
                    DeviceUserInfoExt deviceUserInfoExt = model.deviceUserExts.get(i);
                    BloodPressureUserItemData bloodPressureUserItemData = new BloodPressureUserItemData(deviceUserInfoExt, i);
                    mBloodPressureUserExts.add(bloodPressureUserItemData);
                    if (deviceUserInfoExt != null && deviceUserInfoExt.relationName != null) {
                        if (i == 0) {
                            mButtonUserA = new FamilyInfoOutData(model.deviceUserExts.get(i));
                            isNoExit = false;
                        } else if (i == 1) {
                            mButtonUserB = new FamilyInfoOutData(model.deviceUserExts.get(i));
                            isNoExit = false;
                        }
                    }
                }
                // When no extended user has a relationName and the plain list has exactly one
                // user, that user goes on button A. The first row also takes that user's
                // relationName.
                if (isNoExit) {
                    if (model.deviceUsers != null && model.deviceUsers.size() == 1) {
                        mButtonUserA = new FamilyInfoOutData(model.deviceUsers.get(0));
                        if (mBloodPressureUserExts.get(0) != null && model.deviceUsers.get(0) != null) {
                            mBloodPressureUserExts.get(0).relationName = model.deviceUsers.get(0).relationName;
                        }
                    }
                }
                mDataList.addAll(mBloodPressureUserExts);
            }
            if (model.deviceUsers != null && model.deviceUsers.size() > 0) {
                mFamilyDatasA.clear();
                mFamilyDatasB.clear();
                for (int i = 0; i < model.deviceUsers.size(); i++) {
                    if (model.deviceUsers.get(i) != null) {
                        // Each member is copied twice, once per button list, so marking isChange
                        // for button A does not change the entry shown for button B.
                        FamilyInfoOutData familyInfoOutDatajudgeA = new FamilyInfoOutData(model.deviceUsers.get(i));
                        FamilyInfoOutData familyInfoOutDatajudgeB = new FamilyInfoOutData(model.deviceUsers.get(i));
                        // isChange marks the member already bound to that button, by matching
                        // memberUserId.
                        if (mButtonUserA != null && mButtonUserA.memberUserId != null && familyInfoOutDatajudgeA != null && mButtonUserA.memberUserId.equals(familyInfoOutDatajudgeA.memberUserId)) {
                            familyInfoOutDatajudgeA.isChange = true;
                        }
                        if (mButtonUserB != null && mButtonUserB.memberUserId != null && familyInfoOutDatajudgeB != null && mButtonUserB.memberUserId.equals(familyInfoOutDatajudgeB.memberUserId)) {
                            familyInfoOutDatajudgeB.isChange = true;
                        }

                        mFamilyDatasA.add(familyInfoOutDatajudgeA);
                        mFamilyDatasB.add(familyInfoOutDatajudgeB);
                    }
                }
                // BloodPressureUserProvider reads its static lists, so the lists built here only
                // reach the picker through these assignments.
                BloodPressureUserProvider.mFamilyDatasA = mFamilyDatasA;
                BloodPressureUserProvider.mFamilyDatasB = mFamilyDatasB;
            }
        } else {//康康血压计，只有一个用户按钮
            if (model.deviceUserExts != null && model.deviceUserExts.size() > 0) {
                mBloodPressureUserExts.clear();
                boolean isNoExit = true;
                // This branch reads only the first extended user, so just one button row and only
                // list A are produced.
                for (int i = 0; i < 1; i++) {
                    DeviceUserInfoExt deviceUserInfoExt = model.deviceUserExts.get(i);
                    BloodPressureUserItemData bloodPressureUserItemData = new BloodPressureUserItemData(deviceUserInfoExt, i);
                    mBloodPressureUserExts.add(bloodPressureUserItemData);
                    if (deviceUserInfoExt != null && deviceUserInfoExt.relationName != null) {
                        if (i == 0) {
                            mButtonUserA = new FamilyInfoOutData(model.deviceUserExts.get(i));
                            isNoExit = false;
                        }
                    }
                }
                if (isNoExit) {
                    if (model.deviceUsers != null && model.deviceUsers.size() == 1) {
                        mButtonUserA = new FamilyInfoOutData(model.deviceUsers.get(0));
                        if (mBloodPressureUserExts.get(0) != null && model.deviceUsers.get(0) != null) {
                            mBloodPressureUserExts.get(0).relationName = model.deviceUsers.get(0).relationName;
                        }
                    }
                }
                mDataList.addAll(mBloodPressureUserExts);
            }
            if (model.deviceUsers != null && model.deviceUsers.size() > 0) {
                mFamilyDatasA.clear();
                for (int i = 0; i < model.deviceUsers.size(); i++) {
                    if (model.deviceUsers.get(i) != null) {
                        FamilyInfoOutData familyInfoOutDatajudgeA = new FamilyInfoOutData(model.deviceUsers.get(i));
                        if (mButtonUserA != null && mButtonUserA.memberUserId != null && familyInfoOutDatajudgeA != null && mButtonUserA.memberUserId.equals(familyInfoOutDatajudgeA.memberUserId)) {
                            familyInfoOutDatajudgeA.isChange = true;
                        }
                        mFamilyDatasA.add(familyInfoOutDatajudgeA);
                    }
                }
                BloodPressureUserProvider.mFamilyDatasA = mFamilyDatasA;
            }
        }
        // Both branches end the list with the unbind row.
        mDataList.add(mUnbindInfo);
        mAdapter.setItemBeanList(mDataList);

    }

    /**
     * True exactly when deviceUserExts is non-null and has at least one entry; deviceUsers plays
     * no part in the choice.
     */
    public boolean isBloodPressureDevice(DeviceBelongInfo model) {
        if (model.deviceUserExts == null || (model.deviceUserExts != null && model.deviceUserExts.size() == 0)) {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the rows as device info, each user, then the unbind row, and sets onlyOneUser
     * first. Example: belongStatus [false, true, false] gives count 1, so user 1 is flagged. With
     * none bound, the user whose relationName equals the literal below is marked both bound and
     * onlyOneUser. Two or more bound users clear the flag on everyone.
     */
    private void collectData(List<DeviceUserInfo> deviceUsers) {
        // An empty or null list returns before clearing, so the old rows stay shown.
        if (deviceUsers == null || deviceUsers.size() == 0) {
            return;
        }
        mDataList.clear();
        mDataList.add(mDeviceInfo);
        int user = -1;
        int count = 0;
        int meIndex = -1;
        for (int i = 0; i < deviceUsers.size(); i++) {
            DeviceUserInfo deviceUser = deviceUsers.get(i);
            // Both loops read each entry's fields directly, so the list must not contain null
            // entries.
            if (deviceUser.belongStatus) {
                ++count;
                user = i;
            }
            if (deviceUser.relationName != null && deviceUser.relationName.equals("我")) {
                meIndex = i;
            }
        }

        if (count == 1 && user != -1) {
            deviceUsers.get(user).onlyOneUser = true;
        } else if (count == 0 && meIndex != -1) {
            deviceUsers.get(meIndex).onlyOneUser = true;
            deviceUsers.get(meIndex).belongStatus = true;
        } else {
            for (int i = 0; i < deviceUsers.size(); i++) {
                deviceUsers.get(i).onlyOneUser = false;
            }
        }

        mDataList.addAll(deviceUsers);
        mDataList.add(mUnbindInfo);
        mAdapter.setItemBeanList(mDataList);
    }

    private void requestComplete() {
        hideAllExceptionView();
        dismissLoading();
        mListView.onRefreshComplete();
    }

    @Override
    public void onBackPressed() {
        // While a change is pending, the page stays open; onSuccess or onError closes it once the
        // server answers.
        if (mDeviceUserChanged) {
            MessageUtils.showToast(getApplicationContext().getResources().getString(R.string.selvodor_ic_device_belong_changing));
            mBusiness.changeDeviceBelongUser(makeChangeDeviceBelongUserInData());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the request from the current in-memory selections. On the plain path, userIds joins
     * the ids of bound users with commas: users u1 (bound), u2 (not), u3 (bound) give "u1,u3". The
     * blood-pressure path fills both userIds and roleRelation from the button users.
     */
    private IcChangeDeviceBelongInData makeChangeDeviceBelongUserInData() {
        IcChangeDeviceBelongInData inData = new IcChangeDeviceBelongInData();
        StringBuilder userIds = new StringBuilder("");
        StringBuilder sb = new StringBuilder("");
        if (!"101".equals(mDeviceInfo.categoryType)) {
            if (mDeviceUserInfos != null && mDeviceUserInfos.size() > 0) {
                int i;
                // The loop stops one short and the last user is handled after it, so every user is
                // checked once. The separator is added only when userIds is already non-empty.
                for (i = 0; i < mDeviceUserInfos.size() - 1; i++) {
                    if (mDeviceUserInfos.get(i) != null && mDeviceUserInfos.get(i).belongStatus) {
                        userIds.append(userIds.length() > 0 ? "," : "").append(mDeviceUserInfos.get(i).userId);
                    }
                }
                if (mDeviceUserInfos.get(i) != null && mDeviceUserInfos.get(i).belongStatus) {
                    userIds.append(userIds.length() > 0 ? "," : "").append(mDeviceUserInfos.get(i).userId);
                }
            }
        } else {//血压设备
            // Example: A is id 11 with role r1, B is id 22 with role r2. That gives roleRelation
            // "11:r1,22:r2" and userIds "11,22". With only A set it gives "11:r1," and "11".
            if (mButtonUserA != null || mButtonUserB != null) {
                if (!isKankangBp) {
                    if (mButtonUserA != null) {
                        sb.append(mButtonUserA.memberUserId);
                        sb.append(":");
                        sb.append(mButtonUserA.roleName);
                        sb.append(",");
                        userIds.append(mButtonUserA.memberUserId);
                    }
                    if (mButtonUserA != null && mButtonUserB != null) {
                        userIds.append(",");
                    }
                    if (mButtonUserB != null) {
                        sb.append(mButtonUserB.memberUserId);
                        sb.append(":");
                        sb.append(mButtonUserB.roleName);
                        userIds.append(mButtonUserB.memberUserId);
                    }
                } else {
                    // Only button A is sent for this model; any button B value is ignored.
                    if (mButtonUserA != null) {
                        sb.append(mButtonUserA.memberUserId);
                        sb.append(":");
                        sb.append(mButtonUserA.roleName);
                        sb.append(",");
                        userIds.append(mButtonUserA.memberUserId);
                    }
                }
            }
        }
        inData.deviceId = mDeviceInfo.deviceId;
        inData.userIds = userIds.toString();
        inData.roleRelation = sb.toString();
        return inData;
    }

    @Override
    public void onRefreshBtnClicked(View v) {
        // Same query as onCreate; onSuccess then rebuilds the rows from the fresh reply.
        mBusiness.queryDeviceBelongUser(mDeviceInfo.deviceId);
        showLoading();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        mBusiness.queryDeviceBelongUser(mDeviceInfo.deviceId);
        showLoading();
    }

    @Override
    public void onBelongStateChanged(String id, boolean state) {
        // Only the plain user list is searched, so for blood-pressure devices, where
        // mDeviceUserInfos stays unset, toggles do nothing.
        if (mDeviceUserInfos == null || mDeviceUserInfos.size() <= 0) {
            return;
        }
        for (int i = 0; i < mDeviceUserInfos.size(); i++) {
            if (mDeviceUserInfos.get(i).userId != null && mDeviceUserInfos.get(i).userId.equals(id)) {
                // The changed flag is raised only when the state really differs, so repeating the
                // current state does not trigger a save on back.
                if (mDeviceUserInfos.get(i).belongStatus != state) {
                    mDeviceUserChanged = true;
                }
                mDeviceUserInfos.get(i).belongStatus = state;
                break;
            }
        }
        // Rebuilding through collectData recomputes onlyOneUser for the new set of bound users.
        collectData(mDeviceUserInfos);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public String getPageName() {
        return "Page_Selvodor_DeviceMgr";
    }

    @Override
    public void onConfirm(FamilyInfoOutData familyInfoOutData, int memberSelectPosition) {
        // Positions outside the current row list are ignored. Positions 0 and 1 also set a button
        // user; any higher valid position updates only its row.
        if (mBloodPressureUserExts != null && memberSelectPosition < mBloodPressureUserExts.size() && memberSelectPosition > -1) {
            if (mBloodPressureUserExts.get(memberSelectPosition) != null) {
                mDeviceUserChanged = true;
                // 添加血压设备按钮绑定的用户
                if (memberSelectPosition == 0) {
                    mButtonUserA = familyInfoOutData;
                } else if (memberSelectPosition == 1) {
                    mButtonUserB = familyInfoOutData;
                }
                // The row's roleName is copied onto the picked member, so
                // makeChangeDeviceBelongUserInData pairs that member with the row's role.
                familyInfoOutData.roleName = mBloodPressureUserExts.get(memberSelectPosition).roleName;
                // The row shows the picked member's relationName and takes the member's id, so the
                // list reflects the choice before anything is sent.
                mBloodPressureUserExts.get(memberSelectPosition).relationName = familyInfoOutData.relationName;
                mBloodPressureUserExts.get(memberSelectPosition).userId = familyInfoOutData.memberUserId;
                mAdapter.notifyDataSetChanged();
            }
        }

    }
}
