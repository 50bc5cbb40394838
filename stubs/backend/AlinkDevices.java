package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The IoT cloud's device APIs of the backend replacement: register a device by model and mac or
 * sn (one uuid per device), bind it to the account or find it bound to another, unbind (the health
 * service's binding, whose id is the uuid, goes with it), take its
 * uploads, and the BLE names of the vendor models. Business results go in data.code, "1000" =
 * success, as the cloud answers.
 */
class AlinkDevices {
    static final String OK = "1000";
    static final String BOUND_TO_SELF = "3086";
    static final String BOUND_TO_OTHER = "3204";
    static final String NO_BIND_RELATION = "3082";
    static final String NO_RIGHT = "3300";

    /** One device of the IoT cloud; owner null = not bound, "" = the account, else another account's name. */
    static class IotDevice {
        String uuid;
        String model;
        String mac;
        String sn;
        String owner;
        final List<String> uploads = new ArrayList<>();
    }

    static void register(final Backend backend) {
        final List<IotDevice> devices = new ArrayList<>();
        for (JsonElement e : backend.seedList("iotDevices")) {
            JsonObject d = e.getAsJsonObject();
            IotDevice device = new IotDevice();
            device.uuid = d.get("uuid").getAsString();
            device.model = d.get("model").getAsString();
            device.mac = d.has("mac") ? d.get("mac").getAsString() : null;
            device.sn = d.has("sn") ? d.get("sn").getAsString() : null;
            device.owner = d.has("owner") ? d.get("owner").getAsString() : null;
            devices.add(device);
        }
        backend.register("mtop.alink.app.core.device.registerbyuser", call -> {
            String model = call.param("model");
            String mac = call.opt("mac", null);
            String sn = call.opt("sn", null);
            if (mac == null && sn == null) {
                throw new Backend.ApiError(Backend.PARAM_MISSING, "缺少参数mac或sn");
            }
            IotDevice device = null;
            for (IotDevice d : devices) {
                if (d.model.equals(model) && ((mac != null && mac.equalsIgnoreCase(d.mac)) || (sn != null && sn.equals(d.sn)))) {
                    device = d;
                }
            }
            if (device == null) {
                device = new IotDevice();
                device.uuid = String.valueOf(50001 + devices.size() * 7);
                device.model = model;
                device.mac = mac;
                device.sn = sn;
                devices.add(device);
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("uuid", device.uuid);
            return result(OK, data);
        });
        backend.register("mtop.alink.app.core.user.binddevice", call -> {
            IotDevice device = find(devices, call.param("uuid"));
            if (device == null) {
                return result("3001", new JsonObject());
            }
            if (device.owner == null) {
                device.owner = "";
                return result(OK, new JsonObject());
            }
            if (device.owner.isEmpty()) {
                return result(BOUND_TO_SELF, new JsonObject());
            }
            Map<String, Object> manager = new LinkedHashMap<>();
            manager.put("mgrName", device.owner);
            manager.put("mac", device.mac);
            manager.put("sn", device.sn);
            return result(BOUND_TO_OTHER, manager);
        });
        backend.register("mtop.alink.app.core.user.unbinddevice", call -> {
            IotDevice device = find(devices, call.param("uuid"));
            if (device == null || device.owner == null) {
                return result(NO_BIND_RELATION, new JsonObject());
            }
            if (!device.owner.isEmpty()) {
                return result(NO_RIGHT, new JsonObject());
            }
            device.owner = null;
            backend.records().bindings.remove(backend.records().binding(device.uuid));
            return result(OK, new JsonObject());
        });
        backend.register("mtop.alink.app.device.data.post", call -> {
            IotDevice device = find(devices, call.param("uuid"));
            if (device == null || device.owner == null || !device.owner.isEmpty()) {
                return result(NO_RIGHT, new JsonObject());
            }
            device.uploads.add(call.param("deviceData"));
            // The cloud hands a bound device's readings on to the health service.
            if (backend.records().binding(device.uuid) != null) {
                PanelsApis.store(backend, device.uuid, call.param("deviceData"));
            }
            return result(OK, new JsonObject());
        });
        backend.register("mtop.selvodor.fmhealth.smart.device.getalijkdeviceconfig", call -> {
            JsonObject configs = new JsonObject();
            for (JsonElement e : backend.seedList("models")) {
                JsonObject m = e.getAsJsonObject();
                if (m.has("bleName")) {
                    JsonObject config = new JsonObject();
                    config.addProperty("matchType", m.get("bleMatchType").getAsString());
                    config.addProperty("bleName", m.get("bleName").getAsString());
                    configs.add(m.get("deviceModel").getAsString(), config);
                }
            }
            Map<String, Object> out = result(OK, new JsonObject());
            out.put("deviceList", configs.toString());
            return out;
        });
    }

    private static IotDevice find(List<IotDevice> devices, String uuid) {
        for (IotDevice d : devices) {
            if (d.uuid.equals(uuid)) {
                return d;
            }
        }
        return null;
    }

    /** The cloud's answer: code, messages and data. */
    static Map<String, Object> result(String code, Object data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", code);
        out.put("msg", OK.equals(code) ? "success" : "fail " + code);
        out.put("message", out.get("msg"));
        out.put("description", OK.equals(code) ? "" : "错误码" + code);
        out.put("data", data);
        return out;
    }
}
