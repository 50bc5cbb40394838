package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The IoT cloud behind the gateway: Wi-Fi devices that came online, the auth tokens handed to the
 * app for a device, and the bindings of devices to users. A device binds itself with the token the
 * app gave it (deviceBind, called by the device stand-in); the app then sees the binding
 * (authorized.is) and the user's devices (devices.getbyuser). Answers are the IoT envelope
 * {code, message, data}: code "1000" is success, "3086" means the device is already bound to this
 * user, "3204" that it is bound to another. State lasts for the life of the process.
 */
public class IotCloud {
    static final String OK = "1000";
    static final String ALREADY_BOUND = "3086";
    static final String BOUND_TO_OTHER = "3204";
    static final String UNKNOWN_DEVICE = "3001";

    /** uuid -> {mac, model} of devices that came online. */
    private static final Map<String, Map<String, String>> online = new LinkedHashMap<>();
    /** auth token -> {uuid, userId, udid once the device bound itself}. */
    private static final Map<String, Map<String, String>> tokens = new LinkedHashMap<>();
    /** uuid -> userId. */
    private static final Map<String, String> bindings = new LinkedHashMap<>();

    static void register(final Backend backend) {
        backend.register("mtop.alink.uc.binding.authtoken.get", call -> {
            String uuid = call.param("deviceId");
            String userId = userId(backend);
            synchronized (IotCloud.class) {
                if (!online.containsKey(uuid)) {
                    return envelope(UNKNOWN_DEVICE, "设备未上线", null);
                }
                if (userId.equals(bindings.get(uuid))) {
                    return envelope(ALREADY_BOUND, "设备已绑定", null);
                }
                if (bindings.containsKey(uuid)) {
                    return envelope(BOUND_TO_OTHER, "设备已被他人绑定", null);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                Map<String, String> grant = new LinkedHashMap<>();
                grant.put("uuid", uuid);
                grant.put("userId", userId);
                tokens.put(token, grant);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("authToken", token);
                return envelope(OK, "success", data);
            }
        });
        // The app sends the token it holds as userId.
        backend.register("mtop.alink.uc.binding.authorized.is", call -> {
            String uuid = call.param("deviceId");
            String token = call.param("userId");
            synchronized (IotCloud.class) {
                Map<String, String> grant = tokens.get(token);
                if (grant == null || !grant.get("uuid").equals(uuid)) {
                    return envelope("3002", "授权码无效", null);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("authToken", token);
                data.put("udid", grant.containsKey("udid") ? grant.get("udid") : "");
                return envelope(OK, "success", data);
            }
        });
        backend.register("mtop.alink.app.core.devices.getbyuser", call -> {
            String userId = userId(backend);
            List<Map<String, String>> devices = new ArrayList<>();
            synchronized (IotCloud.class) {
                for (Map.Entry<String, String> b : bindings.entrySet()) {
                    if (b.getValue().equals(userId)) {
                        Map<String, String> device = new LinkedHashMap<>(online.get(b.getKey()));
                        device.put("uuid", b.getKey());
                        devices.add(device);
                    }
                }
            }
            return envelope(OK, "success", devices);
        });
    }

    /** A device joined a network and reached the cloud. */
    public static synchronized void deviceOnline(String uuid, String mac, String model) {
        Map<String, String> device = new LinkedHashMap<>();
        device.put("mac", mac);
        device.put("model", model);
        online.put(uuid, device);
    }

    /**
     * A device binds itself to the user who got this token: "0" when bound, "3204" when it is
     * bound to someone else, "3002" for a token that is not this device's.
     */
    public static synchronized String deviceBind(String uuid, String token) {
        Map<String, String> grant = tokens.get(token);
        if (grant == null || !grant.get("uuid").equals(uuid)) {
            return "3002";
        }
        String owner = bindings.get(uuid);
        if (owner != null && !owner.equals(grant.get("userId"))) {
            return BOUND_TO_OTHER;
        }
        bindings.put(uuid, grant.get("userId"));
        grant.put("udid", "udid-" + uuid);
        return "0";
    }

    /** A device bound to someone else (another account's phone bound it first). */
    public static synchronized void boundElsewhere(String uuid, String userId) {
        bindings.put(uuid, userId);
    }

    private static String userId(Backend backend) {
        return backend.seed.getAsJsonObject("account").get("userId").getAsString();
    }

    private static Map<String, Object> envelope(String code, String message, Object data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("message", message);
        if (data != null) {
            out.put("data", data);
        }
        return out;
    }
}
