/*
 * Turns MTOP completion events into ApiCallback onSuccess or onFailure. onFinished first checks
 * the transport result with processMtopResponse, which builds and reports a failure response on
 * any non-success. On transport success it parses the body JSON into AlinkResponse, and
 * processAlinkResponse accepts only data.code "1000". A finished event leads to either a failure
 * or a success notification, never both. Each notification is submitted through ThreadTools with
 * the callback's isMainThread choice, and a null callback drops it.
 */
package com.aliyun.alink.business.mtop;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.utils.ALog;
import com.aliyun.alink.utils.ThreadTools;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopFinishWrapper implements MtopCallback.MtopFinishListener {

    private static String TAG = "MTopFinishListenerWrapper";

    /**
     * Package-private so SuccessRunnable and FailureRunnable can call it. If it is null, no
     * notification is sent.
     */
    ApiCallback callback = null;

    public MtopFinishWrapper(ApiCallback cb) {
        callback = cb;
    }

    /**
     * Returns true only when the response exists and isApiSuccess is true. In every other case it
     * builds a failure wrapper, reports it and returns false.
     */
    private boolean processMtopResponse(MtopResponse response, ApiRequestData request, Object userData) {
        boolean result = true;
        AlinkResponse wrapper = null;

        if (response != null) {
            ALog.d(TAG, "processMtopAPIResponse(): api: " + response.getApi());
            ALog.d(TAG, "processMtopAPIResponse(): isApiSuccess(): " + response.isApiSuccess());
            ALog.d(TAG, "processMtopAPIResponse(): retCode: " + response.getRetCode());
            ALog.d(TAG, "processMtopAPIResponse(): retMsg: " + response.getRetMsg());
        }

        //判断是否完全无结果返回 即网络层的返回为空
        if (null == response) {
            wrapper = new AlinkResponse();
            wrapper.context = userData;
            wrapper.data = new AlinkResponseData();
            wrapper.data.data = null;
            wrapper.data.message = "未知错误: 无数据返回";
            wrapper.data.description = "未知错误: 无数据返回";
            wrapper.data.code = "101";
        } else if (!response.isApiSuccess()) {
            //判断是否是非法签名
            if (response.isIllegelSign()) {
                wrapper = new AlinkResponse();
                wrapper.context = userData;
                wrapper.data = new AlinkResponseData();
                wrapper.data.data = null;
                wrapper.data.message = response.getRetMsg();
                wrapper.data.description = response.getRetMsg();
                wrapper.data.code = "3084";
            } else if (response.is41XResult()) { //判断返回格式是 41X
                wrapper = new AlinkResponse();
                wrapper.context = userData;
                wrapper.data = new AlinkResponseData();
                wrapper.data.data = null;
                wrapper.data.message = response.getRetMsg();
                wrapper.data.description = response.getRetMsg();
                wrapper.data.code = response.getRetCode();
            } else if (response.isNetworkError()) {// 网络问题
                wrapper = new AlinkResponse();
                wrapper.context = userData;
                wrapper.data = new AlinkResponseData();
                wrapper.data.data = null;
                wrapper.data.message = "网络连接已经断开";
                wrapper.data.description = "网络连接已经断开";
                wrapper.data.code = "INVOKE_NET_ERROR";
            } else {//其他失败，直接使用retCode
                wrapper = new AlinkResponse();
                wrapper.context = userData;
                wrapper.data = new AlinkResponseData();
                wrapper.data.data = null;
                wrapper.data.message = response.getRetMsg();
                wrapper.data.description = response.getRetMsg();
                wrapper.data.code = response.getRetCode();
            }
        }
        if (wrapper != null) {
            // Keeps the raw response for the callback. Api and version are copied only when a
            // response exists.
            wrapper.mtopResponse = response;
            if (response != null) {
                wrapper.setApi(response.getApi());
                wrapper.setV(response.getV());
            }
            notifyFailure(request, wrapper);
        }

        ALog.d(TAG, "processMtopAPIResponse(): ret: " + (wrapper == null));
        // result stays true, so this returns false exactly when a failure wrapper was built.
        return wrapper != null ? false : result;
    }

    /**
     * Returns true only when data.code equals "1000". A missing wrapper or data is filled with
     * code "101", and any other code goes to onFailure unchanged.
     */
    private boolean processAlinkResponse(AlinkResponse wrapper, ApiRequestData request, Object userData) {
        boolean ret = false;

        if (wrapper == null || wrapper.data == null) {
            if (wrapper == null) {
                wrapper = new AlinkResponse();
            }
            if (wrapper.data == null) {
                wrapper.data = new AlinkResponseData();
            }
            wrapper.data.code = "101";
            wrapper.data.description = "未知错误: 无数据返回";
            wrapper.data.message = "未知错误: 无数据返回";
        } else if ("1000".equals(wrapper.data.code)) {
            ret = true;
        }

        // Sets context from userData again, matching what onFinished assigned.
        wrapper.context = userData;
        if (!ret) {
            notifyFailure(request, wrapper);
        }
        ALog.d(TAG, "processALinkAPIResponse(): ret: " + ret);
        return ret;
    }

    private void notifySuccess(ApiRequestData request, AlinkResponse wrapper) {
        if (callback != null) {
            // The second argument comes from callback.isMainThread(), which picks the thread the
            // result is delivered on.
            ThreadTools.submitTask(new SuccessRunnable(this, request, wrapper), callback.isMainThread());
        }
    }

    private void notifyFailure(ApiRequestData request, AlinkResponse wrapper) {
        if (callback != null) {
            ThreadTools.submitTask(new FailureRunnable(this, request, wrapper), callback.isMainThread());
        }
    }

    @Override
    public void onFinished(MtopFinishEvent mtopFinishEvent, Object o) {
        ALog.d(TAG, "onFinished()");
        if (mtopFinishEvent != null) {
            // o is the RequestContext attached by MtopBusiness.request. A null o gives a null
            // request and null userData.
            RequestContext ctx = o != null ? (RequestContext) o : null;
            ApiRequestData request = ctx != null ? ctx.listener : null;
            Object userData = ctx != null ? ctx.userData : null;
            MtopResponse mtopResponse = mtopFinishEvent.getMtopResponse();
            AlinkResponse wrapper;

            boolean isSucc = processMtopResponse(mtopResponse, request, userData);
            if (!isSucc) {
                if (mtopResponse != null) {
                    // Checked after the failure has already been submitted, so the login listener
                    // hears about the invalid session after onFailure has been queued.
                    if (mtopResponse.isSessionInvalid()) {
                        ALog.d(TAG, "onFinished(): session invalid");
                        if (AlinkConfig.loginListener != null) {
                            AlinkConfig.loginListener.onSessionInvalid();
                        }
                    }
                }
            } else {
                try {
                    // Getting here means processMtopResponse saw a non-null, successful response.
                    // The bytes are decoded with the platform default charset.
                    String dataStr = new String(mtopResponse.getBytedata());
                    ALog.d(TAG, "data: " + dataStr);
                    wrapper = JSON.parseObject(dataStr, AlinkResponse.class);
                } catch (Exception e) {
                    ALog.e(TAG, "onFinished()", e);
                    wrapper = null;
                }

                if (wrapper == null) {
                    wrapper = new AlinkResponse();
                }

                // Casts o directly, unlike the null-tolerant read above.
                wrapper.context = ((RequestContext) o).userData;
                wrapper.mtopResponse = mtopResponse;
                wrapper.setApi(mtopResponse.getApi());
                wrapper.setV(mtopResponse.getV());

                boolean ret = processAlinkResponse(wrapper, request, userData);
                if (ret) {
                    notifySuccess(request, wrapper);
                }
            }
        }
    }

}
