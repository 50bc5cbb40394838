/*
 * Caches per-member page data of type T and routes network replies to page listeners. On a cache
 * miss, getPageData calls the subclass's requestPageData, and the reply arrives later through
 * onSuccess or onError, which dispatch on the request-type codes from
 * BaseMemberDevicePageBusiness. A member reply goes to the listener keyed by the request context
 * and is then cached under the same key. A base page reply is kept as shared base data for the
 * device accessors. Both maps are created lazily and dropped by onDestroy.
 */
package com.taobao.selvodor.business;

import android.text.TextUtils;

import com.taobao.selvodor.business.out.MemberDeviceBasePageOutData;
import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

public class BaseMemberDeviceDataService<T> implements IRemoteBusinessRequestListener {

    /**
     * Replaced on each base page success, even by a null reply, and read by the accessors below.
     */
    private MemberDeviceBasePageOutData mBaseData;
    private Map<String, T> mMemberPageDataCache;
    private Map<String, IRequesterListener> mListeners;
    /**
     * Taken from the runtime class, so subclasses log under their own name, e.g.
     * BodyWeightPageDataService.
     */
    protected final String TAG = this.getClass().getSimpleName();


    public interface IRequesterListener<T> {
        void onRequestStart(boolean fetchDevice);
        void onSuccess(T data);
        void onError(MtopResponse response);
        void requestData(boolean useCache, boolean fetchDevice);
    }


    /**
     * Returns cached data at once on a hit; otherwise it returns null and the data arrives later
     * via the listener. With useCache false, the member's entry is evicted first, so a request
     * that fails leaves no stale copy. The listener is looked up by memberId, so pages must
     * register with addListener under that same id.
     */
    public T getPageData(String memberId, boolean useCache, boolean fetchDevice) {
        if (useCache) {
            T data = readMemberDataFromCache(memberId);
            TaoLog.Logd(TAG, "load data from cache:" + memberId);
            if (data != null) {
                return data;
            }
        } else {
            this.removeMemberCache(memberId);
        }
        IRequesterListener listener = getListener(memberId);
        if (null != listener) {
            listener.onRequestStart(fetchDevice);
        }
        TaoLog.Logd(TAG, "load data from network:" + memberId);
        requestPageData(memberId);
        return null;
    }

    /**
     * 从服务端拉取页面数据，子类具体实现
     */
    protected void requestPageData(String userId) {

    }

    /**
     * 获取基础数据
     */
    public void getBasPageData() {
        requestBasPageData();
    }

    protected void requestBasPageData() {

    }

    public T readMemberDataFromCache(String userId) {
        return mMemberPageDataCache != null? mMemberPageDataCache.get(userId) : null;
    }

    protected void saveMemberDataToCache(String userId, T data) {
        if (mMemberPageDataCache == null) {
            mMemberPageDataCache = new HashMap<String, T>();
        }
        mMemberPageDataCache.put(userId, data);
        TaoLog.Logd(TAG, "save to cache:" + userId);
    }

    public void removeMemberCache(String userId) {
        TaoLog.Logd(TAG, "remove cache:" + userId);
        if (mMemberPageDataCache != null) {
            mMemberPageDataCache.remove(userId);
        }
    }

    public void clearMemberCache() {
        TaoLog.Logd(TAG, "clear cache");
        if (mMemberPageDataCache != null) {
            mMemberPageDataCache.clear();
        }
    }

    protected void saveBaseData(MemberDeviceBasePageOutData data) {
        mBaseData = data;
    }

    public MemberDeviceBasePageOutData getFetchedBaseData() {
        return mBaseData;
    }

    /**
     * Only a non-null String context can match a listener. Any other context yields null, so that
     * reply reaches no listener and is not cached.
     */
    protected IRequesterListener getListener(Object requestContext) {
        IRequesterListener listener = null;
        if (requestContext != null && String.class.isInstance(requestContext)
                && mListeners != null) {
            listener = mListeners.get((String) requestContext);
        }
        return listener;
    }

