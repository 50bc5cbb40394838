/*
 * Runs the blood-pressure panel. It sets the category to "101" and the hot-answer type to 64,
 * hides the archive button, and shows or hides the device bar from HypertensionPageDataService.
 * When devices need an owner, it shows one of two things: a prompt that leads to the device
 * manager when there are several devices, or the member-selection page for a single device,
 * passing that device's model. A guard keeps this from repeating until a category "101" bind
 * succeeds. Child MemberHypertensionFragment pages are refreshed for the current device users, and
 * when none match their cache is cleared.
 */
package com.taobao.alijk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.taobao.selvodor.business.BaseMemberDeviceDataService;
import com.taobao.selvodor.business.HypertensionPageDataService;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.business.out.MemberDeviceBasePageOutData;
import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.event.HypertensionBaseDataChangeEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.help.PanelUiManager;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.diandian.util.TaoLog;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import java.util.ArrayList;
import java.util.List;

public class HypertensionTabFragment extends BaseMemberTabFragment {
    /**
     * Guard that stops showDeviceMemberSelectDialog from prompting again after the first time.
     */
    private boolean mIsMemberSelectDialogDisplayed = false;
    @Override
    public BaseMemberDeviceDataService getService() {
        return HypertensionPageDataService.getInstance();
    }

    @Override
    protected void requestBaseData() {
        HypertensionPageDataService.getInstance().getBasPageData();
    }

    @Override
    protected void showBaseData() {
        mHeadArchiveView.setArchiveGone();
        mHotAnswerType = 64;
        PanelUiManager.mCategoryType = "101";

        // Runs on every base-data refresh, so the guard is what stops the prompt from repeating.
        showDeviceMemberSelectDialog();

        if (HypertensionPageDataService.getInstance().getBluetoothDeviceCount() > 0) {
            mDeviceContainer.showDeviceBar();
        } else {
            mDeviceContainer.hidDeviceBar();
        }
    }


    /**
     * Ignored until the content view exists, because showBaseData touches the header and device
     * views.
     */
    public void onEventMainThread(HypertensionBaseDataChangeEvent event) {
        if(mContentView != null) {
            showBaseData();
        }
    }

    public void onEventMainThread(DeviceChangeEvent event) {
        // Only a successful bind in category "101" clears the guard. Events from other categories
        // leave it set.
        if(event != null && "101".equals(event.categoryType) && DeviceChangeEvent.STATUS_BIND_DEVICE_SUCCESS == event.status) {
            mIsMemberSelectDialogDisplayed = false;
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
            if(fragment!=null && MemberHypertensionFragment.class.isInstance(fragment)) {
                MemberHypertensionFragment memberHypertensionFragment = (MemberHypertensionFragment)fragment;
                if(memberHypertensionFragment.mMember == null) continue;

                if(curMemberIds!=null && curMemberIds.contains(memberHypertensionFragment.mMember.memberUserId)) {
                    ((BaseMemberDeviceDataService.IRequesterListener)fragment).requestData(false, false);
                    userFragmentIsLoaded  = true;
                }
            }
        }

        if(!userFragmentIsLoaded ) { //当前页面的成员数据没有加载出来
            stopUploading(null);
            if(curMemberIds!=null) {
                for(String id : curMemberIds) {
                    HypertensionPageDataService.getInstance().removeMemberCache(id);
                }
            }
        }
    }

