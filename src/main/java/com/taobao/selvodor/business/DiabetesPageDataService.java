/*
 * Keeps the diabetes page's member data and the device base page current by listening on the
 * default EventBus and re-requesting through a single lazily created MemberDiabetesBusiness.
 * Family, doctor-signing, blood-sugar-import and measure-history events call getPageData for that
 * member. Member and device changes in categories "101" and "100" call requestBasPageData, and
 * measure-history events call both. Replies reach onSuccess, which after the base class's handling
 * posts follow-up events. The singleton stays registered from construction until onDestroy, which
 * unregisters it, destroys the business object and clears the instance.
 */
package com.taobao.selvodor.business;

import android.text.TextUtils;

import com.taobao.selvodor.business.out.MemberDeviceBasePageOutData;
import com.taobao.selvodor.business.out.MemberDiabetesPageOutData;
import com.taobao.selvodor.event.BaseDataChangeEvent;
import com.taobao.selvodor.event.BloodSugarDataImportEvent;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.selvodor.event.GroupUserChangeEvent;
import com.taobao.selvodor.event.MeasureHistoryChangeEvent;
import com.taobao.selvodor.event.MemberDiabetesBaseDataChangeEvent;
import com.taobao.selvodor.event.SignedDoctorEvent;
import com.taobao.selvodor.eventBus.FamilyInfoEvent;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import de.greenrobot.event.EventBus;

public class DiabetesPageDataService extends BaseMemberDeviceDataService<MemberDiabetesPageOutData> {

    private static DiabetesPageDataService mInstance = null;


    /**
     * Created on first use by requestPageData or requestBasPageData with this service as listener;
     * both share it, so every reply reaches onSuccess.
     */
    private MemberDiabetesBusiness mBusiness;

    /**
     * Double-checked locking. The outer test skips the lock once the instance exists; the inner
     * test stops two threads that both saw null from each creating an instance and registering it
     * on the bus.
     */
    public static DiabetesPageDataService getInstance() {
        if (mInstance == null) {
            synchronized (DiabetesPageDataService.class) {
                if (mInstance == null)
                    mInstance = new DiabetesPageDataService();
            }
        }
        return mInstance;
    }

    private DiabetesPageDataService() {
        super();
        // Registering here makes every handler below live as soon as the instance exists.
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(FamilyInfoEvent familyInfoEvent) {
        // Only event type 0 triggers a reload. The sticky FamilyInfoEvent this class posts uses
        // type 2, so it does not loop back into this handler.
        if (familyInfoEvent != null && !TextUtils.isEmpty(familyInfoEvent.getMemberId()) && familyInfoEvent.mEventType == 0) {
            getPageData(familyInfoEvent.getMemberId(), false, true);
        }
    }

    //签约医生成功
    public void onEventMainThread(SignedDoctorEvent signedDoctorEvent) {
        if (signedDoctorEvent != null && !TextUtils.isEmpty(signedDoctorEvent.memberId)) {
            getPageData(signedDoctorEvent.memberId, false, true);
        }
    }

    //血糖导入
    public void onEventMainThread(BloodSugarDataImportEvent bloodSugarDataImportEvent) {
        if (bloodSugarDataImportEvent != null && !TextUtils.isEmpty(bloodSugarDataImportEvent.memberId)) {
            getPageData(bloodSugarDataImportEvent.memberId, false, true);
        }
    }

    //成员变更
    public void onEventMainThread(GroupUserChangeEvent groupUserChangeEvent) {
        if (groupUserChangeEvent != null && "101".equals(groupUserChangeEvent.categoryType)) {
            // Only status 3 in category "101" refreshes the base page. No member page is
            // requested, because this event's member id is never read.
            if (3 == groupUserChangeEvent.status) {
                requestBasPageData();
            }
        }
    }

    //设备变更
    public void onEventMainThread(DeviceChangeEvent deviceChangeEvent) {
        if (deviceChangeEvent != null && "100".equals(deviceChangeEvent.categoryType)) {
            // Unbind success, bind success and a literal status 2 each refresh the base page.
            if (DeviceChangeEvent.STATUS_UNBIND_DEVICE_SUCCESS == deviceChangeEvent.status
                    || DeviceChangeEvent.STATUS_BIND_DEVICE_SUCCESS == deviceChangeEvent.status
                    || 2 == deviceChangeEvent.status) {
                requestBasPageData();
            }
        }
    }

    //更新血糖数据
    public void onEventMainThread(MeasureHistoryChangeEvent measureHistoryChangeEvent) {
        if (measureHistoryChangeEvent != null && measureHistoryChangeEvent.isDiabetes() && !TextUtils.isEmpty(measureHistoryChangeEvent.memberId)) {
            // Both the shared base page and this member's own page are requested.
            requestBasPageData();
            getPageData(measureHistoryChangeEvent.memberId, false, true);
        }
    }

    @Override
    protected void requestPageData(String memberId) {
        if (mBusiness == null) {
            mBusiness = new MemberDiabetesBusiness();
            mBusiness.setRemoteBusinessRequestListener(DiabetesPageDataService.this);
        }
        mBusiness.getMemberDiabetesData(memberId);
    }

    @Override
    public void requestBasPageData() {
        if (mBusiness == null) {
            mBusiness = new MemberDiabetesBusiness();
            mBusiness.setRemoteBusinessRequestListener(DiabetesPageDataService.this);
        }
        // The base page is always requested for category "100", the same category the
        // device-change handler filters on.
        mBusiness.getBasPage("100");
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int reqCode, Object outData) {
        // The base class handles the result first; the branches below only add event posts.
        super.onSuccess(remoteBusiness, requestContext, reqCode, outData);
        if (reqCode == BaseMemberDevicePageBusiness.TYPE_GET_MANAGE) {
            if (outData != null) {
                // requestContext is cast to String and used as the member id of a sticky event, so
                // subscribers that register later still receive the latest one.
                EventBus.getDefault().postSticky(new FamilyInfoEvent((String) requestContext, 2));
            }
        } else if (reqCode == BaseMemberDevicePageBusiness.TYPE_GET_BASE_PAGE) {
            if (outData != null) {
                MemberDeviceBasePageOutData outData1 = (MemberDeviceBasePageOutData)outData;
                // Posted whenever outData is non-null, before the device lists go out in
                // BaseDataChangeEvent.
                EventBus.getDefault().post(new MemberDiabetesBaseDataChangeEvent());
                if (outData1 != null){
                    EventBus.getDefault().post(new BaseDataChangeEvent(outData1.blueToothDeviceList,outData1.otherDeviceList));
                }

            }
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
        // Clearing the instance last means a later getInstance builds a new, registered service
        // instead of returning this destroyed one.
        mInstance = null;
    }
}