    /**
     * A null or empty pageId is ignored, and a second listener for the same id replaces the first.
     */
    public void addListener(String pageId, IRequesterListener listener) {
        if (!TextUtils.isEmpty(pageId)) {
            if (mListeners == null) {
                mListeners = new HashMap<String, IRequesterListener>();
            }
            mListeners.put(pageId, listener);
            TaoLog.Logd(TAG, "addListener:" + mListeners.size());
        }
    }

    public void removeListener(String pageId) {
        if (!TextUtils.isEmpty(pageId) && mListeners != null) {
            mListeners.remove(pageId);
            TaoLog.Logd(TAG, "removeListener:" + mListeners.size());
        }
    }

    public boolean hasBoundDevice() {
        return mBaseData != null && mBaseData.bindDeviceFlag == 1;
    }

    public int getBluetoothDeviceCount() {
        return mBaseData != null && mBaseData.blueToothDeviceList != null
                ? mBaseData.blueToothDeviceList.size() : 0;
    }

    /**
     * Returns the device only when the list has exactly one entry; with an empty list or two or
     * more entries it returns null.
     */
    public SmartDeviceInfo getDeviceIfOnlyOne() {
        return (mBaseData != null && mBaseData.blueToothDeviceList != null
                && mBaseData.blueToothDeviceList.size() == 1) ? mBaseData.blueToothDeviceList.get(0)
                : null;
    }

    /**
     * True only when the flag is exactly 1 and deviceIds is non-empty, so a flag of 1 with empty
     * ids still gives false.
     */
    public boolean needSetBelongUser() {
        return mBaseData != null && mBaseData.needSetBelongUser == 1
                && !TextUtils.isEmpty(mBaseData.deviceIds);
    }

    public String getNeedSetBelongUserDeviceIds() {
        return mBaseData != null ? mBaseData.deviceIds : null;
    }

    public int getBelongDataNum() {
        return mBaseData != null ? mBaseData.belongDataNum : 0;
    }

    /**
     * The object stays usable afterwards, because addListener and saveMemberDataToCache recreate
     * the maps lazily.
     */
    public void onDestroy() {
        if (mListeners != null) {
            mListeners.clear();
            mListeners = null;
        }
        if (mMemberPageDataCache != null) {
            mMemberPageDataCache.clear();
            mMemberPageDataCache = null;
        }
        mBaseData = null;
    }


    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int itemId, Object outputObj) {
        // The listener is told first and the reply is cached afterwards, and only if a listener
        // exists. A member reply with no registered listener is therefore never cached.
        if (itemId == BaseMemberDevicePageBusiness.TYPE_GET_MANAGE) {

            IRequesterListener listener = this.getListener(requestContext);
            if (listener != null) {
                listener.onSuccess(outputObj);
                if (outputObj != null && requestContext != null) {
                    saveMemberDataToCache((String) requestContext, (T) outputObj);
                }
            }
        } else if (itemId == BaseMemberDevicePageBusiness.TYPE_GET_BASE_PAGE) {
            saveBaseData((MemberDeviceBasePageOutData) outputObj);
        }
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object requestContext, int errorType, MtopResponse mtopResponse) {
        // The errorType argument is matched against the same request-type codes as in onSuccess.
        // Member errors go only to the listener. Base page errors show the server message as a
        // toast and are logged, and the previous base data stays in place.
        if (errorType == BaseMemberDevicePageBusiness.TYPE_GET_MANAGE) {
            IRequesterListener listener = this.getListener(requestContext);
            if (listener != null) {
                listener.onError(mtopResponse);
            }
        } else if (errorType == BaseMemberDevicePageBusiness.TYPE_GET_BASE_PAGE) {
            MessageUtils.showToast(mtopResponse.getRetMsg());
            TaoLog.Loge(TAG, "getBasPage error:" + mtopResponse.getRetCode() + " " + mtopResponse.getRetMsg());
        }
    }
}
