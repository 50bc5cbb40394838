package com.aliyun.alink.business.mtop;

/**
 * ALink API请求结果回调接口
 *
 */
public interface ApiCallback {
    /**
     * 是否在主线程执行回调
     * @return 是否在主线程执行回调，true表示在
     */
    boolean isMainThread();

    /**
     * API请求失败回调函数
     * @param request API请求数据
     * @param response API请求返回数据
     */
    void onFailure(ApiRequestData request, AlinkResponse response);

    /**
     * API请求成功回调函数
     * @param request API请求数据
     * @param response API请求返回数据
     */
    void onSuccess(ApiRequestData request, AlinkResponse response);
}
