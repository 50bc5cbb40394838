package com.taobao.selvodor.business.out;

import com.taobao.selvodor.domain.SmartDeviceInfo;

/**
 * 获取蓝牙设备信息 返回参数
 */

public class DeviceBlueToothResponseData extends SmartDeviceInfo {
}
