/*
 * Runs the body-weight tab of the member panel, with all data coming from the
 * BodyWeightPageDataService singleton. showBaseData wires the archive header, opens the
 * device-owner selection screen when a device still needs a member, and toggles the device bar and
 * archive pop from the service's counts. Event-bus handlers redraw on base-data changes and re-arm
 * the owner dialog after a successful bind in category "103". notifyCurrentFragments reloads the
 * child page of each current device user, or stops uploading and clears their cache when no such
 * page is loaded.
 */
package com.taobao.alijk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.taobao.selvodor.business.BaseMemberDeviceDataService;
import com.taobao.selvodor.business.BodyWeightPageDataService;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.selvodor.event.BodyWeightBaseDataChangeEvent;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.event.PageChangedEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.help.PanelUiManager;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.view.RedDotMenu;
import com.taobao.diandian.util.TaoLog;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import java.util.ArrayList;
import java.util.List;

public class BodyWeightTabFragment extends BaseMemberTabFragment{
    private RedDotMenu mMenu;

    /**
     * Set when the owner-selection screen is opened and cleared only by a bind-success
     * DeviceChangeEvent for category "103", so the automatic check opens it at most once per bind.
     */
    private boolean mIsMemberSelectDialogDisplayed = false;

    @Override
    public BaseMemberDeviceDataService getService() {
        return BodyWeightPageDataService.getInstance();
    }

    @Override
    protected void requestBaseData() {
        BodyWeightPageDataService.getInstance().getBasPageData();
    }

