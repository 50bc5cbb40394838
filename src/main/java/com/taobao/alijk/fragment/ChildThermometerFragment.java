/*
 * Runs the child-thermometer panel for one bound device. updateBaseData builds the view (one
 * default child head when a device id exists, a bind prompt otherwise), hides the content until
 * the embedded web page reports WEBVIEW_READY, asks ChildrenNameBusiness for measure data and
 * hands the activity and arguments to ThermometerAlarmManager. Replies reach onSuccess and
 * onError, which update the header name, temperature range and history link, and dismiss loading
 * only once the page is ready. Tapping the head opens NameModifyActivity, whose result renames the
 * header and posts a DeviceChangeEvent. onDestroy detaches the listener, destroys the business
 * object and releases the alarm manager.
 */
package com.taobao.alijk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.activity.NameModifyActivity;
import com.taobao.selvodor.business.ChildrenNameBusiness;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.business.out.MemberDeviceBasePageOutData;
import com.taobao.selvodor.business.out.ThermometerMeasureOutData;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.plugin.DeviceEvent;
import com.taobao.alijk.reslocator.Util;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.util.ThermometerAlarmManager;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

public class ChildThermometerFragment extends BaseThermometerFragment implements IRemoteBusinessRequestListener {

    private static final String TAG = "ChildThermometerFragment";

    private ChildrenNameBusiness mChildrenNameBusiness;

    private String mHistoryUrl;

    private LinearLayout mChildThermometerSettingLayout;
    private LinearLayout mChildVaccineManageLayout;

    private boolean mIsPageReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActionbar();
        // The icon listener is kept in the inherited field, and initBaseData also gives the tab
        // strip its own instance.
        mMemberIconListener = new MemberIconListener();

