package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device catalogue APIs of the backend replacement, read from the data file's categories and
 * models. A model or category shows only to app versions at or above its minVersion.
 */
class Catalogue {
    static final String MODEL_NOT_FOUND = "FAIL_BIZ_DEVICE_MODEL_NOT_FOUND";

    static void register(final Backend backend) {
        backend.register("mtop.selvodor.fmhealth.smart.device.category", call -> listResult(categories(backend, call)));
        backend.register("mtop.selvodor.fmhealth.smart.device.subcategory", call -> {
            String categoryType = call.param("categoryType");
            int version = version(call);
            List<Map<String, Object>> result = new ArrayList<>();
            for (JsonElement e : backend.seedList("models")) {
                JsonObject m = e.getAsJsonObject();
                if (categoryType.equals(m.get("categoryType").getAsString()) && shown(m, version)) {
                    Map<String, Object> row = pick(m, "deviceModel", "deviceName", "deviceLogo");
                    row.put("linkType", m.get("linkType").getAsString());
                    result.add(row);
                }
            }
            return listResult(result);
        });
        backend.register("mtop.selvodor.fmhealth.smart.device.detail", call -> {
            Map<String, Object> detail = pick(model(backend, call.param("deviceModel")), "deviceType", "deviceModel",
                    "deviceName", "deviceDesc", "deviceLogo", "linkType", "deviceDescUrl", "linkUrl", "categoryType",
                    "deviceSupply");
            detail.put("userId", backend.seed.getAsJsonObject("account").get("userId").getAsLong());
            return detail;
        });
    }

    /** The categories shown to the calling app version. */
    static List<Map<String, Object>> categories(Backend backend, Backend.Call call) throws Backend.ApiError {
        int version = version(call);
        List<Map<String, Object>> result = new ArrayList<>();
        for (JsonElement e : backend.seedList("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (shown(c, version)) {
                result.add(pick(c, "categoryName", "categoryLogo", "categoryType"));
            }
        }
        return result;
    }

    static JsonObject model(Backend backend, String deviceModel) throws Backend.ApiError {
        for (JsonElement e : backend.seedList("models")) {
            if (e.getAsJsonObject().get("deviceModel").getAsString().equals(deviceModel)) {
                return e.getAsJsonObject();
            }
        }
        throw new Backend.ApiError(MODEL_NOT_FOUND, "设备型号不存在");
    }

    private static int version(Backend.Call call) throws Backend.ApiError {
        try {
            return Integer.parseInt(call.param("deviceVersion"));
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(Backend.PARAM_MISSING, "deviceVersion");
        }
    }

    private static boolean shown(JsonObject entry, int version) {
        return !entry.has("minVersion") || entry.get("minVersion").getAsInt() <= version;
    }

    static Map<String, Object> pick(JsonObject from, String... names) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String name : names) {
            if (from.has(name)) {
                out.put(name, from.get(name));
            }
        }
        return out;
    }

    static Map<String, Object> listResult(List<?> result) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", result);
        return out;
    }
}
