/*
 * Sends Mtop requests asynchronously and routes each finish event to one of two listener wrappers.
 * request stamps the request with a fresh JSON request context and builds the call through
 * Mtop.instance(null) with MTopConfigure.TTID. It also attaches an MTopRequestInvokedContext that
 * pairs the request with the caller's context, so the wrapper can hand both back. After
 * setDummyListener has been called, every later request uses the dummy wrapper; nothing here
 * switches back.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.mtop;

import java.util.concurrent.atomic.AtomicLong;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

public class MTopBusiness {

    private static final String TAG = "MTopBusiness";

    /**
     * Canned JSON response whose item carries code 9999 and msg FAILED.
     */
    public final static String ERROR_RESPONSE_MTOP_API_FAILED = "{\"api\": \"mtop.taobao.alink.app.health.queryKpiSetting\", \"v\": \"1.0\", \"ret\": [\"success::2000\"], \"data\": { \"item\": { \"code\": \"9999\", \"msg\": \"FAILED\", \"description\": \"MTOP-API\u8c03\u7528\u5931\u8d25\" }}}";

    /**
     * Completion callbacks. MTopFinishListenerWrapper passes needUISafety to
     * ThreadTools.submitTask when dispatching them.
     */
    public static interface IListener {
        public void onSuccess(IMTopRequest request, MTopResponse response);

        public void onFailed(IMTopRequest request, MTopResponse response);

        public boolean needUISafety();
    }

    /**
     * Static, so ids keep increasing across all instances within the process; the first id issued
     * is 1.
     */
    private static AtomicLong requestId = new AtomicLong();

    private MTopFinishListenerWrapper finishListenerWrapper;

    private DummyMtopFinishListenerWrapper dummyMtopFinishListenerWrapper;


    public MTopBusiness() {
        this(null);
    }

    public MTopBusiness(IListener listener) {
        finishListenerWrapper = new MTopFinishListenerWrapper(listener);
    }

    public void setDummyListener(IListener listener) {
        this.dummyMtopFinishListenerWrapper = new DummyMtopFinishListenerWrapper(listener);
        this.dummyMtopFinishListenerWrapper.listener = listener;

    }

    /**
     * After destroy, getListener returns null and setListener throws NullPointerException.
     */
    public void destroy() {
        finishListenerWrapper.listener = null;
        finishListenerWrapper = null;
    }

    public void setListener(IListener listener) {
        finishListenerWrapper.listener = listener;
    }

    public IListener getListener() {
        return finishListenerWrapper != null ? finishListenerWrapper.listener : null;
    }

    public IListener getDummyListener() {
        return dummyMtopFinishListenerWrapper != null ? dummyMtopFinishListenerWrapper.listener : null;
    }

    public void request(IMTopRequest request, Object reqContext) {
        request(request, MethodEnum.GET, reqContext);
    }

    public void request(IMTopRequest request, MethodEnum method, Object invokedContext) {
        // A null request skips the stamp but is still handed to the builder.
        if (request != null) {
            request.setRequestContext(generateALinkRequestContent());
        }

        MtopBuilder mtopBuilder = Mtop.instance(null)
                .build(request, MTopConfigure.TTID);
        MTopRequestInvokedContext requestContext = new MTopRequestInvokedContext();
        requestContext.request = request;
        requestContext.invokedContext = invokedContext;
        if (dummyMtopFinishListenerWrapper != null) {
            mtopBuilder.addListener(dummyMtopFinishListenerWrapper);
        } else {
            mtopBuilder.addListener(finishListenerWrapper);
        }
        mtopBuilder.reqContext(requestContext);
        mtopBuilder.reqMethod(method);
        mtopBuilder.asyncRequest();
    }

    /**
     * Example result: {"requestId":"1","requestTime":"<current epoch
     * millis>","alink":"1.0","jsonrpc":"2.0","lang":"en"}. The id and time are written as quoted
     * strings.
     */
    public static String generateALinkRequestContent() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"requestId\":");
        sb.append("\"");
        sb.append(requestId.incrementAndGet());
        sb.append("\"");
        sb.append(",");
        sb.append("\"requestTime\":");
        sb.append("\"");
        sb.append(System.currentTimeMillis());
        sb.append("\"");
        sb.append(",");
        sb.append("\"alink\":");
        sb.append("\"1.0\"");
        sb.append(",");
        sb.append("\"jsonrpc\":");
        sb.append("\"2.0\"");
        sb.append(",");
        sb.append("\"lang\":");
        sb.append("\"en\"");
        sb.append("}");
        return sb.toString();
    }
}
