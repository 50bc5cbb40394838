/*
 * Sends an asynchronous MTOP request. It stamps the api with a JSON-RPC header, builds the request
 * with AlinkConfig.appKey, and in sandbox mode redirects it to the sandbox URL and adds the login
 * token. It then attaches a RequestContext with the api and caller data and routes completion to
 * the MtopFinishWrapper this instance owns, so every request from one instance reports to the same
 * ApiCallback.
 */
package com.aliyun.alink.business.mtop;

import com.aliyun.alink.utils.ALog;

import java.util.concurrent.atomic.AtomicLong;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;
import mtopsdk.mtop.util.ReflectUtil;

public class MtopBusiness {

    private MtopFinishWrapper mtopListener;

    /**
     * Static, so request ids come from one sequence shared by all instances and start at 1.
     */
    private static AtomicLong requestCounter = new AtomicLong();

    public MtopBusiness() {
        this(null);
    }

    public MtopBusiness(ApiCallback callback) {
        mtopListener = new MtopFinishWrapper(callback);
    }

    /**
     * Example: the third call in the process yields requestId "3" and the current epoch
     * milliseconds as requestTime.
     */
    public static String buildRequestHeader() {
        long nextId = requestCounter.incrementAndGet();
        return "{\"requestId\":" + "\"" + nextId +"\"" +
                ",\"requestTime\":" + "\"" + System.currentTimeMillis() +"\"" +
                ",\"alink\":\"1.0\",\"jsonrpc\":\"2.0\",\"lang\":\"en\"}";
    }

    public void requestGet(ApiRequestData api, Object context) {
        request(api, MethodEnum.GET, context);
    }

    public void request(ApiRequestData api, MethodEnum method, Object context) {
        if (api != null) {
            // The header is set on the api before build is called, and a null api skips it.
            String requestParams = buildRequestHeader();
            api.setRequestParams(requestParams);
        }

        MtopBuilder builder = Mtop.instance(null).build(api, AlinkConfig.appKey);

        if (AlinkConfig.sandboxMode) {
            builder.fullBaseUrl(AlinkConfig.sandboxUrl);
            if (AlinkConfig.loginListener != null) {
                String token = AlinkConfig.loginListener.getToken();
                builder.request.dataParams.put("token", token);
                // The data string is rebuilt from the map after the put, so the serialized request
                // data includes the token.
                builder.request.setData(ReflectUtil.converMapToDataStr(builder.request.dataParams));
            } else {
                ALog.d("MTopBusiness", "sandbox, login listner is null");
            }
        }

        // Carries the api and caller context to MtopFinishWrapper.onFinished, which reads both
        // back.
        RequestContext wrapper = new RequestContext();
        wrapper.listener = api;
        wrapper.userData = context;

        builder.addListener(mtopListener);
        builder.reqContext(wrapper);

        builder.reqMethod(method);
        builder.asyncRequest();
    }
}
