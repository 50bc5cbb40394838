/*
 * Turns each Mtop finish event into at most one onSuccess or onFailed call. Checking happens in
 * two stages. First, processMtopAPIResponse vets the transport result and reports failures itself.
 * Then the body is parsed as JSON into MTopResponse, and processALinkAPIResponse accepts only
 * data.code "1000". Callbacks go through ThreadTools.submitTask with the listener's needUISafety
 * flag. Each task re-reads the listener field when it runs, so clearing the field, as
 * MTopBusiness.destroy does, drops callbacks still waiting in the queue.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.mtop;

import com.alibaba.fastjson.JSON;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopResponse;

import smurfs.alink.aliyun.com.smurfsdemo.base.net.ThreadTools;
import smurfs.alink.aliyun.com.smurfsdemo.base.util.ALog;

/**
 * mtop结果统一处理
 */
public class MTopFinishListenerWrapper implements MtopCallback.MtopFinishListener {

    private static String TAG = "MTopFinishListenerWrapper";

    /**
     * Package-visible so MTopBusiness can replace or clear it; each dispatched task reads it again
     * when it runs.
     */
    MTopBusiness.IListener listener = null;

    public MTopFinishListenerWrapper(MTopBusiness.IListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFinished(MtopFinishEvent event, Object context) {
        ALog.d(TAG, "onFinished()");

        // A null event produces no callback at all.
        if (event == null) {
            return;
        }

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
        // A false result means onFailed has already been dispatched, so returning is all that is
        // left.
        boolean ret = processMtopAPIResponse(mtopResponse, request, invokedContext);
        if (!ret) {
            // A session-invalid result is only logged here; its failure was reported above.
            if (mtopResponse != null && mtopResponse.isSessionInvalid()) {
                ALog.d(TAG, "onFinished(): session invalid");
            }
            return;
        }


        MTopResponse mMTopResponse = null;
        try {
            // The bytes are decoded with the platform default charset, then fastjson maps them
            // onto MTopResponse.
            String data = new String(mtopResponse.getBytedata());
            ALog.d(TAG, "data: " + data);
            mMTopResponse = JSON.parseObject(data, MTopResponse.class);
        } catch (Exception ex) {
            ALog.e(TAG, "onFinished()", ex);
        }
        // A null body or malformed JSON is caught and leads to an empty MTopResponse. Its null
        // data then fails the Alink check and is reported as code 101.
        if (mMTopResponse == null) {
            mMTopResponse = new MTopResponse();
        }

        // Fields that the JSON body does not supply are filled from the invocation: caller
        // context, raw response, API name and version.
        mMTopResponse.reqContext = requestContext.invokedContext;
        mMTopResponse.originalMtopResponse = mtopResponse;
        mMTopResponse.setApi(mtopResponse.getApi());
        mMTopResponse.setV(mtopResponse.getV());
        ret = processALinkAPIResponse(mMTopResponse, request, invokedContext);
        if (ret) {
            invokeSuccess(request, mMTopResponse);
        }
    }

    /**
     * process system mtop api response
     * return true if continue check process, return false check is fail.
     *
     * @param mtopResponse
     * @param request
     * @param reqContext
     */
    private boolean processMtopAPIResponse(MtopResponse mtopResponse, IMTopRequest request, Object reqContext) {
        if (mtopResponse != null) {
            ALog.d(TAG, "processMtopAPIResponse(): api: " + mtopResponse.getApi());
            ALog.d(TAG, "processMtopAPIResponse(): isApiSuccess(): " + mtopResponse.isApiSuccess());
            ALog.d(TAG, "processMtopAPIResponse(): retCode: " + mtopResponse.getRetCode());
            ALog.d(TAG, "processMtopAPIResponse(): retMsg: " + mtopResponse.getRetMsg());
        }
        MTopResponse response = null;
        // Branch order matters, and only the first matching test applies. A null response gets
        // code 101 and an API success passes. An illegal signature gets the fixed code 3084. 41X
        // results keep the Mtop retCode, a network error gets INVOKE_NET_ERROR, and any other
        // failure keeps the retCode.
        if (mtopResponse == null) {
            response = new MTopResponse();
            response.reqContext = reqContext;
            response.data = new MTopResponseData();
            response.data.data = null;
            response.data.msg = "未知错误: 无数据返回";
            response.data.description = "未知错误: 无数据返回";
            response.data.code = "101";
        } else if (mtopResponse.isApiSuccess()) {
            response = null;
        } else if (mtopResponse.isIllegelSign()) {
            response = new MTopResponse();
            response.reqContext = reqContext;
            response.data = new MTopResponseData();
            response.data.data = null;
            response.data.msg = mtopResponse.getRetMsg();
            response.data.description = mtopResponse.getRetMsg();
            response.data.code = "3084";
        } else if (mtopResponse.is41XResult()) {
            response = new MTopResponse();
            response.reqContext = reqContext;
            response.data = new MTopResponseData();
            response.data.data = null;
            response.data.msg = mtopResponse.getRetMsg();
            response.data.description = mtopResponse.getRetMsg();
            response.data.code = mtopResponse.getRetCode();
        } else if (mtopResponse.isNetworkError()) {
            response = new MTopResponse();
            response.reqContext = reqContext;
            response.data = new MTopResponseData();
            response.data.data = null;
            response.data.msg = "网络连接已经断开";
            response.data.description = "网络连接已经断开";
            response.data.code = "INVOKE_NET_ERROR";
        } else {
            response = new MTopResponse();
            response.reqContext = reqContext;
            response.data = new MTopResponseData();
            response.data.data = null;
            response.data.msg = mtopResponse.getRetMsg();
            response.data.description = mtopResponse.getRetMsg();
            response.data.code = mtopResponse.getRetCode();
        }

        // Every non-success branch reaches this point, so the failure is reported before returning
        // false.
        if (response != null) {
            response.originalMtopResponse = mtopResponse;
            if (mtopResponse != null) {
                response.setApi(mtopResponse.getApi());
                response.setV(mtopResponse.getV());
            }
            invokeError(request, response);
        }

        ALog.d(TAG, "processMtopAPIResponse(): ret: " + (response == null));
        return response == null;
    }

    /**
     * process alink api response
     * return true if the alink result code is success, otherwise report the error and return false.
     *
     * @param response
     * @param request
     * @param reqContext
     */
    private boolean processALinkAPIResponse(MTopResponse response, IMTopRequest request, Object reqContext) {
        boolean ret = false;
        // Success requires data.code to equal "1000" exactly. A code of "1001" or null fails and
        // is reported with the parsed message unchanged.
        if (response != null && response.data != null) {
            if (("1000").equals(response.data.code)) {
                ret = true;
            } else {
                ret = false;
            }
        } else {
            // A missing body or data object is normalized to code 101, so the listener always
            // receives a populated data object.
            ret = false;
            if (response == null) {
                response = new MTopResponse();
            }
            if (response.data == null) {
                response.data = new MTopResponseData();
            }
            response.data.code = "101";
            response.data.description = "未知错误: 无数据返回";
            response.data.msg = "未知错误: 无数据返回";
        }

        // Overwritten on every path, success included.
        response.reqContext = reqContext;

        if (!ret) {
            invokeError(request, response);
        }

        ALog.d(TAG, "processALinkAPIResponse(): ret: " + ret);
        return ret;
    }

    private void invokeSuccess(final IMTopRequest request, final MTopResponse response) {
        // needUISafety is read now, at submit time. The listener itself is read again when the
        // task runs and may be null by then.
        if (listener != null) {
            ThreadTools.submitTask(new Runnable() {
                @Override
                public void run() {
                    MTopBusiness.IListener current = listener;
                    if (current != null) {
                        current.onSuccess(request, response);
                    }
                }
            }, listener.needUISafety());
        }
    }

    /**
     * Same dispatch as invokeSuccess but calls onFailed; every failure path in this class ends
     * here.
     */
    private void invokeError(final IMTopRequest request, final MTopResponse response) {
        if (listener != null) {
            ThreadTools.submitTask(new Runnable() {
                @Override
                public void run() {
                    MTopBusiness.IListener current = listener;
                    if (current != null) {
                        current.onFailed(request, response);
                    }
                }
            }, listener.needUISafety());
        }
    }

}
