package com.taobao.selvodor.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.config.GlobalConfig;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.ecoupon.network.DianApiInData;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.ecoupon.network.response.DdtResponseHelper;

import java.nio.charset.StandardCharsets;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.domain.ProtocolEnum;

/**
 * Base of the business classes: starts a gateway call for a request and hands the answer to the
 * listener on the main thread, with the request type and the context object it was started
 * with. The answer's data is read into the out class (JSON keys = field names); with no out class
 * the listener gets the data object itself. An answer that fails, or whose data does not fit the
 * out class, goes to onError with the gateway's response.
 */
public class BaseRemoteBusiness {
    protected Context mContext = GlobalConfig.context;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private IRemoteBusinessRequestListener mListener;

    public void setRemoteBusinessRequestListener(IRemoteBusinessRequestListener listener) {
        mListener = listener;
    }

    /**
     * Answers that arrive later reach no listener.
     */
    public void destroy() {
        mListener = null;
    }

    protected RemoteBusiness startRequest(DianApiInData inData, Class<?> outClass, int requestType) {
        return startRequest(inData, outClass, requestType, null);
    }

    protected RemoteBusiness startRequest(DianApiInData inData, Class<?> outClass, int requestType, Object requestContext) {
        return start(RemoteBusiness.build(mContext, inData, null), outClass, requestType, requestContext);
    }

    protected RemoteBusiness startRequest(ProtocolEnum protocol, MethodEnum method, Object requestContext,
                                          DianApiInData inData, DdtResponseHelper helper, int requestType) {
        RemoteBusiness business = RemoteBusiness.build(mContext, inData, null).protocol(protocol);
        business.reqMethod(method);
        return start(business, helper.getOutClass(), requestType, requestContext);
    }

    private RemoteBusiness start(final RemoteBusiness business, final Class<?> outClass, final int requestType,
                                 final Object requestContext) {
        business.addListener(new MtopCallback.MtopFinishListener() {
            @Override
            public void onFinished(MtopFinishEvent event, Object context) {
                final MtopResponse response = event.getMtopResponse();
                Object outData = null;
                if (response.isApiSuccess()) {
                    try {
                        JSONObject body = JSON.parseObject(new String(response.getBytedata(), StandardCharsets.UTF_8));
                        JSONObject data = body.getJSONObject("data");
                        outData = outClass == null ? (data == null ? new JSONObject() : data)
                                : JSON.parseObject(data == null ? "{}" : data.toJSONString(), outClass);
                    } catch (RuntimeException e) {
                        outData = null;
                    }
                }
                final Object result = outData;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        IRemoteBusinessRequestListener listener = mListener;
                        if (listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.onSuccess(business, requestContext, requestType, result);
                        } else {
                            listener.onError(business, requestContext, requestType, response);
                        }
                    }
                });
            }
        });
        business.reqContext(requestContext);
        business.asyncRequest();
        return business;
    }
}
