package mtopsdk.mtop.intf;

import java.lang.reflect.Field;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * Stand-in for mtopsdk (outside framework code): one gateway call, answered on a background
 * thread. No gateway is reachable from this program yet, so every call ends in a network error.
 */
public class MtopBuilder {
    private final IMTOPDataObject request;
    private MtopCallback.MtopFinishListener listener;
    private Object reqContext;
    private MethodEnum method = MethodEnum.GET;

    MtopBuilder(IMTOPDataObject request) {
        this.request = request;
    }

    public MtopBuilder addListener(MtopCallback.MtopFinishListener listener) {
        this.listener = listener;
        return this;
    }

    public MtopBuilder reqContext(Object reqContext) {
        this.reqContext = reqContext;
        return this;
    }

    public MtopBuilder reqMethod(MethodEnum method) {
        this.method = method;
        return this;
    }

    public void asyncRequest() {
        final MtopResponse response = new MtopResponse(field("API_NAME"), field("VERSION"),
                MtopResponse.NETWORK_ERROR, "网络错误");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinished(new MtopFinishEvent(response), reqContext);
                }
            }
        }, "mtop-call").start();
    }

    private String field(String name) {
        try {
            Field f = request.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return String.valueOf(f.get(request));
        } catch (Exception e) {
            return null;
        }
    }
}
