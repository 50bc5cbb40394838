/*
 * Body weight version of the member page service, kept as one lazily created instance. It creates
 * its request object on first use with itself as listener, so replies enter the inherited
 * onSuccess and onError. It listens on the default EventBus and refreshes when devices change or
 * weight records are deleted. After handling a reply, it posts events so other screens can react.
 */
package com.taobao.selvodor.business;

import android.text.TextUtils;

import com.taobao.selvodor.business.out.MemberBodyWeightOutData;
import com.taobao.selvodor.business.out.MemberDeviceBasePageOutData;
import com.taobao.selvodor.event.BodyWeightBaseDataChangeEvent;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.event.MeasureHistoryChangeEvent;
import com.taobao.selvodor.eventBus.FamilyInfoEvent;
import com.taobao.alijk.util.DeviceUtil;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import de.greenrobot.event.EventBus;

public class BodyWeightPageDataService extends BaseMemberDeviceDataService<MemberBodyWeightOutData> {

    private MemberBodyWeightBusiness mBusiness;
    /**
     * Cleared in onDestroy, so the next getInstance builds a new instance that registers with
     * EventBus again.
     */
    private static BodyWeightPageDataService mInstance;

    public static BodyWeightPageDataService getInstance() {
        if (mInstance == null) {
            synchronized (BodyWeightPageDataService.class) {
                if (mInstance == null) {
                    mInstance = new BodyWeightPageDataService();
                }
            }
        }
        return mInstance;
    }

    private BodyWeightPageDataService() {
        EventBus.getDefault().register(this);
    }


    @Override
    protected void requestBasPageData() {
        if (mBusiness == null) {
            mBusiness = new MemberBodyWeightBusiness();
            mBusiness.setRemoteBusinessRequestListener(this);
        }
        mBusiness.getBasPage("103");
    }

    @Override
    protected void requestPageData(String memberId) {
        if (mBusiness == null) {
            mBusiness = new MemberBodyWeightBusiness();
            mBusiness.setRemoteBusinessRequestListener(this);
        }
        mBusiness.getMemberBodyWeightData(memberId);
    }

    public void onEventMainThread(DeviceChangeEvent event) {
        // body weight category; device status changes that require refreshing base page data
        if (event != null && "103".equals(event.categoryType)
                && (event.status == DeviceChangeEvent.STATUS_UNBIND_DEVICE_SUCCESS
                || event.status == DeviceChangeEvent.STATUS_BIND_DEVICE_SUCCESS || event.status == 2)) {
            requestBasPageData();
        }
    }

    /**
     * After a weight record is deleted, both the base page and that member's page are reloaded.
     * Passing useCache false evicts the cached member page first, so stale data is not served.
     */
    public void onEventMainThread(MeasureHistoryChangeEvent event) {
        if (event != null && event.isWeight()
                && event.isDeleate() && !TextUtils.isEmpty(event.memberId)) {
            requestBasPageData();
            getPageData(event.memberId, false, true);
        }
    }


    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int itemId, Object outputObj) {
        // super runs first, so the member cache and base data are already updated when the events
        // below are posted.
        super.onSuccess(remoteBusiness, requestContext, itemId, outputObj);
        if (itemId == BaseMemberDevicePageBusiness.TYPE_GET_MANAGE && outputObj != null) {
            // Posted sticky, so subscribers that register later still get the latest one. Only
            // non-null member replies post it.
            EventBus.getDefault().postSticky(new FamilyInfoEvent((String)requestContext, 8));
        } else if (itemId == BaseMemberDevicePageBusiness.TYPE_GET_BASE_PAGE) {
            EventBus.getDefault().post(new BodyWeightBaseDataChangeEvent());
            DeviceUtil.notifyBaseDataChange((MemberDeviceBasePageOutData) outputObj);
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
        mInstance = null;
    }


}
