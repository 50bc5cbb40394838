package com.taobao.selvodor.event;

/**
 * @desc ：多人减肥基础数据请求返回
 */
public class BodyWeightBaseDataChangeEvent {

}
