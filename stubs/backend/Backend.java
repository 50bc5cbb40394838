package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Stand-in for the app's backend: the mtop API gateway with the health service and the IoT cloud
 * behind it. It answers each API a job calls from its own state, seeded from data.json beside
 * this file, and serves on 127.0.0.1 what the app fetches by URL (HttpHost). Answers are the
 * gateway's JSON envelope {api, v, ret, data}; errors keep the gateway's ret codes.
 */
public class Backend {
    public static final String API_NOT_FOUND = "FAIL_SYS_API_NOT_FOUNDED";
    public static final String PARAM_MISSING = "FAIL_BIZ_PARAM_MISS";

    /** One API: answers a call with its data object, or throws ApiError. */
    public interface Api {
        Object answer(Call call) throws ApiError;
    }

    /** A business error, answered as the gateway's ret code and message. */
    public static class ApiError extends Exception {
        final String code;

        public ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One incoming call. */
    public static class Call {
        public final String version;
        private final Map<String, String> params;

        Call(String version, Map<String, String> params) {
            this.version = version;
            this.params = params;
        }

        /** A parameter the API needs. */
        public String param(String name) throws ApiError {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(PARAM_MISSING, "缺少参数" + name);
            }
            return value;
        }

        /** A parameter the API can do without. */
        public String opt(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }
    }

    private static Backend instance;

    final Gson gson = new Gson();
    final JsonObject seed;
    private final Map<String, Api> apis = new HashMap<>();
    private String session;
    private final Map<String, ApiError> failures = new HashMap<>();
    private final Records records;

    public static synchronized Backend get() {
        if (instance == null) {
            instance = new Backend();
        }
        return instance;
    }

    /** Starts over from the data file: a new process of the server. */
    public static synchronized void reset() {
        instance = null;
    }

    private Backend() {
        try (Reader in = new InputStreamReader(Backend.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            seed = (JsonObject) served(JsonParser.parseReader(in));
        } catch (Exception e) {
            throw new IllegalStateException("backend data file", e);
        }
        signIn();
        try {
            records = new Records(this);
        } catch (ApiError e) {
            throw new IllegalStateException("backend data file: " + e.getMessage());
        }
        Catalogue.register(this);
        HomePage.register(this);
        Devices.register(this);
        AlinkDevices.register(this);
        PanelsApis.register(this);
        RecordsApis.register(this);
        MeterApis.register(this);
        IotCloud.register(this);
        HealthTabApis.register(this);
        ThermometerApis.register(this);
    }

    /** Paths of the data file under /static/ become URLs of HttpHost. */
    private static JsonElement served(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(served(entry.getValue()));
            }
        } else if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                e.getAsJsonArray().set(i, served(e.getAsJsonArray().get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith("/static/")) {
            return new com.google.gson.JsonPrimitive(HttpHost.base() + e.getAsString());
        }
        return e;
    }

    /** The next call of the API fails with this ret code and message, as the gateway would answer. */
    public synchronized void failNext(String api, String code, String message) {
        failures.put(api, new ApiError(code, message));
    }

    void register(String api, Api handler) {
        apis.put(api, handler);
    }

    JsonArray seedList(String name) {
        return seed.has(name) ? seed.getAsJsonArray(name) : new JsonArray();
    }

    Records records() {
        return records;
    }

    /** A family member of the account. */
    JsonObject member(String memberUserId) throws ApiError {
        for (JsonElement e : seedList("members")) {
            if (e.getAsJsonObject().get("memberUserId").getAsString().equals(memberUserId)) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError("FAIL_BIZ_MEMBER_NOT_FOUND", "家人不存在");
    }

    /** Signs in the data file's account. */
    synchronized void signIn() {
        session = seed.getAsJsonObject("account").get("userId").getAsString() + "-" + System.nanoTime();
    }

    synchronized void signOut() {
        session = null;
    }

    synchronized String session() {
        return session;
    }

    /**
     * Answers one gateway call. needSession marks a call that must carry the signed-in session.
     */
    public MtopResponse call(String api, String version, Map<String, String> params, boolean needSession, String callSession) {
        Api handler = apis.get(api);
        try {
            if (handler == null) {
                throw new ApiError(API_NOT_FOUND, "API不存在");
            }
            synchronized (this) {
                ApiError failure = failures.remove(api);
                if (failure != null) {
                    throw failure;
                }
                if (needSession && (session == null || !session.equals(callSession))) {
                    throw new ApiError(MtopResponse.SESSION_EXPIRED, "Session过期");
                }
                return answer(api, version, MtopResponse.SUCCESS, "调用成功", handler.answer(new Call(version, params)));
            }
        } catch (ApiError e) {
            return answer(api, version, e.code, e.getMessage(), new JsonObject());
        }
    }

    private MtopResponse answer(String api, String version, String code, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("api", api);
        body.put("v", version);
        body.put("ret", new String[]{code + "::" + message});
        body.put("data", data instanceof JsonElement ? data : gson.toJsonTree(data));
        MtopResponse response = new MtopResponse(api, version, code, message);
        response.setBytedata(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        return response;
    }
}
