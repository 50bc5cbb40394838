package com.taobao.selvodor.event;

/**
 * 描述 : 收缩压，舒张压基础数据修改Event
 */

public class HypertensionBaseDataChangeEvent {
}
