/*
 * Runnable that hands a success result to the wrapper's ApiCallback.onSuccess. MtopFinishWrapper
 * submits it through ThreadTools only when that callback is non-null.
 */
package com.aliyun.alink.business.mtop;

class SuccessRunnable implements Runnable {
    final MtopFinishWrapper wrapper;
    final ApiRequestData request;
    final AlinkResponse response;

    SuccessRunnable(MtopFinishWrapper w, ApiRequestData r, AlinkResponse resp) {
        wrapper = w;
        request = r;
        response = resp;
    }

    @Override
    public void run() {
        wrapper.callback.onSuccess(request, response);
    }
}
