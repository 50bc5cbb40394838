package com.taobao.selvodor.event;

/**
 * @desc ：获取到  大家都在问 的问题结果
 */

public class GotHotAnswerEvent {
}
