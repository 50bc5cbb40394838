package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The backend replacement's state: the account's device bindings and the readings of its
 * devices and members, seeded from the data file (a reading's day is given as days before today).
 */
class Records {
    static final long DAY = 24L * 60 * 60 * 1000;

    /** One device bound to the account. */
    static class Binding {
        String deviceId;
        String deviceModel;
        String macAddress;
        String deviceCode;
        String wifiName;
        String deviceAlias;
        int linkType;
        List<String> belongUserIds = new ArrayList<>();
        /** The member of each user button of a device with buttons (the model's userButtons): role to member id. */
        java.util.Map<String, String> roleUsers = new java.util.LinkedHashMap<>();
        JsonObject model;
    }

    /** One reading: kind sugar (mmol/L, meal type), pressure (systolic/diastolic, pulse), weight (kg), temperature (°C). */
    static class Reading {
        long id;
        String kind;
        String deviceId;
        String memberUserId;
        double value;
        int type;
        int systolic;
        int diastolic;
        int heartRate;
        long time;
    }

    final List<Binding> bindings = new ArrayList<>();
    /** Every device the backend has an id for, bound or not: id to "model|mac|code". */
    private final java.util.Map<String, String> devices = new java.util.LinkedHashMap<>();
    final List<Reading> readings = new ArrayList<>();
    /** Weight-loss plans by member id (the plan APIs name no member: the plan is the account holder's). */
    final java.util.Map<String, java.util.Map<String, Object>> lossPlans = new java.util.LinkedHashMap<>();
    /** Recipe variant per day, menu and meal ("yyyy-MM-dd|menu|meal"), moved on by "another one". */
    final java.util.Map<String, Integer> recipeVariants = new java.util.LinkedHashMap<>();
    /** The members' opened menus ("memberUserId|lowSugar" or "|lowSalt"), seeded from the data file's recipes.openMenus. */
    final java.util.Set<String> openMenus = new java.util.LinkedHashSet<>();
    private long nextId = 90001;

    Records(Backend backend) throws Backend.ApiError {
        for (JsonElement e : backend.seedList("bindings")) {
            JsonObject b = e.getAsJsonObject();
            Binding binding = new Binding();
            binding.deviceId = b.get("deviceId").getAsString();
            binding.model = Catalogue.model(backend, b.get("deviceModel").getAsString());
            binding.deviceModel = binding.model.get("deviceModel").getAsString();
            binding.linkType = binding.model.get("linkType").getAsInt();
            binding.macAddress = text(b, "macAddress");
            binding.deviceCode = text(b, "deviceCode");
            for (JsonElement id : b.getAsJsonArray("belongUserIds")) {
                binding.belongUserIds.add(id.getAsString());
            }
            bindings.add(binding);
            devices.put(binding.deviceId, key(binding.deviceModel, binding.macAddress, binding.deviceCode));
        }
        long today = startOfToday();
        for (JsonElement e : backend.seedList("readings")) {
            JsonObject r = e.getAsJsonObject();
            Reading reading = new Reading();
            reading.id = nextId++;
            reading.kind = r.get("kind").getAsString();
            reading.deviceId = text(r, "deviceId");
            reading.memberUserId = text(r, "memberUserId");
            reading.value = r.has("value") ? r.get("value").getAsDouble() : 0;
            reading.type = r.has("type") ? r.get("type").getAsInt() : 0;
            reading.systolic = r.has("systolic") ? r.get("systolic").getAsInt() : 0;
            reading.diastolic = r.has("diastolic") ? r.get("diastolic").getAsInt() : 0;
            reading.heartRate = r.has("heartRate") ? r.get("heartRate").getAsInt() : 0;
            String[] hm = r.get("time").getAsString().split(":");
            reading.time = today - r.get("daysAgo").getAsInt() * DAY
                    + (Integer.parseInt(hm[0]) * 60L + Integer.parseInt(hm[1])) * 60 * 1000;
            readings.add(reading);
        }
        // Early in the day the data file's times of today may not have come yet: those readings
        // are spread, in their order, over the part of today that ended a minute ago.
        long passed = Math.max(0, System.currentTimeMillis() - 60 * 1000 - today);
        long latest = today;
        for (Reading reading : readings) {
            latest = Math.max(latest, reading.time);
        }
        if (latest - today > passed) {
            for (Reading reading : readings) {
                if (reading.time >= today) {
                    reading.time = today + (reading.time - today) * passed / (latest - today + 1);
                }
            }
        }
        for (java.util.Map.Entry<String, JsonElement> e : backend.seed.getAsJsonObject("recipes").getAsJsonObject("openMenus").entrySet()) {
            for (JsonElement menu : e.getValue().getAsJsonArray()) {
                openMenus.add(e.getKey() + "|" + menu.getAsString());
            }
        }
    }

    /** The id of a new reading. */
    synchronized long nextReadingId() {
        return nextId++;
    }

    /** The id of a device, issued the first time the device is seen. */
    String deviceId(String model, String mac, String code) {
        String key = key(model, mac, code);
        for (java.util.Map.Entry<String, String> e : devices.entrySet()) {
            if (e.getValue().equals(key)) {
                return e.getKey();
            }
        }
        String id = String.valueOf(nextId++);
        devices.put(id, key);
        return id;
    }

    Binding binding(String deviceId) {
        for (Binding b : bindings) {
            if (b.deviceId.equals(deviceId)) {
                return b;
            }
        }
        return null;
    }

    /** The account's binding of the device with this model and mac or code, or null. */
    Binding find(String model, String mac, String code) {
        for (Binding b : bindings) {
            if (b.deviceModel.equals(model) && ((mac != null && mac.equalsIgnoreCase(b.macAddress))
                    || (code != null && code.equals(b.deviceCode)))) {
                return b;
            }
        }
        return null;
    }

    private static String key(String model, String mac, String code) {
        return model + "|" + (mac == null ? "" : mac.toUpperCase(Locale.ROOT)) + "|" + (code == null ? "" : code);
    }

    /** A device's readings, newest first. */
    List<Reading> ofDevice(String deviceId) {
        List<Reading> out = new ArrayList<>();
        for (Reading r : readings) {
            if (deviceId.equals(r.deviceId)) {
                out.add(r);
            }
        }
        out.sort((a, b) -> Long.compare(b.time, a.time));
        return out;
    }

    static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static String minuteText(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(time);
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }
}
