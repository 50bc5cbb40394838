/*
 * Batches device readings and uploads them through UploadDataBinder, doing all caching and upload
 * work on a looper thread it starts itself. startUpload and flush post messages to that thread.
 * Each reading is added to an in-memory BTDataCache, optionally after deduplication against
 * BTDataFileCache. The cache is uploaded once it reaches the item's cacheCount, or once no newer
 * reading has arrived for its timeOut seconds, and a flush posts a null item that uploads whatever
 * is cached. Results arrive through onUploadSuccess and onUploadFail, which settle the file cache
 * after a timeout-driven upload and forward to the BTDataUploadListener; mHandler is null until
 * the thread has built it, so data posted before then is logged and dropped.
 */
package com.taobao.alijk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taobao.alijk.plugin.DeviceEvent;
import com.taobao.diandian.util.TaoLog;
import com.taobao.selvodor.util.BTDataCache;
import com.taobao.selvodor.util.BTDataFileCache;
import com.taobao.selvodor.util.UploadDataBinder;

import java.util.Date;

import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONException;

public class BTDataUploader implements UploadDataBinder.UploadDataListener {
    private static final String TAG = "BTDataUploader";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static BTDataUploader sInstance = null;

    private BTDataFileCache mFileCache;
    private BTDataCache mDataCache;
    /**
     * Assigned on the upload thread inside UploadThread.run, so it stays null for a short time
     * after construction; every place that posts to it checks for null first.
     */
    private Handler mHandler;
    /**
     * Set only by waitTimeoutAndUpload; the next upload callback uses it to flush the file cache
     * on success or clear it on failure, then resets it.
     */
    private boolean mUploadByTimeout = false;
    /**
     * True from flush until the next startUpload; while true, an empty cache does not report a
     * zero-count success.
     */
    private boolean mUploadByFlush = false;

    private UploadThread mUploadThread;

    /**
     * Size of the last batch handed to the binder, reset to 0 by bindDevice; once it is positive,
     * an empty cache no longer reports a zero-count success.
     */
    private int mLastUploadCount;
    private String mDeviceId;
    private int mDeviceSource;

    private static final int MESSAGE_UPLOAD_CACHE = 1;
    private static final int MESSAGE_CHECK_TIMEOUT = 2;
    private static final int MESSAGE_CHECK_FINISH = 3;

    /**
     * Idle period in milliseconds, taken from the latest item's timeOut in seconds.
     */
    private long mTimeOut;
    /**
     * Arrival time of the latest item that carried a timeout; waitTimeoutAndUpload measures the
     * idle period from here.
     */
    private Date mLastReceiveDataTime;

    private BTDataUploadListener mListener;

    public static BTDataUploader getInstance() {
        if (sInstance == null) {
            sInstance = new BTDataUploader();
        }
        return sInstance;
    }

    /**
     * Starts the upload thread first; mHandler is filled in later by that thread, not by this
     * constructor.
     */
    private BTDataUploader() {
        mHandler = null;
        mUploadThread = null;
        TaoLog.Logd(TAG, "BTDataUploader()");
        mUploadThread = new UploadThread();
        mUploadThread.start();

        mFileCache = BTDataFileCache.getInstance();
        mDataCache = new BTDataCache();
        mUploadByFlush = false;
    }

    /**
     * Binding a different id (compared ignoring case) queues a flush of pending data first. The
     * new id and source take over on the upload thread after that flush, so the old device's
     * readings go up under its own id and source.
     */
    public void bindDevice(final String deviceId, final int deviceSource) {
        if (mDeviceId != null && !mDeviceId.equalsIgnoreCase(deviceId)) {
            TaoLog.Logd(TAG, "Change device: " + deviceId);
            flush();
        }
        Runnable bind = new Runnable() {
            @Override
            public void run() {
                mDeviceId = deviceId;
                mDeviceSource = deviceSource;
            }
        };
        if (mHandler != null) {
            mHandler.post(bind);
        } else {
            // Before the upload thread has a handler nothing can be queued ahead of the bind, so
            // the id is set at once.
            bind.run();
        }
        mFileCache.loadFileCacheAsync(deviceId);
        // A newly bound device has no previous batch, so an empty upload can report zero again.
        mLastUploadCount = 0;
    }

    public void startUpload(DeviceEvent.DeviceDataInfo dataInfo) {
        mUploadByFlush = false;
        uploadCacheAsync(dataInfo);
    }

