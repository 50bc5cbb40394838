/*
 * Carries one device event to listeners: either a state change, built with a DeviceState, or a
 * data change, built with a DeviceDataInfo batch of readings. Each constructor fills only its own
 * payload, so the other getter returns null, and the caller passes the EventType that says which
 * payload to read.
 */
package com.taobao.alijk.plugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceEvent {
    /**
     * Same value as the 1 that DeviceData.stable holds for a final reading, as opposed to 0 for an
     * intermediate one.
     */
    public static final int STABLE_DATA = 1;//是否是最终稳定数据
    /**
     * Same value as the 1 that DeviceData.valid holds for a usable reading.
     */
    public static final int VALID_DATA = 1;//是否是有效数据

    public enum EventType{
        STATE_CHANGED,
        DATA_CHANGED,
    }
    public enum DeviceState
    {
        INITIALIZED,//设备初始化完成
        WEBVIEW_READY,
        BLE_ENABLED,
        BLE_ENABLING,
        BLE_DISENABLED,
        DISCONNECT,
        CONNECT,
        CONNECTTED,
        RECONNECT,
        CONNECT_FAILED,
        CONNECT_TIMEOUT,
        CONNECT_FINISHED,;
        /**
         * Filled once, when the enum class loads, keyed by each constant's name, since toString is
         * not overridden.
         */
        private static final Map<String, DeviceState> stringToEnum = new HashMap<String, DeviceState>();
        static {
            for(DeviceState blah : values()){
                stringToEnum.put(blah.toString(), blah);
            }
        }
        /**
         * The lookup matches the exact, case-sensitive constant name as declared. Any other
         * string, including null, returns null rather than throwing.
         */
        public static DeviceState fromString(String symbol) {
            return stringToEnum.get(symbol);
        }
    }

    private EventType mEventType;
    private DeviceState mDeviceState;
    private DeviceDataInfo mDataInfo;

    public DeviceDataInfo getDataInfo() {
        return mDataInfo;
    }


    public DeviceState getDeviceState() {
        return mDeviceState;
    }

    /**
     * A state-change event, where getDataInfo stays null.
     */
    public DeviceEvent(EventType eventType,DeviceState deviceState){
        this.mEventType = eventType;
        this.mDeviceState = deviceState;
    }

    /**
     * A data-change event, where getDeviceState stays null.
     */
    public DeviceEvent(EventType eventType,DeviceDataInfo dataInfo){
        this.mEventType = eventType;
        this.mDataInfo = dataInfo;
    }

    public EventType getEventType() {
        return mEventType;
    }

    public static class DeviceData{
        public String trd;//记录编号
        public String value;//记录值
        public int valid;//是否为有效数据，1表示有效
        public String when;//记录时间
        public long lwhen;//记录时间
        public int stable;//是否是稳定，对于心电，血压，血糖等有效，1表示稳定数据即最终数据，0表示中间数据
    }

    public static class DeviceDataInfo{
        /** 数据源信息
         * 数据示例:
         *         {
         *         "trd": "1441954929000",
         *         "value": "0X0160",
         *         "when": "2015-09-11",
         *         "lwhen": 1441954929000,
         *         "valid":1
         *         }
         */
        public List<DeviceData> data;
        /**
         * 是否同步历史数据
         *                     => 0：否
         *                     => 1：是
         */
        public int removeDup;
        /**
         * 数据是否根据时间做了分组，设备每天有多条数据时设置为true,H5需要处理分组数据
         */
        public boolean isGrouped = false;
        /**
         * 在有些设备上获取不到下载数据完成回调，驱动只通过自己内部的计时器上报，此时需要拆分为多次上报，H5需要合并数据
         */
        public int timeOut = 0;
        /**
         * 驱动内部对数据做了缓存，H5需要根据此缓存数量，等待本次所有的数据上报完成
         */
        public int cacheCount = 0;
    }
}