    @Override
    protected void showBaseData() {
        // Writes the shared static category so other PanelUiManager users see this tab as the
        // weight category.
        PanelUiManager.mCategoryType = "103";
        mHotAnswerType = 40;
        mHeadArchiveView.setArchiveOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the archive bypasses the displayed flag: while any device lacks an
                // owner it always reopens the selection screen instead of the archive list.
                if(BodyWeightPageDataService.getInstance().needSetBelongUser()){
                    showDeviceMemberSelectDialog();
                }else{
                    Bundle b = new Bundle();
                    b.putInt("dataType",2);
                    PanelUiManager.getInstance().notifyPageChanged(new PageChangedEvent(2, -1));
                    ActivityJumpUtil.getInstance().switchPanelForResultFromFragment(BodyWeightTabFragment.this, "com.taobao.alijk.activity.ArchiveDataListActivity", b, BaseMemberTabFragment.ACTIVITY_REQUEST_CODE_DATA_ARCHIVE);
                }
            }
        });
        checkAndShowDeviceMemberSelectDialog();
        if(BodyWeightPageDataService.getInstance().getBluetoothDeviceCount() > 0){
            mDeviceContainer.showDeviceBar();
        }else{
            mDeviceContainer.hidDeviceBar();
        }

        // The archive pop appears only when there is belonging data and a bound device; either
        // count at zero hides it.
        if(BodyWeightPageDataService.getInstance().getBelongDataNum() > 0 && BodyWeightPageDataService.getInstance().hasBoundDevice()){
            mHeadArchiveView.showArchivePop(true);
        }else{
            mHeadArchiveView.showArchivePop(false);
        }
    }

    private void showDeviceMemberSelectDialog(){
        // With no members loaded yet nothing opens and the flag stays false, so
        // onRequestFamilySuccess can try again once the family list arrives.
        if (mMembers != null) {
			mIsMemberSelectDialogDisplayed = true;
			Bundle b = new Bundle();
			b.putString("noAnimation", "true");
			// The members are copied into an ArrayList because putParcelableArrayList accepts only
			// that type.
			ArrayList<FamilyInfoOutData> array = new ArrayList<FamilyInfoOutData>();
			array.addAll(mMembers);
            b.putString("categoryType", "103");
			b.putParcelableArrayList("bundle_members", array);
            b.putString("device_list", BodyWeightPageDataService.getInstance().getNeedSetBelongUserDeviceIds());
			ActivityJumpUtil.getInstance().switchPanelForResultFromFragment(
					this, "com.taobao.alijk.activity.FDChangeUsersActivity", b, BaseMemberTabFragment.ACTIVITY_REQUEST_CODE_CHANGE_DEVICE_USER);

		}
    }

    private void checkAndShowDeviceMemberSelectDialog(){
        TaoLog.Logd(TAG, "showMemberSelectDialog:" + (mMembers == null) + " || " + mIsMemberSelectDialogDisplayed + " || " + !(BodyWeightPageDataService.getInstance().needSetBelongUser()));
        // Runs from showBaseData and after the family request succeeds, so it opens the screen
        // once whichever step finishes last.
        if(!mIsMemberSelectDialogDisplayed && BodyWeightPageDataService.getInstance().needSetBelongUser()){
            showDeviceMemberSelectDialog();
        }
    }

    @Override
    protected void onRequestFamilySuccess() {
        checkAndShowDeviceMemberSelectDialog();
    }

    public void onEventMainThread(BodyWeightBaseDataChangeEvent event){
        // showBaseData touches the header and device views, so events that arrive before the
        // content view exists are ignored.
        if(mContentView != null){
            showBaseData();
        }
    }

    public void onEventMainThread(DeviceChangeEvent event){
        if(event != null && "103".equals(event.categoryType) && DeviceChangeEvent.STATUS_BIND_DEVICE_SUCCESS == event.status){
            mIsMemberSelectDialogDisplayed = false;
        }
    }

    @Override
    public void notifyCurrentFragments() {
        TaoLog.Logd(TAG, "notifyCurrentFragments");
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        boolean userFragmentIsLoaded = false;
        // getFragments can return null when no child fragments were added; both null and empty end
        // here with nothing refreshed.
        if(fragments == null || fragments.size() == 0){
            return;
        }else{
            List<String> curMemberIds = PanelUiManager.mCurDeviceUserIds;
            for(Fragment fragment : fragments){
                if(fragment != null && MemberBodyWeightFragment.class.isInstance(fragment)){
                    MemberBodyWeightFragment bodyWeightFragment = (MemberBodyWeightFragment)fragment;
                    // A child page reloads only if its member's user id is among the current
                    // device users; pages without a member are skipped.
                    if(bodyWeightFragment.mMember != null && curMemberIds != null && curMemberIds.contains(bodyWeightFragment.mMember.memberUserId)){
                        ((BaseMemberDeviceDataService.IRequesterListener) fragment).requestData(false, false);
                        userFragmentIsLoaded = true;
                    }
                }
            }
            // When no matching page was found, uploading stops and each current user's cached data
            // is dropped, so their page loads fresh data when shown.
            if(!userFragmentIsLoaded){
                BaseMemberTabFragment.stopUploading(null);
                if(curMemberIds != null){
                    for(String id : curMemberIds){
                        BodyWeightPageDataService.getInstance().removeMemberCache(id);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The singleton service is shut down before the fragment's own teardown.
        BodyWeightPageDataService.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDeviceViewClick(View view) {
        UTHelper.ctrlClicked(getPageName(), "WeightPanel_ConnectDevice_Button");
        // A single device is bound and connected at once; otherwise the device list opens with the
        // current device id, if any, preselected.
        SmartDeviceInfo device = BodyWeightPageDataService.getInstance().getDeviceIfOnlyOne();
        if(device != null){
            mDeviceContainer.bindDevice(device.deviceId, device.deviceModel, device.macAddress, device.deviceType);
            mDeviceContainer.startConnect();
        }else{
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putString("categoryType", "103");
            bundle.putString("categoryName", getString(R.string.selvodor_page_device_select));
            bundle.putInt("linkType", 1);
            SmartDeviceInfo currentDevice = mDeviceContainer.getCurrentDevice();
            if(currentDevice != null){
                bundle.putString("deviceId", currentDevice.deviceId);
            }
            ActivityJumpUtil.getInstance().switchPanelForResultFromFragment(this, "com.taobao.alijk.activity.DeviceManagerListActivity", bundle, BaseMemberTabFragment.ACTIVITY_REQUEST_CODE_SELECT_DEVICE);
        }
    }

    @Override
    protected Fragment createFragmentInstance(int position) {
        // The position is ignored: every pager page is a MemberBodyWeightFragment tied to this
        // tab.
        return MemberBodyWeightFragment.newInstance(this);
    }

    @Override
    public void onPageSelected(int position) {
        UTHelper.ctrlClicked(getPageName(), "WeightPanel_SlideFamilyInfoTab");
        super.onPageSelected(position);
    }

    @Override
    public String getPageName() {
        return "Page_Selvodor_WeightPanel";

    }

}
