/*
 * Drives the health home list. It names the row providers the list may use, builds the model with
 * itself as the data listener, and routes row taps by item type. Device and card rows need a
 * logged-in user; otherwise the login util held by the view is asked to log in again. Device taps
 * open an unbind page for result, the add-device row opens the category page, and card taps open
 * the card link and post a card-change event on the default EventBus. Successful device taps,
 * add-device taps and every card tap are logged as click events under one page name.
 */
package com.taobao.alijk.mvp.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.taobao.alijk.activity.DeviceCategoryActivity;
import com.taobao.alijk.adapter.provider.DividerProvider;
import com.taobao.alijk.adapter.provider.HealthTabAddDeviceProvider;
import com.taobao.alijk.adapter.provider.HealthTabCardProvider;
import com.taobao.alijk.adapter.provider.HealthTabDeviceProvider;
import com.taobao.alijk.adapter.provider.HealthTabNoDeviceProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.selvodor.business.out.DeviceBasicInfo;
import com.taobao.alijk.business.out.HealthTabAddDeviceData;
import com.taobao.alijk.business.out.HealthTabCardData;
import com.taobao.alijk.business.out.HealthTabDeviceData;
import com.taobao.selvodor.event.HealthCardChangeEvent;
import com.taobao.alijk.model.UserInfo;
import com.taobao.alijk.mvp.contract.HealthManageFragmentContract;
import com.taobao.alijk.mvp.model.HealthManagerFragmentModel;
import com.taobao.alijk.mvp.view.HealthManagerFragmentView;
import com.taobao.alijk.reslocator.Util;
import com.taobao.alijk.template.provider.CardTitleTemplateProvider;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.mobile.dipei.login.LoginUtil;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class HealthManageFragmentPresenter extends BaseListPresenter<HealthManageFragmentContract.IHealthManageFragmentView, HealthManageFragmentContract.IHealthManageFragmentModel> implements HealthManageFragmentContract.IHealthManageFragmentPresenter, HealthManageFragmentContract.IHealthManageFragmentDataListener, HealthManageFragmentContract.IHealthManageFragmentSessionListener {
    /**
     * Click-tracking names: one page name and the control names passed to each ctrlClicked call
     * below.
     */
    private static final String UT_BTN_CARD = "Health_Service_Card";
    private static final String UT_PAGENAME = "Page_Selvodor_Health";
    private static final String UT_BTN_ADD_EQUIP = "Health_AddEquip_Click";
    private static final String UT_BTN_EQUIP = "Health_Equipment_Click";


    public HealthManageFragmentPresenter(HealthManageFragmentContract.IHealthManageFragmentView healthManageFragmentView, Bundle bundle) {
        super(healthManageFragmentView, bundle);
    }

    @Override
    protected List<Class<? extends IViewProvider>> getProviderArray() {
        // Six row providers: add-device, device, card title, divider, card and no-device rows.
        ArrayList list = new ArrayList();
        list.add(HealthTabAddDeviceProvider.class);
        list.add(HealthTabDeviceProvider.class);
        list.add(CardTitleTemplateProvider.class);
        list.add(DividerProvider.class);
        list.add(HealthTabCardProvider.class);
        list.add(HealthTabNoDeviceProvider.class);
        return list;
    }

    @Override
    protected HealthManageFragmentContract.IHealthManageFragmentModel produceModel() {
        // The presenter itself is the data listener; no session listener is passed, and the
        // fragment arguments go to the model.
        return new HealthManagerFragmentModel(this, null, getArguments());
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up the tapped row in the adapter by position; a null item or any other type does
        // nothing.
        IItemBean itemBean = (IItemBean) getDefaultAdapater().getItem(position);
        if (null != itemBean) {
            if (itemBean instanceof HealthTabDeviceData) {
                if (isLogin()) {
                    HealthTabDeviceData data = (HealthTabDeviceData) itemBean;
                    Bundle b = new Bundle();
                    DeviceBasicInfo info = new DeviceBasicInfo();
                    // Copies the device fields into a DeviceBasicInfo marked with providerType 1,
                    // handed to the next page as the parcelable "device_info".
                    info.providerType = 1;
                    info.deviceName = data.deviceName;
                    info.deviceLogo = data.deviceLogo;
                    info.deviceId = data.deviceId;
                    info.deviceType = data.deviceType;
                    info.categoryType = data.categoryType;
                    info.deviceModel = data.deviceModel;
                    b.putParcelable("device_info", info);
                    // 健康管理,设备列表——跳转下一页
                    ActivityJumpUtil.getInstance().switchPanelForResult(((HealthManageFragmentContract.IHealthManageFragmentView) getView()).getContext(), "com.taobao.selvodor.activity.DeviceBelongUnbindActivity", b, 1);
                    // Logged only after the jump and only when logged in; a device tap while
                    // logged out just asks for login.
                    UTHelper.ctrlClicked(UT_PAGENAME, UT_BTN_EQUIP, getUTStringEquipClick(data));
                } else {
                    relogin();
                }
            } else if (itemBean instanceof HealthTabAddDeviceData) {
                // 健康管理，添加设备
                UTHelper.ctrlClicked(UT_PAGENAME, UT_BTN_ADD_EQUIP);
                // Unlike the device and card rows, adding a device needs no login check.
                ActivityJumpUtil.getInstance().switchPanel(((HealthManageFragmentContract.IHealthManageFragmentView) getView()).getContext(), DeviceCategoryActivity.class);
            } else if (itemBean instanceof HealthTabCardData) {
                HealthTabCardData data = (HealthTabCardData) itemBean;
                if (isLogin()) {
                    // Opens the card link first, then posts the change event for any subscribers.
                    Util.openSelvodor(view.getContext(), data.linkUrl, false);
                    EventBus.getDefault().post(new HealthCardChangeEvent());
                } else {
                    relogin();
                }
                // The card click is logged whether or not the user is logged in.
                UTHelper.ctrlClicked(UT_PAGENAME, UT_BTN_CARD, getUTStringCardClick(data));
            }
        }
    }

    private boolean isLogin(){
        // Reads the shared UserInfo singleton on each tap, so a login finished elsewhere counts on
        // the next tap.
        return UserInfo.getInstance().isLogin();
    }

    private void relogin(){
        // Casts the view to the concrete fragment view to reach its login util; if that field is
        // null the tap does nothing.
        LoginUtil mLoginUtil = ((HealthManagerFragmentView)getView()).mLoginUtil;
        if(mLoginUtil!=null){
            mLoginUtil.reLogin();
        }
    }

    private String getUTStringCardClick(HealthTabCardData data) {
        StringBuilder stringBuilder = new StringBuilder();
        // Example: linkUrl "a" and title text "b" give "url=a,cardName=b"; titleV2 must be
        // non-null here.
        stringBuilder.append("url=").append(data.linkUrl).append(",");
        stringBuilder.append("cardName=").append(data.titleV2.text);
        return stringBuilder.toString();
    }

    private String getUTStringEquipClick(HealthTabDeviceData data) {
        StringBuilder stringBuilder = new StringBuilder();
        // Example: deviceId 7 and deviceName "Scale" give "deviceId=7,deviceName=Scale"; a null
        // name prints as "null".
        stringBuilder.append("deviceId=").append(data.deviceId).append(",");
        stringBuilder.append("deviceName=").append(data.deviceName);
        return stringBuilder.toString();
    }
}
