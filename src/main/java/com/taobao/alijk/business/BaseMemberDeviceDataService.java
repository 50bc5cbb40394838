/*
 * Caches page data per member user id, holds one result listener per id, and keeps a single
 * base-page snapshot describing bound devices. A caller registers a listener with addListener,
 * then calls getPageData. On a cache miss the subclass hook requestPageData issues the request and
 * null is returned, with the outcome arriving through onSuccess or onError as task type 32, keyed
 * by the passObject string. Base data follows the same route via getBasPageData and task type 33
 * and feeds the device query methods.
 */
package com.taobao.alijk.business;

import android.text.TextUtils;

import com.taobao.selvodor.business.out.BlueToothDevice;
import com.taobao.selvodor.business.out.MemberDeviceBasePageOutData;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

public class BaseMemberDeviceDataService<T> implements IRemoteBusinessRequestListener {
    protected final String TAG = getClass().getSimpleName();
    private Map<String, T> mMemberPageDataCache;
    private Map<String, IResultListener> mListeners;
    private MemberDeviceBasePageOutData mBaseData;

    /**
     * A cache hit returns at once with no listener callback. On a miss, or with useCache false
     * (which first drops the entry), onRequestStart fires, the request starts and null is
     * returned, so null means pending, not empty.
     */
    public T getPageData(String memberUserId, boolean useCache) {
        if (useCache) {
            T data = readMemberDataFromCache(memberUserId);
            TaoLog.Logd(TAG, "load data from cache:" + memberUserId);
            if (data != null) {
                return data;
            }
        } else {
            removeMemberCache(memberUserId);
        }
        IResultListener l = getListener(memberUserId);
        if (l != null) {
            l.onRequestStart();
        }
        TaoLog.Logd(TAG, "load data from network:" + memberUserId);
        requestPageData(memberUserId);

        return null;
    }

    /**
     * Empty here; a subclass must send the request with memberUserId as passObject, because
     * getListener and the cache only match String keys.
     */
    protected void requestPageData(String memberUserId) {

    }

    public void getBasPageData() {
        requestBasPageData();
    }

    protected void requestBasPageData() {

    }

    protected T readMemberDataFromCache(String memberUserId) {
        return mMemberPageDataCache != null ? mMemberPageDataCache.get(memberUserId) : null;

    }

    protected void saveMemberDataToCache(String memberUserId, T pageData) {
        if (mMemberPageDataCache == null) {
            mMemberPageDataCache = new HashMap<String, T>();
        }
        mMemberPageDataCache.put(memberUserId, pageData);

        TaoLog.Logd(TAG, "save to cache:" + memberUserId);
    }

    protected void removeMemberCache(String memberUserId) {
        TaoLog.Logd(TAG, "remove cache:" + memberUserId);
        if (mMemberPageDataCache != null) {
            mMemberPageDataCache.remove(memberUserId);
        }
    }

    protected void saveBaseData(MemberDeviceBasePageOutData data) {
        mBaseData = data;
    }

    /**
     * Both maps are nulled rather than kept, and addListener and saveMemberDataToCache recreate
     * them lazily, so the object still works after this call.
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

    protected IResultListener getListener(Object passObject) {
        IResultListener l = null;
        if (passObject != null && String.class.isInstance(passObject) && mListeners != null) {
            String keyId = (String) passObject;
            l = mListeners.get(keyId);
        }
        return l;
    }

    /**
     * A null or empty key is ignored, and one key holds a single listener, so registering again
     * replaces the previous one.
     */
    public void addListener(String keyId, IResultListener listener) {
        if (!TextUtils.isEmpty(keyId)) {
            if (mListeners == null) {
                mListeners = new HashMap<String, IResultListener>();
            }
            mListeners.put(keyId, listener);
            TaoLog.Logd(TAG, "addListener:" + mListeners.size());
        }
    }

    public void removeListener(String keyId) {
        if (!TextUtils.isEmpty(keyId) && mListeners != null) {
            mListeners.remove(keyId);
            TaoLog.Logd(TAG, "removeListener:" + mListeners.size());
        }
    }

    public boolean hasBoundDevice() {
        return mBaseData != null && mBaseData.bindDeviceFlag == 1;
    }

    public int getBluetoothDeviceCount() {
        return mBaseData != null && mBaseData.blueToothDeviceList != null ? mBaseData.blueToothDeviceList.size() : 0;
    }

    /**
     * Returns the device only when the list holds exactly one; zero or several give null.
     */
    public BlueToothDevice getDeviceIfOnlyOne() {

        return mBaseData != null && mBaseData.blueToothDeviceList != null && mBaseData.blueToothDeviceList.size() == 1 ? mBaseData.blueToothDeviceList.get(0)
                : null;
    }

    public boolean needSetBelongUser() {

        // Needs both the flag equal to 1 and a non-empty deviceIds; getNeedSetBelongUserDeviceIds
        // below returns the ids without checking the flag.
        return mBaseData != null && mBaseData.needSetBelongUser == 1 && !TextUtils.isEmpty(mBaseData.deviceIds);
    }

    public String getNeedSetBelongUserDeviceIds() {
        return mBaseData != null ? mBaseData.deviceIds : null;
    }

    public int getBelongDataNum() {
        return mBaseData != null ? mBaseData.belongDataNum : 0;
    }

    @Override
    public void onSuccess(RemoteBusiness business, Object passObject, int taskType, Object outDataObject) {

        // 32: member page data, 33: base page data
        if (taskType == 32) {
            IResultListener listener = getListener(passObject);
            // Caching happens only while a listener is registered for the key. If it was removed
            // before the response, the page is neither delivered nor cached. A found listener also
            // proves passObject is a String, keeping the cast valid.
            if (listener != null) {
                listener.onSuccess(outDataObject);
                if (outDataObject != null && passObject != null) {
                    String keyId = (String) passObject;
                    saveMemberDataToCache(keyId, (T) outDataObject);
                }
            }
        } else if (taskType == 33) {
            // Replaces the snapshot even when outDataObject is null, which sends every device
            // getter back to its default.
            saveBaseData((MemberDeviceBasePageOutData) outDataObject);
        }
    }

    @Override
    public void onError(RemoteBusiness business, Object passObject, int taskType, MtopResponse response) {
        if (taskType == 32) {
            IResultListener listener = getListener(passObject);
            if (listener != null) {
                // No cache change on failure, so an entry dropped by getPageData with useCache
                // false stays absent.
                listener.onError(response);
            }
        } else if (taskType == 33) {
            MessageUtils.showToast(response.getRetMsg());
            TaoLog.Loge(TAG, "getBasPage error:" + response.getRetCode() + " " + response.getRetMsg());
        }
    }

    public interface IResultListener<T> {
        public void onRequestStart();

        public void onSuccess(T pageData);

        public void onError(MtopResponse response);
    }
}
