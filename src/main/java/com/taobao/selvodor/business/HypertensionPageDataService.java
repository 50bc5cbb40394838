/*
 * Singleton that fetches blood-pressure page data for category "101" through a
 * MemberHypertensionBusiness it creates on first request, acting as that business's listener.
 * EventBus events about group users, bound or unbound devices and deleted blood-pressure records
 * trigger reloads on the main thread. Successful responses are rebroadcast: non-null member data
 * as a sticky FamilyInfoEvent, base page data as a HypertensionBaseDataChangeEvent plus a
 * DeviceUtil notification. onDestroy ends the cycle by unregistering, destroying the business and
 * clearing the singleton.
 */
package com.taobao.selvodor.business;

import android.text.TextUtils;

import com.taobao.selvodor.business.out.MemberBloodPressureOutData;
import com.taobao.selvodor.business.out.MemberDeviceBasePageOutData;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.event.GroupUserChangeEvent;
import com.taobao.selvodor.event.HypertensionBaseDataChangeEvent;
import com.taobao.selvodor.event.MeasureHistoryChangeEvent;
import com.taobao.selvodor.eventBus.FamilyInfoEvent;
import com.taobao.alijk.util.DeviceUtil;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import de.greenrobot.event.EventBus;

public class HypertensionPageDataService extends BaseMemberDeviceDataService<MemberBloodPressureOutData> {


    /**
     * Created lazily by whichever request method runs first and shared by both; onDestroy destroys
     * it and nulls it, so a later request builds a new one.
     */
    private MemberHypertensionBusiness mBusiness;
    private static HypertensionPageDataService mInstance = null;

    /**
     * Registering here means the onEventMainThread handlers receive events as soon as getInstance
     * first builds the service.
     */
    private HypertensionPageDataService() {
        EventBus.getDefault().register(this);
    }


    /**
     * The lock is taken only while no instance exists. After onDestroy clears mInstance, the next
     * call builds and registers a new service.
     */
    public static HypertensionPageDataService getInstance() {
        if (mInstance == null) {
            synchronized (HypertensionPageDataService.class) {
                if (mInstance == null) {
                    mInstance = new HypertensionPageDataService();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected void requestBasPageData() {
        if (mBusiness == null) {
            mBusiness = new MemberHypertensionBusiness();
            mBusiness.setRemoteBusinessRequestListener(this);
        }
        mBusiness.getBasPage("101");
    }

    @Override
    protected void requestPageData(String memberId) {
        if (mBusiness == null) {
            mBusiness = new MemberHypertensionBusiness();
            mBusiness.setRemoteBusinessRequestListener(this);
        }
        mBusiness.getMemberHypertensionData(memberId);
    }


    /**
     * Only group-user events for category "101" with status 3 trigger a base page reload; null and
     * every other combination are ignored.
     */
    public void onEventMainThread(GroupUserChangeEvent changeEvent) {
        if (changeEvent != null &&
                "101".equals(changeEvent.categoryType) &&
                3 == changeEvent.status
        ) {
            requestBasPageData();
        }
    }

    /**
     * Reloads base page data only for category "101" device events with status
     * STATUS_UNBIND_DEVICE_SUCCESS or STATUS_BIND_DEVICE_SUCCESS.
     */
    public void onEventMainThread(DeviceChangeEvent deviceChangeEvent) {
        if (deviceChangeEvent != null &&
                "101".equals(deviceChangeEvent.categoryType) &&
                (DeviceChangeEvent.STATUS_UNBIND_DEVICE_SUCCESS == deviceChangeEvent.status ||
                        DeviceChangeEvent.STATUS_BIND_DEVICE_SUCCESS == deviceChangeEvent.status)
        ) {
            requestBasPageData();
        }
    }

    /**
     * 删除血压记录的时候也要同时更新测量列表次数啊
     * @param measureHistoryChangeEvent
     */
    public void onEventMainThread(MeasureHistoryChangeEvent measureHistoryChangeEvent) {
        if (measureHistoryChangeEvent != null && measureHistoryChangeEvent.isBloodPressure() &&
                measureHistoryChangeEvent.isDeleate() && !TextUtils.isEmpty(measureHistoryChangeEvent.memberId)) {
            // Both the base page and this member's page data are reloaded; memberId must be
            // non-empty because it is passed to getPageData.
            requestBasPageData();
            getPageData(measureHistoryChangeEvent.memberId, false, true);
        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int requestType, Object outData) {
        super.onSuccess(remoteBusiness, requestContext, requestType, outData);
        // TYPE_GET_MANAGE responses carry the member id as request context (see
        // MemberHypertensionBusiness), so the cast yields that id. The sticky post stays available
        // to subscribers that register later.
        if (requestType == BaseMemberDevicePageBusiness.TYPE_GET_MANAGE && outData != null) {
            EventBus.getDefault().postSticky(new FamilyInfoEvent((String) requestContext, 7));
        } else if (requestType == BaseMemberDevicePageBusiness.TYPE_GET_BASE_PAGE) {
            // base page data loaded: notify listeners of the changed base data
            EventBus.getDefault().post(new HypertensionBaseDataChangeEvent());
            DeviceUtil.notifyBaseDataChange((MemberDeviceBasePageOutData)outData);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mBusiness != null) {
            mBusiness.destroy();
            mBusiness = null;
        }
        // Clearing the singleton after unregistering keeps getInstance from returning a service
        // that no longer receives events.
        mInstance = null;
    }
}
