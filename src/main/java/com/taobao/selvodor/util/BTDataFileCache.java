/*
 * Keeps one device's readings in a process-wide in-memory list, with a key set for duplicate
 * checks, and mirrors the list to a file named after the device id as a JSON array.
 * loadFileCacheAsync picks the device and merges its file into memory on a background task.
 * cacheIfNotExist admits new readings, and flushAsync and destroy write the list back. The list
 * and key set are only touched inside synchronized(this).
 */
package com.taobao.selvodor.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.plugin.DeviceEvent;
import com.taobao.alijk.util.FileUtil;
import com.taobao.android.task.Coordinator;
import com.taobao.diandian.util.TaoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BTDataFileCache {
    private FileUtil mFileUtil;
    private String mDeviveId;
    /**
     * Used as a set: only the keys matter, and every value is null. Keys leave only through
     * clearCache, so a reading evicted from mCachedList still counts as cached.
     */
    private HashMap<String, Object> mKeyList;
    private List<DeviceEvent.DeviceData> mCachedList;

    private static final String TAG = "BTDataFileCache";
    /**
     * Caps mCachedList. cacheIfNotExist evicts the oldest reading to stay under it, while file
     * loading simply stops adding.
     */
    private static final int CONST_MAX_CACHE_COUNT = 3000;
    private static BTDataFileCache sInstance = null;

    private BTDataFileCache() {
        mKeyList = new HashMap<String, Object>();
        mCachedList = new ArrayList<DeviceEvent.DeviceData>();
        mFileUtil = new FileUtil(GlobalConfig.getApplication());

        TaoLog.Logd(TAG, "BTDataLoalCache()");
    }

    /**
     * Creates the instance on first call, so every caller shares the same list and device id.
     */
    public static BTDataFileCache getInstance() {
        if (sInstance == null) {
            sInstance = new BTDataFileCache();
        }

        return sInstance;
    }

    public void loadFileCacheAsync(String deviceId) {
        // Switching to a different id (case ignored) flushes and clears the current list.
        // The same id keeps the list in memory.
        if (mDeviveId != null && !(mDeviveId.equalsIgnoreCase(deviceId))) {
            // The flush and clear run on the caller's thread before the load is posted, and
            // mDeviveId changes only afterward, so the old device's readings are saved under the
            // old id.
            flushCacheToFile();
            clearCache();
        }

        mDeviveId = deviceId;
        // The load merges the file into whatever list is held. On a same-id reload, in-memory
        // readings stay and file entries with matching keys are skipped.
        Coordinator.postTask(new Coordinator.TaggedRunnable("LoadBTDataFileCache") {
            @Override
            public void run() {
                try {
                    loadFileIntoCache();
                }catch (Exception e) {
                    TaoLog.Logd(TAG, "failed to load file cache");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When clearCache is true, the clear follows the write on the same background task.
     */
    public void flushAsync(final boolean clearCache) {
        TaoLog.Logi(TAG, "flushAsync()");
        Coordinator.postTask(new Coordinator.TaggedRunnable("LoadBTDataFileCache") {
            @Override
            public void run() {
                try {
                    flushCacheToFile();
                    if (clearCache) {
                        TaoLog.Logi(TAG, "clear cache after flush.");
                        clearCache();
                    }
                }catch (Exception e) {
                    TaoLog.Logd(TAG, "failed to load file cache");
                    e.printStackTrace();
                }

            }
        });
    }

    // Returns null if any of trd, when or value is missing.
    private String createKey(DeviceEvent.DeviceData data) {
        String key = null;
        if (data.trd != null && data.when != null && data.value != null) {
            // Joins the fields with no separator: trd "A", when "w1" and value "36.5" give
            // "Aw136.5".
            key = data.trd + data.when + data.value;
        }

        TaoLog.Logd(TAG, "createKey: " + key);
        return key;
    }

    // Return false if it has exist in local cache.
    public boolean cacheIfNotExist(DeviceEvent.DeviceData data) {
        TaoLog.Logi(TAG, "add to local cache, when: " + data.when + ", value: " + data.value);
        boolean notExist = false;
        String key = createKey(data);
        // A reading missing trd, when or value gets no key and is never cached. The method then
        // returns false, the same result as for a duplicate.
        if (key != null) {
            synchronized (this) {
                if (!mKeyList.containsKey(key)) { // only contains key
                    // When the list is full, index 0, the oldest admitted or loaded reading, is
                    // removed before the add, so the size stays at 3000.
                    if (mCachedList.size() >= CONST_MAX_CACHE_COUNT) { // FIFO
                        mCachedList.remove(0);
                    }

                    mCachedList.add(data);
                    mKeyList.put(key, null);
                    notExist = true;
                }
            }
        }

        return notExist;
    }

    /**
     * Parses the whole file as one JSON array and passes each element through addToCache, so
     * duplicate checks and the cap apply. A null read does nothing. An org.json JSONException is
     * logged here, and errors from JSON.parseObject reach the posting task's catch.
     */
    private void loadFileIntoCache() {
        TaoLog.Logd(TAG, "loadFileIntoCache, deviceId: " + mDeviveId);
        if (!TextUtils.isEmpty(mDeviveId)) {
            String cachedData = mFileUtil.read(mDeviveId);
            if (cachedData != null) {
                try {
                    JSONArray jsonArray = new JSONArray(cachedData);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        DeviceEvent.DeviceData data = JSON.parseObject(jsonArray.get(i).toString(), DeviceEvent.DeviceData.class);
                        addToCache(data);
                    }

                    TaoLog.Logd(TAG, "Load local file cache, count: " + jsonArray.length());
                } catch (JSONException e) {
                    TaoLog.Loge(TAG, "Failed to parse local file, " + e.getMessage());
                }
            }
        } else{
            TaoLog.Logi(TAG, ",loadFileIntoCache, device is is null.");
        }
    }

    /**
     * Copies the list into a JSON array under the lock and writes the file outside it. An empty
     * list writes nothing, which leaves the existing file as it was.
     */
    private void flushCacheToFile() {
        TaoLog.Logd(TAG, "flushCacheToFile, deviceId: " + mDeviveId);
        JSONArray jsonArray = new JSONArray();
        synchronized (this) {
            if (mCachedList.size() > 0) {
                for (int i = 0; i < mCachedList.size(); i++) {
                    jsonArray.put(JSON.toJSON(mCachedList.get(i)));
                }
            }
        }

        if (jsonArray.length() > 0) {
            TaoLog.Logi(TAG, "flush to file: " + mDeviveId + ", count: " + jsonArray.length());
            mFileUtil.save(mDeviveId, jsonArray.toString());
        } else {
            TaoLog.Logd(TAG, "no data to flush.");
        }
    }

    private void addToCache(DeviceEvent.DeviceData data) {
        TaoLog.Logi(TAG, "addToCache, data: " + data);

        synchronized (this) { // limit cache size to 3000 records
            // Unlike cacheIfNotExist, loading stops at 3000 and keeps the earliest file entries.
            // It skips readings whose key is already held.
            String key = createKey(data);
            if (key != null && mKeyList.containsKey(key)) {
                TaoLog.Logd(TAG, "addToCache, already cached.");
            } else if (mCachedList.size() < CONST_MAX_CACHE_COUNT) {
                mCachedList.add(data);
                mKeyList.put(key, null);
            } else {
                TaoLog.Logd(TAG, "addToCache, out of capacity.");
            }
        }
    }

    public void clearCache() {
        TaoLog.Logi(TAG, "clearCache");
        synchronized (this) {
            mCachedList.clear();
            mKeyList.clear();
        }
    }

    /**
     * Flushes and clears on the caller's thread, so the file is written before this returns. The
     * singleton and its device id stay set.
     */
    public void destroy() {
        TaoLog.Logi(TAG, "destroy()");
        // flush the cached data
        flushCacheToFile();

        // clear the cached data
        clearCache();
    }
}
