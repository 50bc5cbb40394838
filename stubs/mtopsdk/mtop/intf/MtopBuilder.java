/*
 * Builder settings are only stored until asyncRequest, which reads the request object's fields by
 * reflection and lays request.dataParams over them, so those win on a duplicate key, then runs the
 * call on a new thread; unlike mtopsdk, the chosen HTTP method and base URL never reach the call.
 */
package mtopsdk.mtop.intf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MtopRequest;

import backend.Backend;
import backend.SignIn;
import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * Stand-in for mtopsdk (outside framework code): one gateway call. The request object's
 * API_NAME (apiName), VERSION (apiVersion) and NEED_SESSION (needSession) name the call; its
 * other fields, a dataParams map and request.dataParams are the parameters. The call goes to the
 * backend replacement on a background thread, with the signed-in session when it needs one.
 */
public class MtopBuilder {
    private static final Map<String, String> HEADER = new HashMap<>();

    static {
        HEADER.put("API_NAME", "api");
        HEADER.put("apiName", "api");
        HEADER.put("VERSION", "v");
        HEADER.put("apiVersion", "v");
        HEADER.put("NEED_SESSION", "session");
        HEADER.put("needSession", "session");
        HEADER.put("NEED_ECODE", "");
        HEADER.put("needLogin", "");
        HEADER.put("sessionId", "");
    }

    public final MtopRequest request = new MtopRequest();
    private final IMTOPDataObject requestObject;
    private MtopCallback.MtopFinishListener listener;
    private Object reqContext;
    private MethodEnum method = MethodEnum.GET;

    protected MtopBuilder(IMTOPDataObject request) {
        this.requestObject = request;
    }

    /**
     * The URL is ignored here, whereas mtopsdk sends the call to this base URL.
     */
    public MtopBuilder fullBaseUrl(String url) {
        return this;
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
        final Map<String, Object> header = new HashMap<>();
        final Map<String, String> params = new HashMap<>();
        read(header, params);
        params.putAll(request.dataParams);
        new Thread(new Runnable() {
            @Override
            public void run() {
                MtopResponse response = Backend.get().call((String) header.get("api"), (String) header.get("v"),
                        params, Boolean.TRUE.equals(header.get("session")), SignIn.session());
                if (listener != null) {
                    listener.onFinished(new MtopFinishEvent(response), reqContext);
                }
            }
        }, "mtop-call").start();
    }

    @SuppressWarnings("unchecked")
    private void read(Map<String, Object> header, Map<String, String> params) {
        for (Class<?> c = requestObject == null ? null : requestObject.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0 || f.isSynthetic()) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object value = f.get(requestObject);
                    if (HEADER.containsKey(f.getName())) {
                        header.put(HEADER.get(f.getName()), value);
                    } else if (value instanceof Map) {
                        for (Map.Entry<String, String> e : ((Map<String, String>) value).entrySet()) {
                            if (e.getValue() != null) {
                                params.put(e.getKey(), e.getValue());
                            }
                        }
                    } else if (value != null) {
                        params.put(f.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
    }
}
