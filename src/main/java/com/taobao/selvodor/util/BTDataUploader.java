/*
 * Collects Bluetooth readings in memory and sends them to the server in batches, either when a
 * count threshold is reached, when no new reading arrives within a timeout, or when flush is
 * called. Readings and upload requests are posted as messages to a Handler owned by a dedicated
 * looper thread, so caching, the upload decision and the timeout check run one after another on
 * that thread. Readings marked for deduplication are first checked against BTDataFileCache, which
 * is loaded per device in bindDevice and flushed or cleared after timeout-driven uploads. Upload
 * results return through UploadDataBinder's listener callbacks and are forwarded to the single
 * BTDataUploadListener set here.
 */
package com.taobao.selvodor.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taobao.alijk.plugin.DeviceEvent.DeviceData;
import com.taobao.alijk.plugin.DeviceEvent.DeviceDataInfo;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.diandian.util.TaoLog;

import java.util.Date;

import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONException;

public class BTDataUploader implements UploadDataBinder.UploadDataListener {
    private static final String TAG = "BTDataUploader";

    private static final int MESSAGE_UPLOAD_CACHE = 1;
    private static final int MESSAGE_CHECK_TIMEOUT = 2;
    private static final int MESSAGE_CHECK_FINISH = 3;

    /**
     * Time of the latest reading that carried a positive timeout; it stays null until the first
     * such reading, and waitTimeoutAndUpload measures silence from it.
     */
    private Date mLastReceiveDataTime;
    /**
     * Quiet period in milliseconds, taken from the latest reading's timeOut seconds.
     */
    private long mTimeOut;
    private String mDeviceId;
    /**
     * Item count of the last non-empty upload since bindDevice; while it is above zero, an empty
     * cache no longer reports a 0-count success.
     */
    private int mLastUploadCount;
    /**
     * Set just before a timeout-driven upload so the result callbacks know to flush or clear the
     * file cache, and reset by those callbacks.
     */
    private boolean mUploadByTimeout = false;
    /**
     * True after flush until the next startUpload; it suppresses the 0-count success report for an
     * empty cache.
     */
    private boolean mUploadByFlush = false;

    private BTDataCache mDataCache;
    private BTDataFileCache mFileCache;
    private BTDataUploadListener mListener;
    /**
     * Assigned on the upload thread once it starts, so it can still be null just after
     * construction: bindDevice then sets the id inline, while uploadCacheAsync drops its message
     * with an error log.
     */
    private Handler mHandler = null;
    private UploadThread mUploadThread = null;

    private static BTDataUploader sInstance = null;

    public interface BTDataUploadListener {
        void onSuccess(int uploadCount);

        void onFailed(String prompt);
    }

    private BTDataUploader() {
        TaoLog.Logd(TAG, "BTDataUploader()");

        mUploadThread = new UploadThread();
        mUploadThread.start();
        mFileCache = BTDataFileCache.getInstance();
        mDataCache = new BTDataCache();
        mUploadByFlush = false;
    }

    public static BTDataUploader getInstance() {
        if (sInstance == null) {
            sInstance = new BTDataUploader();
        }
        return sInstance;
    }

    /**
     * 绑定设备，同时又上次缓存中加载数据。
     */
    public void bindDevice(final String deviceId) {
        // equalsIgnoreCase means ids that differ only in letter case count as the same device and
        // do not trigger a flush.
        if (mDeviceId != null && !mDeviceId.equalsIgnoreCase(deviceId)) {
            // 表明用户从一个设备切换到另一个测量设备，则将上一个设备的缓存数据先上传
            TaoLog.Logd(TAG, "Change device: " + deviceId);
            flush();
        }

        // The new id takes over on the upload thread after the flush queued above, so the old
        // device's readings go up under its own id.
        Runnable bind = new Runnable() {
            @Override
            public void run() {
                mDeviceId = deviceId;
            }
        };
        if (mHandler != null) {
            mHandler.post(bind);
        } else {
            bind.run();
        }
        // Loads the deduplication file cache for the new id. Resetting mLastUploadCount lets the
        // next empty upload report a 0-count success again.
        mFileCache.loadFileCacheAsync(deviceId);
        mLastUploadCount = 0;
    }

    /**
     * 将数据交给上传线程进行缓存，并检查是否满足上传条件
     */
    public void startUpload(DeviceDataInfo dataInfo) {
        // 标记为通过界面触发的事件
        mUploadByFlush = false;
        uploadCacheAsync(dataInfo);
    }

