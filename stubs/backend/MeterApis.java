package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The glucose meter's batch upload of the backend replacement: each new valid reading becomes a
 * blood-sugar reading of the member; a reading the backend already has from that meter (device
 * code) at that time is skipped. Answers the new readings only, with their status.
 */
class MeterApis {
    /** Meal type of a meter reading: the meter does not know it, so random (7). */
    static final int RANDOM = 7;
    static final String[] MEASURE_TYPE_WORDS = {"睡前", "早餐前", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "随机"};

    static void register(final Backend backend) {
        final Records records = backend.records();
        backend.register("mtop.selvodor.fmhealth.diabetes.batchmeasuredata", call -> {
            String memberId = call.param("memberId");
            backend.member(memberId);
            String deviceCode = call.param("deviceCode");
            String supply = call.opt("deviceSupply", "");
            String deviceId = null;
            for (Records.Binding b : records.bindings) {
                if (deviceCode.equalsIgnoreCase(b.deviceCode)) {
                    deviceId = b.deviceId;
                }
            }
            if (deviceId == null) {
                deviceId = records.deviceId(supply, null, deviceCode);
            }
            JsonArray list;
            try {
                list = JsonParser.parseString(call.param("bloodSugarList")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new Backend.ApiError(Backend.PARAM_MISSING, "bloodSugarList格式错误");
            }
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            List<Records.Reading> added = new ArrayList<>();
            for (JsonElement e : list) {
                Records.Reading reading = reading(e, in);
                if (reading == null || known(records, deviceId, reading.time)) {
                    continue;
                }
                reading.id = records.nextReadingId();
                reading.kind = "sugar";
                reading.deviceId = deviceId;
                reading.memberUserId = memberId;
                reading.type = RANDOM;
                records.readings.add(reading);
                added.add(reading);
            }
            added.sort((a, b) -> Long.compare(b.time, a.time));
            List<Map<String, Object>> result = new ArrayList<>();
            for (Records.Reading r : added) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("type", 1);
                row.put("bloodSugarMeasureType", MEASURE_TYPE_WORDS[r.type]);
                row.put("bloodSugarValue", String.format(Locale.ROOT, "%.2f", r.value));
                row.put("measureDate", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(r.time));
                row.put("measureTime", new SimpleDateFormat("HH:mm", Locale.CHINA).format(r.time));
                row.put("bloodSugarStatus", Health.sugarStatus(r.value, r.type));
                result.add(row);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("result", result);
            return out;
        });
    }

    /** A reading of the list: value (mmol/L, above 0 and at most 33.3) and time; null if not valid. */
    private static Records.Reading reading(JsonElement e, SimpleDateFormat in) {
        if (!e.isJsonObject()) {
            return null;
        }
        JsonObject o = e.getAsJsonObject();
        try {
            Records.Reading reading = new Records.Reading();
            reading.value = Double.parseDouble(o.get("value").getAsString());
            reading.time = in.parse(o.get("when").getAsString()).getTime();
            return reading.value > 0 && reading.value <= 33.3 ? reading : null;
        } catch (RuntimeException | ParseException ex) {
            return null;
        }
    }

    private static boolean known(Records records, String deviceId, long time) {
        for (Records.Reading r : records.readings) {
            if ("sugar".equals(r.kind) && deviceId.equals(r.deviceId) && r.time == time) {
                return true;
            }
        }
        return false;
    }
}
