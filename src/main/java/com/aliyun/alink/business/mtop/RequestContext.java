/*
 * Carries the api object and caller data from MtopBusiness.request to
 * MtopFinishWrapper.onFinished.
 */
package com.aliyun.alink.business.mtop;

/**
 * API请求上下文数据类
 *
 */
public class RequestContext {
    public ApiRequestData listener;
    public Object userData;
}