        mHotAnswerType = 59;
    }

    private void initActionbar(){
        showActionBar("儿童体温管理");
    }

    @Override
    protected void initBaseData() {
        super.initBaseData();
        mHeadArchiveView.setTabStripListener(new MemberIconListener());
    }

    @Override
    public void updateBaseData(MemberDeviceBasePageOutData data) {
        initChildThermometerView();
        // Views stay hidden until onStateChanged sees WEBVIEW_READY and calls hideViews(false).
        hideViews(true);
        requestTheMeasureData();
        setExcptionalViewContainer((ViewGroup) mContentView);
        ThermometerAlarmManager.getInstance().setContext(getActivity());
        ThermometerAlarmManager.getInstance().setChildThermometerFragmentBundle(getArguments());
    }

    private void initChildThermometerView() {
        // A null device id means no device is bound; hasBoundDevice uses the same test.
        if (mDeviceId != null) {
            mLoadingHeaderView.bindDevice(mDeviceId, mModel, mMac, mType);
            mHeadView.setLeftDesc(getResources().getString(R.string.selvodor_thermometer_control_target));
            List<FamilyInfoOutData> members = new ArrayList<FamilyInfoOutData>();
            FamilyInfoOutData child = new FamilyInfoOutData();
            child.photoUrl = "";
            child.relationName = getResources().getString(R.string.selvodor_thermometer_children_default_name);
            members.add(child);
            mHeadArchiveView.addHeadsScrollViewChild(members);
            setBackgroundColor(1);
        } else {
            showNoValue();
            mHeadView.setLeftDesc(getResources().getString(R.string.selvodor_thermometer_children_bind_prompt));
        }
        // The settings and vaccine rows are shown in both branches; only the settings tap checks
        // for a bound device.
        mChildThermometerSettingLayout = (LinearLayout) mContentView.findViewById(R.id.selvodor_ic_child_thermometer_setting);
        mChildThermometerSettingLayout.setVisibility(View.VISIBLE);
        mChildThermometerSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeviceId != null) {
                    ActivityJumpUtil.getInstance().switchPanel(getActivity(), "com.taobao.selvodor.activity.ThermometerSettingActivity");
                } else {
                    MessageUtils.showToast(getActivity(), getString(R.string.selvodor_ic_child_thermometer_setting_unbind));
                }

            }
        });
        mChildVaccineManageLayout = (LinearLayout) mContentView.findViewById(R.id.selvodor_ic_child_vaccine_manage);
        mChildVaccineManageLayout.setVisibility(View.VISIBLE);
        mChildVaccineManageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.openSelvodor(getActivity(), "selvodor://page.selvodor/fdChildList", false);
            }
        });
    }

    private void requestTheMeasureData() {
        // Created once and reused, with this fragment as listener, so a refresh sends a new
        // request on the same object.
        if (mChildrenNameBusiness == null) {
            mChildrenNameBusiness = new ChildrenNameBusiness();
            mChildrenNameBusiness.setRemoteBusinessRequestListener(this);
        }
        // The time bounds are fixed; onSuccess reads only the alias, temperature range and history
        // link from the reply.
        mChildrenNameBusiness.findMeasureData(mDeviceId, "1970-01-01 00:00:00", "1970-01-01 00:01:00");
    }

    public void setMemberHead(String iconUrl, String deviceAlias) {
        setNewHeadInfo(iconUrl, deviceAlias);
    }

    /**
     * The stored name keeps the raw alias, while an empty alias shows the default child name in
     * the header.
     */
    public void setMemberHeadInfo(String deviceAlias, String tempRange) {
        mHeadMemberName = deviceAlias;
        if (TextUtils.isEmpty(deviceAlias)) {
            setNewHeadInfo("", getResources().getString(R.string.selvodor_thermometer_children_default_name));
        } else {
            setNewHeadInfo("", deviceAlias);
        }
        mHeadView.setLeftDesc(tempRange);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is the one MemberIconListener sends.
        if (requestCode == NameModifyActivity.REQUEST_CODE && resultCode == NameModifyActivity.RESULT_CODE) {
            String name = data.getStringExtra("deviceNameBack");
            if (!TextUtils.isEmpty(name)) {
                mHeadMemberName = name;
                setNewHeadInfo("", mHeadMemberName);
            }
            // Posted even when the returned name is empty, so other listeners refresh their device
            // data either way.
            EventBus.getDefault().post(new DeviceChangeEvent(1, mDeviceId, mType, "102"));
        }
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object requestContext,
                        int requestType, MtopResponse mtopResponse) {
        // Runs before the early return so a ready page drops its loading view even when the
        // session error is handled elsewhere.
        waitH5Loading();
        if (handleSidError(remoteBusiness, mtopResponse)) {
            return;
        }
        // Only measure-data failures show a view: a network check picks the network error view,
        // anything else shows the server message.
        if (requestType == ChildrenNameBusiness.TYPE_FIND_MEASURE_DATA) {
            if (ErrorNetCheck(mtopResponse)) {
                showNetErrorView();
            } else {
                showError(mtopResponse.getRetMsg());
            }
        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext,
                          int requestType, Object data) {
        // Exception views are cleared before the null check, so an empty reply still removes a
        // previous error view.
        waitH5Loading();
        hideAllExceptionView();
        if (data == null) {
            return;
        }
        if (requestType == ChildrenNameBusiness.TYPE_FIND_MEASURE_DATA) {
            ThermometerMeasureOutData outData = (ThermometerMeasureOutData) data;
            if (outData == null)
                return;
            setMemberHeadInfo(outData.deviceAlias, outData.tempRange);
            mHistoryUrl = outData.babyHisLinkUrl;
        }
    }

    /**
     * Loading ends on the later of the two arrivals: a reply before the page is ready leaves it
     * showing until onStateChanged dismisses it.
     */
    private void waitH5Loading(){
        if(mIsPageReady){
            dismissLoading();
        }else{
            TaoLog.Logd(TAG, "Web loading is not ready.");
        }
    }

    @Override
    public void onStateChanged(DeviceEvent.DeviceState state) {
        if(state == DeviceEvent.DeviceState.WEBVIEW_READY){
            TaoLog.Logd(TAG, "onPageReady");
            hideViews(false);
            mIsPageReady = true;
            dismissLoading();
        }
        // The base class handles the state after the local ready flag is set.
        super.onStateChanged(state);
    }

    @Override
    protected boolean hasBoundDevice() {
        return mDeviceId != null;
    }

    @Override
    public String getPageName() {
        return "Page_Selvodor_TmprBaby_Panel";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the panel silences any alarm sound the alarm manager is playing.
        ThermometerAlarmManager.getInstance().stopAlarmSound();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mChildrenNameBusiness != null) {
            // The listener is cleared before destroy so no late reply reaches this destroyed
            // fragment.
            mChildrenNameBusiness.setRemoteBusinessRequestListener(null);
            mChildrenNameBusiness.destroy();
            mChildrenNameBusiness = null;
        }
        // Undoes the context and arguments handed over in updateBaseData and resets the alarm
        // temperature flag.
        ThermometerAlarmManager.getInstance().releaseContext();
        ThermometerAlarmManager.getInstance().resetAlarmTemperatureFlag();
    }

    /**
     * mIsPageReady stays true after the first load, so the new reply can dismiss the loading view
     * while the web view reloads.
     */
    protected void onRefreshBtnClick() {
        showLoading(mContentView);
        requestTheMeasureData();
        mLoadingHeaderView.reloadWebview();
    }

    /**
     * Opens NameModifyActivity with the device id and current name; onActivityResult handles the
     * returned name.
     */
    class MemberIconListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putString("deviceId", mDeviceId);
            bundle.putString("deviceName", mHeadMemberName);
            ActivityJumpUtil.getInstance().switchPanelForResult(ChildThermometerFragment.this, NameModifyActivity.class, bundle, NameModifyActivity.REQUEST_CODE);
            UTHelper.ctrlClicked(getPageName(), "TmprBaby_Panel_EditName_Button");
        }
    }

    @Override
    public void onDataClick() {
        // Needs the link from a successful measure reply and a bound device; otherwise the tap
        // does nothing. Example: link L and device D open L?deviceId=D.
        if(!TextUtils.isEmpty(mHistoryUrl) && !TextUtils.isEmpty(mDeviceId)){
            Util.openSelvodor(GlobalConfig.getApplication(), mHistoryUrl + "?" + "deviceId=" + mDeviceId, false);
        }
    }

    class DeviceBtnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mDeviceId != null) {
                Toast.makeText(getActivity(), "管理页面", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getActivity(), "绑定页面", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
