package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device APIs of the backend replacement: identify a found or scanned device, register and
 * bind it to the account, list, rename the Wi-Fi of and unbind bindings, and who owns a device's
 * readings (and the member of each user button). A device is found again by model and mac or
 * device code; one bound to another account can't be bound.
 */
class Devices {
    static final String NOT_BOUND = "FAIL_BIZ_DEVICE_NOT_BOUND";
    static final String BOUND_ELSEWHERE = "FAIL_BIZ_DEVICE_BOUND";
    private static final String API = "mtop.selvodor.fmhealth.smart.";

    static void register(final Backend backend) {
        final Records records = backend.records();
        backend.register(API + "device.getbluetooth", call -> {
            JsonObject model = Catalogue.model(backend, call.param("deviceModel"));
            String mac = call.opt("macAddress", null);
            // A glucose meter (type 03) is found by its serial number, which is its device code.
            return deviceInfo(backend, model, mac, "03".equals(model.get("deviceType").getAsString()) ? mac : null);
        });
        backend.register(API + "device.resolve", call -> {
            String content = call.param("content");
            for (JsonElement e : backend.seedList("qrCodes")) {
                JsonObject qr = e.getAsJsonObject();
                if (qr.get("content").getAsString().equals(content)) {
                    return deviceInfo(backend, Catalogue.model(backend, qr.get("deviceModel").getAsString()), null,
                            qr.get("deviceCode").getAsString());
                }
            }
            Map<String, Object> unknown = new LinkedHashMap<>();
            unknown.put("deviceSource", -1);
            return unknown;
        });
        backend.register(API + "device.register", call -> {
            JsonObject model = Catalogue.model(backend, call.param("deviceModel"));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("result", records.deviceId(model.get("deviceModel").getAsString(),
                    call.opt("macAddress", null), call.opt("deviceCode", null)));
            return out;
        });
        backend.register(API + "device.bind", call -> {
            JsonObject model = Catalogue.model(backend, call.param("deviceModel"));
            String mac = call.opt("macAddress", null);
            String code = call.opt("deviceCode", null);
            String deviceId = call.opt("deviceId", null);
            if (deviceId == null) {
                deviceId = records.deviceId(model.get("deviceModel").getAsString(), mac, code);
            }
            Records.Binding binding = records.binding(deviceId);
            int bindFlag = 2;
            if (binding == null && boundElsewhere(backend, model.get("deviceModel").getAsString(), mac, code)) {
                throw new Backend.ApiError(BOUND_ELSEWHERE, "该设备已被其他账号绑定");
            }
            if (binding == null) {
                bindFlag = 1;
                binding = new Records.Binding();
                binding.deviceId = deviceId;
                binding.model = model;
                binding.deviceModel = model.get("deviceModel").getAsString();
                binding.macAddress = mac;
                binding.deviceCode = code;
                binding.linkType = Integer.parseInt(call.opt("linkType", model.get("linkType").getAsString()));
                if (backend.seedList("members").size() == 1) {
                    binding.belongUserIds.add(backend.seedList("members").get(0).getAsJsonObject().get("memberUserId").getAsString());
                }
                records.bindings.add(binding);
            }
            binding.wifiName = call.opt("wifiName", binding.wifiName);
            Map<String, Object> out = bindingInfo(backend, binding);
            out.put("bindFlag", bindFlag);
            return out;
        });
        backend.register(API + "device.unbind", call -> {
            records.bindings.remove(bound(records, call.param("deviceId")));
            return new JsonObject();
        });
        backend.register(API + "device.updatewifiname", call -> {
            Records.Binding binding = bound(records, call.param("deviceId"));
            binding.wifiName = call.param("wifiName");
            return bindingInfo(backend, binding);
        });
        backend.register(API + "device.getbinddevice", call -> {
            String category = call.opt("categoryType", null);
            int linkType = Integer.parseInt(call.opt("linkType", "-1"));
            List<Object> result = new ArrayList<>();
            for (Records.Binding b : records.bindings) {
                if ((category == null || category.equals(b.model.get("categoryType").getAsString()))
                        && (linkType == -1 || linkType == b.linkType)) {
                    Map<String, Object> row = Catalogue.pick(b.model, "deviceName", "deviceLogo", "deviceModel", "deviceType",
                            "categoryType", "linkType");
                    row.put("deviceId", b.deviceId);
                    // A Wi-Fi device goes by the name of its Wi-Fi network.
                    row.put("deviceAlias", b.linkType == 2 ? b.wifiName : b.deviceAlias);
                    row.put("deviceCode", b.deviceCode);
                    row.put("macAddress", b.macAddress);
                    row.put("bindType", "0");
                    result.add(row);
                }
            }
            return Catalogue.listResult(result);
        });
        backend.register(API + "family.getmyfamily", call -> Catalogue.listResult(backend.seedList("members").asList()));
        backend.register(API + "device.binddeviceuser", call -> {
            List<String> users = ids(call.param("userIds"));
            for (String deviceId : ids(call.param("deviceId"))) {
                own(records, bound(records, deviceId), users);
            }
            return new JsonObject();
        });
        backend.register(API + "device.querybelonguser", call -> {
            Records.Binding binding = bound(records, call.param("deviceId"));
            List<Object> users = new ArrayList<>();
            for (JsonElement e : backend.seedList("members")) {
                JsonObject m = e.getAsJsonObject();
                Map<String, Object> user = new LinkedHashMap<>();
                user.put("userId", m.get("memberUserId").getAsString());
                user.put("relationName", m.get("relationName").getAsString());
                user.put("belongStatus", binding.belongUserIds.contains(m.get("memberUserId").getAsString()));
                user.put("onlyOneUser", backend.seedList("members").size() == 1);
                users.add(user);
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("deviceSource", binding.model.get("deviceSource").getAsInt());
            info.put("deviceUsers", users);
            List<Object> buttons = new ArrayList<>();
            if (binding.model.has("userButtons")) {
                for (JsonElement role : binding.model.getAsJsonArray("userButtons")) {
                    Map<String, Object> button = new LinkedHashMap<>();
                    button.put("roleName", role.getAsString());
                    String userId = binding.roleUsers.get(role.getAsString());
                    if (userId != null) {
                        button.put("userId", userId);
                        button.put("relationName", backend.member(userId).get("relationName").getAsString());
                    }
                    buttons.add(button);
                }
            }
            info.put("deviceUserExts", buttons);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("model", info);
            return out;
        });
        backend.register(API + "device.changebelonguser", call -> {
            Records.Binding binding = bound(records, call.param("deviceId"));
            Map<String, String> roleUsers = new LinkedHashMap<>();
            for (String pair : ids(call.opt("roleRelation", ""))) {
                String[] userRole = pair.split(":", 2);
                if (userRole.length == 2) {
                    roleUsers.put(userRole[1], backend.member(userRole[0]).get("memberUserId").getAsString());
                }
            }
            own(records, binding, ids(call.opt("userIds", "")));
            binding.roleUsers = roleUsers;
            return new JsonObject();
        });
    }

    /** The device's readings belong to these members; with one member, its unowned readings become theirs. */
    private static void own(Records records, Records.Binding binding, List<String> users) {
        binding.belongUserIds = new ArrayList<>(users);
        if (users.size() == 1) {
            for (Records.Reading r : records.readings) {
                if (binding.deviceId.equals(r.deviceId) && r.memberUserId == null) {
                    r.memberUserId = users.get(0);
                }
            }
        }
    }

    private static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        for (String id : Arrays.asList(list.split(","))) {
            if (!id.trim().isEmpty()) {
                out.add(id.trim());
            }
        }
        return out;
    }