    /**
     * Needs a non-null member list as well as a clear guard. Without members it returns without
     * setting the guard, so a later family load can still show the prompt.
     */
    private void showDeviceMemberSelectDialog() {
        TaoLog.Logd(TAG, "showMemberSelectDialog:" + (mMembers == null) + " || " + mIsMemberSelectDialogDisplayed + " || " + (!HypertensionPageDataService.getInstance().needSetBelongUser()));
        if(mMembers != null && !mIsMemberSelectDialogDisplayed && HypertensionPageDataService.getInstance().needSetBelongUser()) {
            // Set before either branch, so the prompt or the selection page appears once until a
            // category "101" DeviceChangeEvent with status STATUS_BIND_DEVICE_SUCCESS clears it.
            mIsMemberSelectDialogDisplayed = true;

            String deviceIds = HypertensionPageDataService.getInstance().getNeedSetBelongUserDeviceIds();
            // The test is true only when a comma appears after the first character. For example,
            // "12,34" shows the prompt, while "12" goes straight to member selection.
            if(deviceIds.indexOf(",") > 0) { //多个血压计
                // The dialog button opens the device manager list without waiting for a result, so
                // the selection page is not opened here.
                MessageUtils.showDialog(getActivity(), null, getString(R.string.selvodor_set_device_belong_user), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle b = new Bundle();
                        b.putInt("type", 0);
                        b.putString("categoryType", "101");
                        b.putString("categoryName", getString(R.string.selvodor_page_device_manager));
                        b.putInt("linkType", -1);
                        ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.alijk.activity.DeviceManagerListActivity", b);
                    }
                }, R.string.selvodor_set_device_belong_user_set, true);
            }else {
                // Here deviceIds holds a single id. The model can be null when that id is not
                // found in otherDeviceList.
                String deviceModule = findDeviceModule(HypertensionPageDataService.getInstance().getFetchedBaseData(), deviceIds);

                Bundle b = new Bundle();
                b.putString("noAnimation", "true");
                ArrayList<FamilyInfoOutData> array = new ArrayList<FamilyInfoOutData>();
                array.addAll(mMembers);
                b.putParcelableArrayList("bundle_members", array);
                b.putString("device_list", deviceIds);
                b.putString("device_module", deviceModule);
                ActivityJumpUtil.getInstance().switchPanelForResultFromFragment(this, "com.taobao.alijk.activity.FDChangeUsersActivity", b, BaseMemberTabFragment.ACTIVITY_REQUEST_CODE_CHANGE_DEVICE_USER);
            }
        }
    }

    /**
     * Searches only otherDeviceList and returns the model of the first matching id. A null id,
     * null data, or no match returns null.
     */
    private String findDeviceModule(MemberDeviceBasePageOutData data, String id) {
        if(id == null || data == null) {
            return null;
        }

        if(data.otherDeviceList!= null && data.otherDeviceList.size()>0) {
            for(SmartDeviceInfo deviceInfo : data.otherDeviceList) {
                if(id.equals(deviceInfo.deviceId)) {
                    return deviceInfo.deviceModel;
                }
            }
        }

        return null;
    }

    @Override
    protected void onRequestFamilySuccess() {
        // Once family members load, the prompt can be shown if base data already reports devices
        // that need an owner.
        showDeviceMemberSelectDialog();
    }

    @Override
    public void onDestroy() {
        // Releases the shared service state before the base class is destroyed.
        HypertensionPageDataService.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDeviceViewClick(View view) {
        UTHelper.ctrlClicked(getPageName(), "BpressPanel_ConnectDevice_Button");
        SmartDeviceInfo d = HypertensionPageDataService.getInstance().getDeviceIfOnlyOne();
        if(d != null) {
            mDeviceContainer.bindDevice(d.deviceId, d.deviceModel, d.macAddress, d.deviceType);
            mDeviceContainer.startConnect();
        }else {
            Bundle b = new Bundle();
            b.putInt("type", 1);
            b.putString("categoryType", "101");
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
    public void onPageSelected(int position) {
        UTHelper.ctrlClicked(getPageName(), "BpressPanel_SlideFamilyInfoTab");
        super.onPageSelected(position);
    }

    @Override
    protected Fragment createFragmentInstance(int position) {
        return MemberHypertensionFragment.newInstance(this);
    }

    @Override
    public String getPageName() {
        return "Page_Selvodor_BpressPanel";
    }
}
