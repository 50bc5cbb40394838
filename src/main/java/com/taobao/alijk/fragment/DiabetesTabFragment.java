/*
 * Runs the blood-sugar panel. It sets the panel category to "100" and the hot-answer type to 65,
 * then shows or hides the device bar and the archive pop based on counts from
 * DiabetesPageDataService. When that service reports devices that still need an owner, it opens a
 * member-selection page. EventBus callbacks refresh the base data, route family events, start a
 * phone call to a doctor, and reset the selection guard once a device bind succeeds. Child
 * MemberDiabetesFragment pages are refreshed by member id, and when no matching page is found the
 * member's cached data is removed instead.
 */
package com.taobao.alijk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.taobao.selvodor.business.BaseMemberDeviceDataService;
import com.taobao.selvodor.business.DiabetesPageDataService;
import com.taobao.selvodor.business.out.DiabetesSevenChartOutData;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.business.out.MemberDiabetesPageOutData;
import com.taobao.selvodor.business.out.SignedDiabetesDoctorOutData;
import com.taobao.alijk.device.IDeviceFragment;
import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.selvodor.event.BloodSugarDataImportEvent;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.event.MemberDiabetesBaseDataChangeEvent;
import com.taobao.selvodor.event.MemberDiabetesCallEvent;
import com.taobao.selvodor.event.PageChangedEvent;
import com.taobao.selvodor.eventBus.FamilyInfoEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.help.PanelUiManager;
import com.taobao.alijk.model.BottomSelectDialogItem;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.util.IcUtils;
import com.taobao.alijk.view.BottomSelectDialog;
import com.taobao.alijk.view.MemberDeviceHeadViewPhase4;
import com.taobao.diandian.util.TaoLog;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the BottomSelectDialog item listener, so a choice made in the call dialog
 * comes back through onItemSelected.
 */
public class DiabetesTabFragment extends BaseMemberTabFragment implements BottomSelectDialog.OnItemSelectListener, IDeviceFragment {
    /**
     * Built on first use in showCallDialog and reused after that. onDestroy dismisses it and sets
     * it to null.
     */
    private BottomSelectDialog mCallSelectDialog;