    /** The device is bound to another account (the data file's otherAccountBindings). */
    private static boolean boundElsewhere(Backend backend, String model, String mac, String code) {
        for (JsonElement e : backend.seedList("otherAccountBindings")) {
            JsonObject b = e.getAsJsonObject();
            if (b.get("deviceModel").getAsString().equals(model)
                    && ((mac != null && b.has("macAddress") && mac.equalsIgnoreCase(b.get("macAddress").getAsString()))
                    || (code != null && b.has("deviceCode") && code.equals(b.get("deviceCode").getAsString())))) {
                return true;
            }
        }
        return false;
    }

    static Records.Binding bound(Records records, String deviceId) throws Backend.ApiError {
        Records.Binding binding = records.binding(deviceId);
        if (binding == null) {
            throw new Backend.ApiError(NOT_BOUND, "设备未绑定");
        }
        return binding;
    }

    /** A model as a found device: its catalogue fields, and its binding when the account has one. */
    private static Map<String, Object> deviceInfo(Backend backend, JsonObject model, String mac, String code) {
        Records.Binding binding = backend.records().find(model.get("deviceModel").getAsString(), mac, code);
        Map<String, Object> info = binding != null ? bindingInfo(backend, binding) : modelInfo(model);
        info.put("macAddress", mac);
        info.put("deviceMac", mac);
        info.put("deviceCode", code);
        info.put("bindType", model.has("bindType") ? model.get("bindType").getAsInt() : 0);
        return info;
    }

    private static Map<String, Object> modelInfo(JsonObject model) {
        Map<String, Object> info = Catalogue.pick(model, "deviceModel", "deviceName", "deviceLogo", "deviceType",
                "categoryType", "linkType", "deviceSource", "deviceSupply");
        info.put("linkUrl", model.has("mainBoardUrl") ? model.get("mainBoardUrl").getAsString() : "");
        return info;
    }

    static Map<String, Object> bindingInfo(Backend backend, Records.Binding b) {
        Map<String, Object> info = modelInfo(b.model);
        info.put("deviceId", b.deviceId);
        info.put("macAddress", b.macAddress);
        info.put("deviceMac", b.macAddress);
        info.put("deviceCode", b.deviceCode);
        info.put("ssid", b.wifiName);
        info.put("category", b.model.get("categoryType").getAsString());
        info.put("needSetBelongUser", b.belongUserIds.isEmpty() ? 1 : 0);
        List<Object> owners = new ArrayList<>();
        for (String id : b.belongUserIds) {
            Map<String, Object> owner = new LinkedHashMap<>();
            owner.put("belongUserId", id);
            owners.add(owner);
        }
        info.put("belongUserList", owners);
        return info;
    }
}
