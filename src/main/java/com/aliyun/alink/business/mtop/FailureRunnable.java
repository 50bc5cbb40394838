/*
 * Runnable that hands a failure result to the wrapper's ApiCallback.onFailure. MtopFinishWrapper
 * submits it through ThreadTools only when that callback is non-null.
 */
package com.aliyun.alink.business.mtop;

class FailureRunnable implements Runnable {
    final MtopFinishWrapper wrapper;
    final ApiRequestData request;
    final AlinkResponse response;

    FailureRunnable(MtopFinishWrapper w, ApiRequestData r, AlinkResponse resp) {
        wrapper = w;
        request = r;
        response = resp;
    }

    @Override
    public void run() {
        wrapper.callback.onFailure(request, response);
    }
}
