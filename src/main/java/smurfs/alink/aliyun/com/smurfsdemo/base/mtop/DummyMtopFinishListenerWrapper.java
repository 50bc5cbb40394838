/*
 * Mtop finish listener that MTopBusiness.request attaches instead of the normal wrapper once
 * setDummyListener has been called. On an API success it parses the body bytes as JSON into an
 * MTopResponse and calls onSuccess directly on the callback thread. On any failure it calls
 * onFailed with an empty MTopResponse. It does no Alink result-code check and no thread dispatch,
 * unlike MTopFinishListenerWrapper.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.mtop;

import com.alibaba.fastjson.JSON;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopResponse;

import smurfs.alink.aliyun.com.smurfsdemo.base.util.ALog;

public class DummyMtopFinishListenerWrapper implements MtopCallback.MtopFinishListener {
    private static String TAG = "MTopFinishListenerWrapper";

    MTopBusiness.IListener listener = null;

    public DummyMtopFinishListenerWrapper(MTopBusiness.IListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished(MtopFinishEvent event, Object context) {
        ALog.d(TAG, "onFinished()");

        if (event == null) {
            return;
        }

        // The context is the MTopRequestInvokedContext set by MTopBusiness.request; any other type
        // throws ClassCastException here.
        MTopRequestInvokedContext requestContext = (MTopRequestInvokedContext) context;
        IMTopRequest request = null;
        Object invokedContext = null;

        if (requestContext != null) {
            request = requestContext.request;
        }

        if (requestContext != null) {
            invokedContext = requestContext.invokedContext;
        }

        MtopResponse mtopResponse = event.getMtopResponse();
        if (mtopResponse.isApiSuccess()) {
            MTopResponse mMTopResponse = null;
            try {
                String data = new String(mtopResponse.getBytedata());
                ALog.d(TAG, "data: " + data);
                mMTopResponse = JSON.parseObject(data, MTopResponse.class);
                mMTopResponse.originalMtopResponse = mtopResponse;
            } catch (Exception ex) {
                ALog.e(TAG, "onFinished()", ex);
            }
            // A parse failure falls back to an empty response, so onSuccess still fires.
            if (mMTopResponse == null) {
                mMTopResponse = new MTopResponse();
            }
            listener.onSuccess(request, mMTopResponse);
        } else {
            MTopResponse temp = new MTopResponse();
            listener.onFailed(request, temp);
        }
    }

}