    /**
     * A null dataInfo is the flush request; cacheOrUpload handles it on the upload thread.
     */
    private void uploadCacheAsync(DeviceDataInfo dataInfo) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MESSAGE_UPLOAD_CACHE);
            msg.obj = dataInfo;
            mHandler.sendMessage(msg);
        } else {
            TaoLog.Loge(TAG, "handle is null");
        }
    }

    /**
     * Runs on the upload thread. Deduplicated readings are filtered through the file cache, other
     * readings are added whole, and then the count and timeout rules are checked. A null argument,
     * queued by flush, skips caching and uploads whatever is in memory.
     */
    private void cacheOrUpload(DeviceDataInfo dataInfo) {
        if (dataInfo != null) {
            // 需要去重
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
     * 检查缓存数目或者超时的条件是否满足
     */
    private void checkAndUpload(DeviceDataInfo dataInfo) {
        // 检查缓存中的数目
        if (dataInfo.cacheCount > 0 &&
                mDataCache.getDataSize() >= dataInfo.cacheCount) {
            // For example, with cacheCount 5 the upload starts once getDataSize() reaches 5. A
            // cacheCount of 0 or less disables this rule, which leaves only the timeout or a
            // flush.
            TaoLog.Logd(TAG, "checkAndUpload, upload by count check.");
            uploadFromCache();
        }

        // 检查超时
        if (dataInfo.timeOut > 0) {
            // The timeout is re-armed even right after a count-triggered upload, so items cached
            // after that upload still go out after a quiet period.
            waitTimeOut(dataInfo.timeOut);
        }
    }

    /**
     * 记录收到数据的时间，并重新开始超时检查
     */
    private void waitTimeOut(int timeoutSeconds) {
        mLastReceiveDataTime = new Date();
        TaoLog.Logd(TAG, "waitTimeOut: " + timeoutSeconds + ", time: " + mLastReceiveDataTime.getTime());

        if (mHandler != null) {
            // Dropping the pending check before posting a new one makes the timeout measure
            // silence since the latest reading. With a 30 s timeout, readings at 0 s and 20 s
            // produce a single check at 50 s.
            mHandler.removeMessages(MESSAGE_CHECK_TIMEOUT);
            Message msg = mHandler.obtainMessage(MESSAGE_CHECK_TIMEOUT);

            if(timeoutSeconds > 0){
                // 转换为毫秒
                mTimeOut = timeoutSeconds * 1000;
                TaoLog.Logi(TAG, "post delay checkout timeout: " + mTimeOut);
                mHandler.sendMessageDelayed(msg, mTimeOut);
            } else {
                // timeoutSeconds <= 0，立即上传
                TaoLog.Logi(TAG, "update message immediately.");
                checkUploadReadyDelay(0);
            }

        } else {
            TaoLog.Loge(TAG, "waitTimeOut, handler is null");
        }
    }

    /**
     * 异步上传缓存。
     */
    private void checkUploadReadyDelay(long delayMilis) {
        TaoLog.Logi(TAG, "uploadFromCacheAsync, Delay " + delayMilis + " miliseconds to upload cache.");

        // Without a handler the request is dropped without a log.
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
     * 从缓存中上传数据。
     *
     * @return true：正常处理（缓存为空时也返回true）；false：生成上传数据时出错。
     */
    private boolean uploadFromCache() {
        // Runs only on the upload thread and uses the device id bound there when the message is
        // processed. The memory cache is cleared as soon as the request is handed to
        // UploadDataBinder, before the server answers. A JSONException leaves the cache untouched
        // and returns false.
        boolean result = false;
        TaoLog.Logi(TAG, "uploadFromCache, size: " + mDataCache.getDataSize());
        try {
            int count = mDataCache.getDataSize();
            if (count > 0) {
                String jsonData = mDataCache.createJSonStringFromCache();
                TaoLog.Logi(TAG, "upload cached data: " + jsonData);
                // Registers this object each time so that the binder's results reach
                // onUploadSuccess and onUploadFail.
                UploadDataBinder.getInstance().setListener(this);
                UploadDataBinder.getInstance().upload(mDeviceId,
                        jsonData, count);
                mLastUploadCount = count;
                mDataCache.clear();
                TaoLog.Logd(TAG, "cache cleared.");
            } else {
                TaoLog.Logi(TAG, "No data in cache to upload, notify 0 data.");
                // Example: right after bindDevice, an empty non-flush check reports onSuccess(0).
                // Once a non-empty upload has set mLastUploadCount to 3, later empty checks stay
                // silent until the next bind.
                if(!mUploadByFlush && mLastUploadCount <= 0){
                    notifySuccess(0);
                }
            }

            result = true;
        } catch (JSONException ex) {
            TaoLog.Loge(TAG, "exception during create upload data: " + ex.getMessage());
        }
        return result;
    }

    public void setListener(BTDataUploadListener listener) {
        this.mListener = listener;
    }

    /**
     * Only a timeout-driven upload triggers a file cache flush here; the count goes to the
     * listener unchanged.
     */
    @Override
    public void onUploadSuccess(int count) {
        TaoLog.Logi(TAG, "upload data success, count: " + count);

        if (mUploadByTimeout) {
            // 立即就进行文件刷新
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
     * After a failed timeout-driven upload the file cache is cleared. The listener gets the
     * server's message, and the toast text depends on whether the failure was a network error.
     */
    @Override
    public void onUploadFail(MtopResponse response) {
        TaoLog.Loge(TAG, "onPostFail: "+ response.getRetMsg());

        if (mUploadByTimeout) {
            mFileCache.clearCache();
            mUploadByTimeout = false;
        }

        if (mListener != null) {
            mListener.onFailed(response.getRetMsg());
        }

        if(response.isNetworkError()){
            MessageUtils.showToast("网络有问题，请检查网络连接");
        }else{
            MessageUtils.showToast("有数据暂未同步，稍后会自动重试");
        }
    }

    /**
     * Owns the looper that mHandler is bound to. Messages are handled one at a time, so
     * cacheOrUpload, the timeout check and uploadFromCache never overlap with each other.
     */
    class UploadThread extends Thread {
        public UploadThread() {
            super("BTDataUploadThread");
        }

        @Override
        public void run() {
            Looper.prepare();
            // Assigned from this thread, so other threads see null until run() reaches this point.
            mHandler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    TaoLog.Logd(TAG, "handleMessage, thread: " + Thread.currentThread());
                    if (msg != null) {
                        TaoLog.Logi(TAG, "Message: " + msg.what);

                        switch (msg.what) {
                            case MESSAGE_UPLOAD_CACHE:{
                                DeviceDataInfo dataInfo = (DeviceDataInfo) msg.obj;
                                cacheOrUpload(dataInfo);
                                break;
                            }
                            case MESSAGE_CHECK_TIMEOUT: {
                                waitTimeoutAndUpload();
                                break;
                            }
                            case MESSAGE_CHECK_FINISH:{
                                uploadFromCache();
                                break;
                            }
                            default:
                                TaoLog.Logw(TAG, "in valid Message: " + msg.what);
                                break;
                        }
                    }
                }
            };
            Looper.loop();
        }

    }

    /**
     * Entries that lack when or value are skipped. A grouped reading is cached as one unit only
     * when the last index holds a new entry. For example, in a group of three whose second entry
     * is already on file, the loop breaks there and nothing from that measurement reaches the
     * memory cache, even though cacheIfNotExist was already called for the first entry.
     */
    private void cacheUnexistData(DeviceDataInfo dataInfo) {
        if (dataInfo.data != null && dataInfo.data.size() > 0) {
            TaoLog.Logd(TAG, "cacheUnexistData, count: " + dataInfo.data.size());
            for (int i = 0; i < dataInfo.data.size(); i++) {
                DeviceData data = dataInfo.data.get(i);
                if (data != null && !TextUtils.isEmpty(data.when) && !TextUtils.isEmpty(data.value)) {
                    boolean ret = mFileCache.cacheIfNotExist(data);
                    // 文件缓存
                    if (ret) {
                        // 数据去重之后，如果是测量分组，数据组合上传；
                        // 否则，按照单个数据点处理
                        if(dataInfo.isGrouped) {
                            if(i == dataInfo.data.size() - 1) {
                                // 分组数据在最后一条处理完后整体缓存
                                mDataCache.add(dataInfo);
                                TaoLog.Logi(TAG, "cacheUnexistData, cache un-exsit group data.");
                            }
                        } else {
                            mDataCache.add(data);
                        }
                    } else {
                        if(dataInfo.isGrouped){
                            // 分组数据存在重复，则本次测量的数据都不用处理了，直接跳出。
                            TaoLog.Logi(TAG, "do not add dup group data, when " + data.when +", value: " + data.value);
                            break;
                        } else {
                            TaoLog.Logi(TAG, "remove dup data, when: " + data.when + ", value: " + data.value);
                        }
                    }
                }
            }
        } else {
            TaoLog.Logi(TAG, "Empty data info to cache.");
        }
    }

    /**
     * 将缓存中的数据上传至服务器之后，再将所有缓存文件中的数据刷新至文件中{@link #uploadFromCache()}
     *
     * <p>切换测量设备时也会调用此方法</p>
     */
    public void flush() {
        TaoLog.Logi(TAG, "flush");
        mUploadByFlush = true;
        uploadCacheAsync(null);
        mFileCache.flushAsync(false);
    }

    /**
     * 等到超时时间，并且上传之前测量的数据
     */
    private void waitTimeoutAndUpload() {
        // Handles MESSAGE_CHECK_TIMEOUT and uploads only when at least mTimeOut ms have passed
        // since the last reading. For example, a reading at 10000 ms with a 30000 ms timeout is
        // uploaded by the check at 40000 ms.
        if (mLastReceiveDataTime != null) {
            Date now = new Date();
            TaoLog.Logi(TAG, "waitTimeoutAndUpload, now: " + now.getTime());
            if (now.getTime() - mLastReceiveDataTime.getTime() >= mTimeOut) {
                // 需要在执行上传命令之前设置标记
                mUploadByTimeout = true;

                uploadFromCache();

                TaoLog.Logd(TAG, "updload cache after wait timeout.");
            }
        }
    }

}
