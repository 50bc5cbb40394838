/*
 * Collects device readings in memory and turns them into one JSON array string. Readings arrive
 * through the two add methods: grouped infos are kept whole, and ungrouped readings are flattened
 * into one list. createJSonStringFromCache writes the flat list first, sorted by lwhen, with one
 * object per reading, then one object per group. Building the string leaves both lists intact;
 * only clear empties them.
 */
package com.taobao.selvodor.util;

import android.text.TextUtils;

import com.taobao.alijk.plugin.DeviceEvent;
import com.taobao.diandian.util.TaoLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BTDataCache {
    private List<DeviceEvent.DeviceData> mDataCache;
    private List<DeviceEvent.DeviceDataInfo> mGroupDataCache;
    private static final String TAG = "BTDataCache";

    private static final String CONST_KEY_WHEN = "when";
    private static final String CONST_KEY_VALUE = "value";

    public BTDataCache() {
        mDataCache = new ArrayList<DeviceEvent.DeviceData>();
        mGroupDataCache = new ArrayList<DeviceEvent.DeviceDataInfo>();
        TaoLog.Logd(TAG, "BTDataCache()");
    }

    /**
     * Sorts mDataCache in place before writing, so the list stays sorted after the call. Each
     * reading becomes {trd or "data": {when, value}}, and the "when" field carries the numeric
     * lwhen, not the when string.
     */
    private void createJsonFromSingleCache(JSONArray jsonArray) throws JSONException {
        // create single data
        if (mDataCache.size() > 0) {

            sortList();

            for (int i = 0; i < mDataCache.size(); i++) {
                DeviceEvent.DeviceData deviceData = mDataCache.get(i);
                JSONObject jWraper = new JSONObject();
                JSONObject jData = new JSONObject();
                jData.put(CONST_KEY_WHEN, deviceData.lwhen);
                jData.put(CONST_KEY_VALUE, deviceData.value);
                if (TextUtils.isEmpty(deviceData.trd)) {
                    jWraper.put("data", jData);
                } else {
                    jWraper.put(deviceData.trd, jData);
                }
                jsonArray.put(jWraper);
            }
        } else {
            TaoLog.Logi(TAG, "no data in single cache to create json");
        }
    }

    /**
     * Each group yields one object, with one entry per reading keyed by trd, or by "data" when trd
     * is empty. JSONObject.put replaces an existing name, so when two readings in one group share
     * a trd, only the later one is kept.
     */
    private void createJsonFraomGroupCache(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < mGroupDataCache.size(); i++) {
            DeviceEvent.DeviceDataInfo groupData = mGroupDataCache.get(i);
            JSONObject jWraper = new JSONObject();
            for (int j = 0; j < groupData.data.size(); j++) {
                DeviceEvent.DeviceData deviceData = groupData.data.get(j);
                JSONObject jData = new JSONObject();
                jData.put(CONST_KEY_WHEN, deviceData.lwhen);
                jData.put(CONST_KEY_VALUE, deviceData.value);
                if (TextUtils.isEmpty(deviceData.trd)) {
                    jWraper.put("data", jData);
                } else {
                    jWraper.put(deviceData.trd, jData);
                }
            }
            jsonArray.put(jWraper);
        }
    }

    /**
     * Single readings always come before groups in the array, whatever order they were added in.
     */
    public String createJSonStringFromCache() throws JSONException {
        JSONArray jsonArray = new JSONArray();

        createJsonFromSingleCache(jsonArray);
        createJsonFraomGroupCache(jsonArray);

        return jsonArray.toString();
    }

    private void sortList() {
        // Orders readings by ascending lwhen. For example, lhs 100 against rhs 50 returns 1, so
        // the reading at 50 comes first.
        Collections.sort(mDataCache, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                long lLong = ((DeviceEvent.DeviceData)lhs).lwhen;
                long rLong = ((DeviceEvent.DeviceData)rhs).lwhen;
                return (lLong > rLong) ? 1 : ((lLong == rLong) ? 0 : -1);
            }
        });
    }

    /**
     * Takes the reading as given, with no null check, unlike the DeviceDataInfo overload.
     */
    public void add(DeviceEvent.DeviceData data) {
        TaoLog.Logd(TAG, "add one single data.");
        mDataCache.add(data);
    }

    /**
     * Null infos, null lists and empty lists are dropped without a log. A grouped info stays one
     * entry, while an ungrouped info loses its identity and its readings join the flat list.
     */
    public void add(DeviceEvent.DeviceDataInfo dataInfo) {
        if (dataInfo != null && dataInfo.data != null && dataInfo.data.size() > 0) {
            if (dataInfo.isGrouped) { // 区分是组数据、单数据
                TaoLog.Logd(TAG, "cache group data, count: " + dataInfo.data.size());
                mGroupDataCache.add(dataInfo);
            } else {
                TaoLog.Logd(TAG, "cache single data, count: " + dataInfo.data.size());
                mDataCache.addAll(dataInfo.data);
            }
        }
    }

    public boolean isEmpty() {
        return (mDataCache.size() <= 0 && mGroupDataCache.size() <= 0);
    }

    /**
     * Counts readings in the flat list plus whole groups, not the readings inside groups: 3
     * singles and 2 groups of 5 give 5.
     */
    public int getDataSize() {
        return mDataCache.size() + mGroupDataCache.size();
    }

    public void clear() {
        mDataCache.clear();
        mGroupDataCache.clear();
    }
}