    /**
     * Holds the doctor from the latest MemberDiabetesCallEvent. call() reads it, possibly later,
     * when the user picks a caller in the dialog.
     */
    private SignedDiabetesDoctorOutData mClickItemDoctorInfo;
    /**
     * Guard that stops checkAndShowDeviceMemberSelectDialog from opening the selection page more
     * than once.
     */
    private boolean mIsMemberSelectDialogDisplayed = false;
    @Override
    protected void showBaseData() {
        PanelUiManager.mCategoryType = "100";
        mHotAnswerType = 65;

        // If any device still needs an owner, the archive button opens the owner-selection page
        // instead of the archive list.
        mHeadArchiveView.setArchiveOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UTHelper.ctrlClicked(getPageName(), "SugarPanel_archive_Button");
                if(DiabetesPageDataService.getInstance().needSetBelongUser()) {
                    showDeviceMemberSelectDialog();
                }else {
                    PanelUiManager.getInstance().notifyPageChanged(new PageChangedEvent(2, -1));
                    ActivityJumpUtil.getInstance().switchPanelForResultFromFragment(DiabetesTabFragment.this, "com.taobao.alijk.activity.ArchiveDataListActivity", null, BaseMemberTabFragment.ACTIVITY_REQUEST_CODE_DATA_ARCHIVE);
                }
            }
        });
        // Runs after the listener is set, so the selection check and the bar and pop visibility
        // use the current service state.
        checkAndShowBaseData();
    }

    @Override
    protected void onRequestFamilySuccess() {
        checkAndShowDeviceMemberSelectDialog();
    }

    public void onEventMainThread(MemberDiabetesBaseDataChangeEvent event) {
        if(mContentView != null) {
            checkAndShowBaseData();
        }
    }

    @Override
    public void onEventMainThread(final FamilyInfoEvent familyInfoEvent) {
        if(familyInfoEvent != null) {
            // Event types 6 and 3 go to the base handler. Type 2 coming from source 1 refreshes
            // only that member's page, without animation. All other types are ignored.
            if (familyInfoEvent.mEventType == 6 || familyInfoEvent.mEventType == 3) {
                super.onEventMainThread(familyInfoEvent);
            }else if(familyInfoEvent.mEventType == 2 && familyInfoEvent.mEventFrom == 1){
                notifyCurrentFragmentsNoAnim(familyInfoEvent.getMemberId());
            }
        }
    }

    public void onEventMainThread(MemberDiabetesCallEvent event) {
        mClickItemDoctorInfo = event.doctorData;
        FamilyInfoOutData member = event.member;
        // The field has already been overwritten at this point, even when the event is rejected
        // here. call() checks the doctor again before using it.
        if(mClickItemDoctorInfo== null || member == null) {
            TaoLog.Loge(TAG, "call ask event error");
            return;
        }
        if (TextUtils.isEmpty(member.memberUserId)|| mClickItemDoctorInfo.doctorId <= 0) {
            TaoLog.Loge(TAG, "call ask id error:userId=" + member.memberUserId + " doctorId=" + mClickItemDoctorInfo.doctorId);
            return;
        }

       // If the self record has no user id, the call falls through to the member's own id, even
       // when the question is for someone else.
       if(!member.isSelf() && (mMemberSelf != null) && (!TextUtils.isEmpty(mMemberSelf.memberUserId))) { //给父母提问,弹框选择是病人还是父母
            showCallDialog(member, mMemberSelf);
        }else {
           TaoLog.Logi(TAG, "call to self:" + member.relationName);
           call(member.memberUserId);
        }
    }

    public void onEventMainThread(DeviceChangeEvent event) {
        // Only a successful bind in this panel's category clears the guard, which lets the next
        // check open the selection page again.
        if(event != null && "100".equals(event.categoryType) && DeviceChangeEvent.STATUS_BIND_DEVICE_SUCCESS == event.status) {
            mIsMemberSelectDialogDisplayed = false;
        }
    }

    /**
     * The owner-selection check runs first. The archive pop appears only when both conditions
     * hold; for example, a belong-data count of 3 with no bound device keeps it hidden.
     */
    private void checkAndShowBaseData() {
        checkAndShowDeviceMemberSelectDialog();

        if (DiabetesPageDataService.getInstance().getBluetoothDeviceCount() > 0) {
            mDeviceContainer.showDeviceBar();
        } else {
            mDeviceContainer.hidDeviceBar();
        }

        if(DiabetesPageDataService.getInstance().getBelongDataNum() > 0 && DiabetesPageDataService.getInstance().hasBoundDevice())  {
            mHeadArchiveView.showArchivePop(true);
        }else {
            mHeadArchiveView.showArchivePop(false);
        }
    }

    /**
     * Each call replaces the dialog's list with two items: the target member first, then self.
     * onItemSelected reads the chosen item itself, not its position.
     */
    private void showCallDialog(FamilyInfoOutData toUser , FamilyInfoOutData self) {
        if(mCallSelectDialog == null) {
            mCallSelectDialog = new BottomSelectDialog(getActivity());
            mCallSelectDialog.setTitle(getString(R.string.selvodor_diabetes_call_select_phone));
            mCallSelectDialog.setOnItemSelectListener(this);
        }

        List<BottomSelectDialogItem> itemList = new ArrayList<BottomSelectDialogItem>();
        itemList.add(toUser);
        itemList.add(self);

        mCallSelectDialog.setDataList(itemList);
        mCallSelectDialog.show();
    }

    /**
     * Checks the doctor again because this can run from the dialog long after the event arrived.
     * The numeric doctor id is sent as the string "toUserId". A missing doctor or an id of 0 or
     * less does nothing.
     */
    private void call (String fromUserId) {
        if(mClickItemDoctorInfo!=null && mClickItemDoctorInfo.doctorId > 0) {
            Bundle b = new Bundle();
            b.putString("nickName", mClickItemDoctorInfo.doctorName);
            b.putString("toUserId", "" + mClickItemDoctorInfo.doctorId);
            b.putString("fromUserId", fromUserId);
            ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.activity.PhoneCallPreActivity",
                    b);

            TaoLog.Logi(TAG, "call:userId=" + fromUserId + " doctorId=" + mClickItemDoctorInfo.doctorId);
        }
    }

    /**
     * Does nothing when mMembers is null, and the guard stays as it was. The members are copied
     * into an ArrayList because putParcelableArrayList accepts only that type.
     */
    private void showDeviceMemberSelectDialog() {
        if(mMembers != null) {
            // Set before the jump so checkAndShowDeviceMemberSelectDialog does not open the page
            // again. Only a category "100" DeviceChangeEvent with status
            // STATUS_BIND_DEVICE_SUCCESS clears it. The archive button calls this directly and
            // skips that guard.
            mIsMemberSelectDialogDisplayed = true;

            Bundle b = new Bundle();
            b.putString("noAnimation", "true");
            ArrayList<FamilyInfoOutData> array = new ArrayList<FamilyInfoOutData>();
            array.addAll(mMembers);
            b.putParcelableArrayList(IcUtils.INTENT_PARAMS_MEMBER_LIST, array);
            b.putString(IcUtils.INTENT_PARAMS_DEVICE_IDS, DiabetesPageDataService.getInstance().getNeedSetBelongUserDeviceIds());
            ActivityJumpUtil.getInstance().switchPanelForResultFromFragment(this, "com.taobao.alijk.activity.FDChangeUsersActivity", b, BaseMemberTabFragment.ACTIVITY_REQUEST_CODE_CHANGE_DEVICE_USER);
        }
    }
    /**
     * Opens the page only when the guard is clear and the service still needs an owner.
     * showDeviceMemberSelectDialog then also requires a non-null member list.
     */
    private void checkAndShowDeviceMemberSelectDialog() {
        TaoLog.Logd(TAG, "showMemberSelectDialog:" + (mMembers == null) + " || " + mIsMemberSelectDialogDisplayed + " || " + (!DiabetesPageDataService.getInstance().needSetBelongUser()));
        if(!mIsMemberSelectDialogDisplayed && DiabetesPageDataService.getInstance().needSetBelongUser()) {
            showDeviceMemberSelectDialog();
        }
    }

    @Override
    protected void notifyFragments (final String memberIds) {
        // memberIds is a comma-separated list. A null or empty value returns without asking the
        // service for base data.
        if (TextUtils.isEmpty(memberIds)) {
            return;
        }
        DiabetesPageDataService.getInstance().requestBasPageData();

        // For example, "a,b" first requests the base page data, then posts two
        // BloodSugarDataImportEvents with the same code, one for "a" and one for "b".
        final String[] ids = memberIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            EventBus.getDefault().post(new BloodSugarDataImportEvent(65328, ids[i]));
        }
    }

    /**
     * Refreshes only the child page whose member user id equals the given id exactly, and stops at
     * the first match. A null id returns early.
     */
    public void notifyCurrentFragmentsNoAnim(String mMemberId) {
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        if(fragments == null || fragments.size() == 0 || mMemberId == null) {
            return;
        }

        boolean userFragmentIsLoaded = false; /* 当前选中页面是否已经显示 */
        List<String> mCurDeviceUserIds = PanelUiManager.mCurDeviceUserIds;

        for(Fragment fragment : fragments) {
            if(fragment!=null && MemberDiabetesFragment.class.isInstance(fragment)) {
                MemberDiabetesFragment diabetesFragment = (MemberDiabetesFragment)fragment;
                if(diabetesFragment.mMember == null) continue;

                if(mMemberId.equals(diabetesFragment.mMember.memberUserId)) {
                    ((BaseMemberDeviceDataService.IRequesterListener)fragment).requestData(false, false);
                    userFragmentIsLoaded  = true;
                    break;
                }
            }
        }

        // When no loaded page belongs to this member, only that member's cache is removed, and
        // uploading is not stopped.
        if(!userFragmentIsLoaded ) { //当前页面的成员数据没有加载出来
            DiabetesPageDataService.getInstance().removeMemberCache(mMemberId);
        }
    }
    @Override
    public void notifyCurrentFragments() {
        TaoLog.Logd(TAG, "notifyCurrentFragments");
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        if(fragments == null || fragments.size() == 0) {
            return;
        }

        boolean userFragmentIsLoaded = false; /* 当前选中页面是否已经显示 */
        List<String> curMemberIds = PanelUiManager.mCurDeviceUserIds;

        for(Fragment fragment : fragments) {
            if(fragment!=null && MemberDiabetesFragment.class.isInstance(fragment)) {
                MemberDiabetesFragment diabetesFragment = (MemberDiabetesFragment)fragment;
                if(diabetesFragment.mMember == null) continue;

                // A null id list matches no page, so the fallback below runs but has no ids to
                // clear.
                if(curMemberIds!=null && curMemberIds.contains(diabetesFragment.mMember.memberUserId)) {
                    ((BaseMemberDeviceDataService.IRequesterListener)fragment).requestData(false, false);
                    userFragmentIsLoaded  = true;
                }
            }
        }

        // When no current member's page was refreshed, uploading stops and the cache is dropped
        // for each current device user id.
        if(!userFragmentIsLoaded ) { //当前页面的成员数据没有加载出来
            stopUploading(null);

            if(curMemberIds!=null) {
                for(String id : curMemberIds) {
                    DiabetesPageDataService.getInstance().removeMemberCache(id);
                }
            }
        }
    }

    @Override
    public void onItemSelected(int position, BottomSelectDialogItem data) {
        // The cast relies on the dialog holding only the FamilyInfoOutData items added in
        // showCallDialog.
        FamilyInfoOutData userItem = (FamilyInfoOutData)data;
        TaoLog.Logd(TAG, "onItemSelected call to:" + userItem.relationName);
        call(userItem.memberUserId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Turns off the message box entry before the base class builds the rest of the menu.
        disableMessageBoxEnter(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public String getPageName() {
        return "Page_Selvodor_SugarPanel";
    }

    @Override
    public void onDestroyView() {
        // Unregisters from EventBus before the base class tears down the view, so the
        // onEventMainThread handlers stop with the view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Destroys the shared service state and closes any open call dialog before the base class
        // is destroyed.
        DiabetesPageDataService.getInstance().onDestroy();
        if(mCallSelectDialog != null){
            mCallSelectDialog.dismiss();
            mCallSelectDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDeviceViewClick(View view) {
        UTHelper.ctrlClicked(getPageName(), "SugarPanel_ConnectDevice_Button");

        SmartDeviceInfo d = DiabetesPageDataService.getInstance().getDeviceIfOnlyOne();
        if(d != null) {
            mDeviceContainer.bindDevice(d.deviceId, d.deviceModel, d.macAddress, d.deviceType);
            mDeviceContainer.startConnect();
        }else {
            Bundle b = new Bundle();
            b.putInt("type", IcUtils.DEVICE_LIST_PAGE_TYPE_SELECT);
            b.putString("categoryType", "100");
            b.putString("categoryName", getString(R.string.selvodor_page_device_select));
            b.putInt("linkType", 1);
            SmartDeviceInfo currentDevice = mDeviceContainer.getCurrentDevice();
            if (currentDevice != null) {
                b.putString("deviceId", currentDevice.deviceId);
            }
            ActivityJumpUtil.getInstance().switchPanelForResultFromFragment(this, "com.taobao.alijk.activity.DeviceManagerListActivity", b, BaseMemberTabFragment.ACTIVITY_REQUEST_CODE_SELECT_DEVICE);
        }

    }


    @Override
    public BaseMemberDeviceDataService getService() {
        return DiabetesPageDataService.getInstance();
    }

    @Override
    protected void requestBaseData() {
        DiabetesPageDataService.getInstance().getBasPageData();
    }

    @Override
    public void onDataUploadFailed() {
        TaoLog.Loge(TAG, "onDataUploadFailed");
    }

    @Override
    protected boolean isNotLoginViewEnabled() {
        return true;
    }

    @Override
    public void onPageSelected(int position) {
        boolean setColor = false;
        UTHelper.ctrlClicked(getPageName(), "SugarPanel_Fmy_MemTab_Button");
        super.onPageSelected(position);
        FamilyInfoOutData memberInfo =  getMemberInfo(mCurrentPageIndex);
        if (memberInfo != null) {
            MemberDiabetesPageOutData data = DiabetesPageDataService.getInstance().readMemberDataFromCache(mCurMemberUserId);
            if (data != null && data.bloodSugarList != null && data.bloodSugarList.size() > 1) {
                DiabetesSevenChartOutData chartData = data.bloodSugarList.get(0);
                if (chartData != null) {
                    setColor = true;
                    MemberDiabetesFragment.updateBgColor(chartData.status);
                    PanelUiManager.getInstance().notifyColorChanged(MemberDeviceHeadViewPhase4.getColor(MemberDiabetesFragment.mCurBgResId),
                            MemberDiabetesFragment.mCurStateValue, "100", 1);
                }
            }
        }

        // The fallback looks up a stored colour for the member. If neither source gives a colour,
        // no colour change is sent.
        if (!setColor && MemberDiabetesFragment.mColorHashMap != null) {
            Integer resColor = MemberDiabetesFragment.mColorHashMap.get(mCurMemberUserId);
            if (resColor != null) {
                PanelUiManager.getInstance().notifyColorChanged(MemberDeviceHeadViewPhase4.getColor(resColor),
                        MemberDiabetesFragment.mCurStateValue, "100", 1);
            }
        }

    }

    @Override
    protected Fragment createFragmentInstance(int position) {
        return MemberDiabetesFragment.newInstance(this);
    }


}