    /**
     * Messages are handled in order on the upload thread, so a flush queued after readings uploads
     * those readings too.
     */
    private void uploadCacheAsync(DeviceEvent.DeviceDataInfo dataInfo) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MESSAGE_UPLOAD_CACHE);
            msg.obj = dataInfo;
            mHandler.sendMessage(msg);
        } else {
            TaoLog.Loge(TAG, "handle is null");
        }
    }

    /**
     * Runs on the upload thread. An item with removeDup 1 is deduplicated reading by reading; any
     * other item is cached whole. A null item comes from flush and only uploads the cache.
     */
    private void cacheOrUpload(DeviceEvent.DeviceDataInfo dataInfo) {
        if (dataInfo != null) {
            if (dataInfo.removeDup == 1) {
                cacheUnexistData(dataInfo);
            } else {
                mDataCache.add(dataInfo);
            }
            checkAndUpload(dataInfo);
        } else {
            TaoLog.Logi(TAG, "upload data no cache.");
            uploadFromCache();
        }
    }

    /**
     * For cacheCount 5 the cache is sent once it holds 5 or more entries, and a cacheCount of 0
     * turns the count check off. A positive timeOut then re-arms the idle timer, even right after
     * an upload.
     */
    private void checkAndUpload(DeviceEvent.DeviceDataInfo dataInfo) {
        if (dataInfo.cacheCount > 0 && mDataCache.getDataSize() >= dataInfo.cacheCount) {
            TaoLog.Logd(TAG, "checkAndUpload, upload by count check.");
            uploadFromCache();
        }
        if(dataInfo.timeOut > 0) {
            waitTimeOut(dataInfo.timeOut);
        }
    }
    private void waitTimeOut(int timeOut) {
        mLastReceiveDataTime = new Date();
        TaoLog.Logd(TAG, "waitTimeOut: " + timeOut + ", time: " + mLastReceiveDataTime.getTime());
        if (mHandler != null) {
            // Dropping the pending check leaves a single timer, counted from this latest reading.
            mHandler.removeMessages(MESSAGE_CHECK_TIMEOUT);
            Message msg = mHandler.obtainMessage(MESSAGE_CHECK_TIMEOUT);
            if (timeOut > 0) {
                // Seconds to milliseconds: a timeOut of 3 schedules the check 3000 ms from now.
                mTimeOut = (timeOut * 1000);
                TaoLog.Logi(TAG, "post delay checkout timeout: " + mTimeOut);
                mHandler.sendMessageDelayed(msg, mTimeOut);
            } else {
                TaoLog.Logi(TAG, "update message immediately.");
                checkUploadReadyDelay(0);
            }
        } else {
            TaoLog.Loge(TAG, "waitTimeOut, handler is null");
        }
    }

    private void checkUploadReadyDelay(long delayMilis) {
        TaoLog.Logi(TAG, "uploadFromCacheAsync, Delay " + delayMilis
                + " miliseconds to upload cache.");
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MESSAGE_CHECK_FINISH);
            if (delayMilis > 0) {
                mHandler.sendMessageDelayed(msg, delayMilis);
            } else {
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Sends the whole cache as one JSON payload and empties it. It returns false only when
     * building the JSON throws, and in that case the cache is kept for the next attempt. The cache
     * is cleared right after the hand-off and before the result callback, so a failed upload is
     * not resent from memory.
     */
    private boolean uploadFromCache()
    {
        boolean succ = false;
        TaoLog.Logi(TAG, "uploadFromCache, size: " + mDataCache.getDataSize());
        try {
            int count = mDataCache.getDataSize();
            if (count > 0) {
                String content = mDataCache.createJSonStringFromCache();
                TaoLog.Logi(TAG, "upload cached data: " + content);
                // The shared binder reports this upload's result back to onUploadSuccess or
                // onUploadFail.
                UploadDataBinder.getInstance().setListener(this);
                UploadDataBinder.getInstance().upload(mDeviceId, content, count, mDeviceSource);
                mLastUploadCount = count;
                mDataCache.clear();
                TaoLog.Logd(TAG, "cache cleared.");
            } else {
                TaoLog.Logi(TAG, "No data in cache to upload, notify 0 data.");
                // A zero-count success is reported only for a call that is not a flush and only
                // when no batch has been sent since the device was bound.
                if (!mUploadByFlush && mLastUploadCount <= 0) {
                    notifySuccess(0);
                }
            }
            succ = true;
        }
        catch (JSONException e) {
            TaoLog.Loge(TAG, "exception during create upload data: " + e.getMessage());
        }
        return succ;
    }

    public void setListener(BTDataUploadListener listener) {
        mListener = listener;
    }

    /**
     * After a timeout-driven upload, the file cache is flushed before the listener is told.
     */
    @Override
    public void onUploadSuccess(int count) {
        TaoLog.Logi(TAG, "upload data success, count: " + count);
        if (mUploadByTimeout) {
            mFileCache.flushAsync(false);
            mUploadByTimeout = false;
        }
        notifySuccess(count);
    }

    private void notifySuccess(int count) {
        TaoLog.Logd(TAG, "notifySuccess, count: " + count);
        if (mListener != null) {
            mListener.onSuccess(count);
        }
    }

    /**
     * After a timeout-driven upload the file cache is cleared. The server message then goes to the
     * listener, and the toast shown depends on isNetworkError: a network-problem message or a
     * will-retry-later message.
     */
    @Override
    public void onUploadFail(MtopResponse response) {
        TaoLog.Loge(TAG, "onPostFail: " + response.getRetMsg());
        if(mUploadByTimeout){
            mFileCache.clearCache();
            mUploadByTimeout = false;
        }
        if (mListener != null) {
            mListener.onFailed(response.getRetMsg());
        }

        if(response.isNetworkError()){
            LoadMessageUtils.showToast("网络有问题，请检查网络连接");
        }else{
            LoadMessageUtils.showToast("有数据暂未同步，稍后会自动重试");
        }
    }

    /**
     * Adds only readings that cacheIfNotExist accepts, skipping null readings and those with an
     * empty when or value. Ungrouped readings go into the cache one by one. A grouped item goes in
     * whole only when its last reading is accepted, and the first duplicate ends the loop. For
     * example, a group of 3 whose second reading is a duplicate caches nothing, and neither does a
     * group whose last reading has an empty value.
     */
    private void cacheUnexistData(DeviceEvent.DeviceDataInfo dataInfo) {
        if (dataInfo.data != null && dataInfo.data.size() > 0)
        {
            TaoLog.Logd(TAG, "cacheUnexistData, count: " + dataInfo.data.size());
            for (int i = 0; i < dataInfo.data.size(); i++) {
                DeviceEvent.DeviceData dd = dataInfo.data.get(i);
                if (dd == null || TextUtils.isEmpty(dd.when) || TextUtils.isEmpty(dd.value)) {
                } else if (mFileCache.cacheIfNotExist(dd)) {
                    if (dataInfo.isGrouped) {
                        if (i == dataInfo.data.size() - 1) {
                            mDataCache.add(dataInfo);
                            TaoLog.Logi(TAG, "cacheUnexistData, cache un-exsit group data.");
                        }
                    } else {
                        mDataCache.add(dd);
                    }
                } else {
                    if (dataInfo.isGrouped) {
                        TaoLog.Logi(TAG, "do not add dup group data, when " + dd.when + ", value: " + dd.value);
                        return;
                    }
                    TaoLog.Logi(TAG, "remove dup data, when: " + dd.when + ", value: " + dd.value);
                }
            }
        } else {
            TaoLog.Logi(TAG, "Empty data info to cache.");
        }
    }

    /**
     * Runs the looper that handles all three message types, one at a time and in arrival order.
     */
    class UploadThread extends Thread {
        public UploadThread() {
            super("BTDataUploadThread");
        }

        @Override
        public void run() {
            // The Handler below is bound to this thread's Looper, which has to exist before the
            // Handler is built.
            Looper.prepare();

            mHandler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    TaoLog.Logd(TAG, "handleMessage, thread: " + Thread.currentThread());
                    if (msg == null) {
                    } else {
                        TaoLog.Logi(TAG, "Message: " + msg.what);
                        switch (msg.what) {
                        case MESSAGE_UPLOAD_CACHE:
                            DeviceEvent.DeviceDataInfo info = (DeviceEvent.DeviceDataInfo) msg.obj;
                            cacheOrUpload(info);
                            break;
                        case MESSAGE_CHECK_TIMEOUT:
                            waitTimeoutAndUpload();
                            break;
                        case MESSAGE_CHECK_FINISH:
                            uploadFromCache();
                            break;
                        default:
                            TaoLog.Logw(TAG, "in valid Message: " + msg.what);
                            break;
                        }
                    }
                }
            };
            // Blocks here, handling messages for the life of the thread.
            Looper.loop();
        }
    }

    /**
     * Posting null makes the upload thread send whatever is cached. flushAsync is called directly
     * from the caller's thread rather than being queued behind that post.
     */
    public void flush() {
        TaoLog.Logi(TAG, "flush");
        mUploadByFlush = true;
        uploadCacheAsync(null);
        mFileCache.flushAsync(false);
    }

    /**
     * Uploads only when no newer reading has re-armed the timer. With the last reading at 10000
     * ms, a check at 13000 ms and mTimeOut 3000, the elapsed 3000 >= 3000, so the cache is
     * uploaded.
     */
    private void waitTimeoutAndUpload() {
        if (mLastReceiveDataTime != null) {
            Date now = new Date();
            TaoLog.Logi(TAG, "waitTimeoutAndUpload, now: " + now.getTime());
            if (now.getTime() - mLastReceiveDataTime.getTime() >= mTimeOut) {
                mUploadByTimeout = true;
                uploadFromCache();
                TaoLog.Logd(TAG, "updload cache after wait timeout.");
            }
        }
    }

    public interface  BTDataUploadListener {
        public void onSuccess(int count);
        public void onFailed(String msg);
    }
}
