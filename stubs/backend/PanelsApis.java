package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The category panels' APIs: a category's base page (bound devices, owners to set, readings that
 * belong to no member), a member's blood-sugar, blood-pressure and weight pages computed from the
 * readings, hot answers by label from the data file, and readings uploaded by a device page
 * (stored under the binding's single owner, else as belonging to no member).
 */
class PanelsApis {
    private static final String API = "mtop.selvodor.fmhealth.smart.";
    private static final String[] SUGAR_WORDS = {"偏低", "正常", "偏高"};
    private static final String[] BMI_WORDS = {"偏瘦", "正常", "超重", "肥胖", "重度肥胖"};
    private static final String[] MEAL_WORDS = {"睡前", "早餐前", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "随机"};

    static void register(final Backend backend) {
        final Records records = backend.records();
        backend.register(API + "diabetes.getbasepage", call -> {
            String category = call.param("categoryType");
            List<Object> bluetooth = new ArrayList<>();
            List<Object> other = new ArrayList<>();
            List<String> unowned = new ArrayList<>();
            int belongDataNum = 0;
            for (Records.Binding b : records.bindings) {
                if (!category.equals(b.model.get("categoryType").getAsString())) {
                    continue;
                }
                Map<String, Object> info = Devices.bindingInfo(backend, b);
                if (b.linkType == 1) {
                    info.put("extendValMap", tips(backend, category));
                }
                (b.linkType == 1 ? bluetooth : other).add(info);
                if (b.belongUserIds.isEmpty()) {
                    unowned.add(b.deviceId);
                }
                for (Records.Reading r : records.ofDevice(b.deviceId)) {
                    if (r.memberUserId == null) {
                        belongDataNum++;
                    }
                }
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("bindDeviceFlag", bluetooth.size() + other.size() > 0 ? 1 : 0);
            page.put("needSetBelongUser", unowned.isEmpty() ? 0 : 1);
            page.put("deviceIds", String.join(",", unowned));
            page.put("belongDataNum", belongDataNum);
            page.put("blueToothDeviceList", bluetooth);
            page.put("otherDeviceList", other);
            return page;
        });
        backend.register(API + "hotanswer.get", call -> {
            String label = call.param("labelId");
            List<Object> list = new ArrayList<>();
            for (JsonElement e : backend.seedList("hotAnswers")) {
                JsonObject a = e.getAsJsonObject();
                if (label.equals(a.get("labelId").getAsString())) {
                    list.add(a);
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("hotAnswerList", list);
            return out;
        });
        backend.register(API + "diabetes.getmainpage", call -> {
            String member = backend.member(call.param("memberUserId")).get("memberUserId").getAsString();
            List<Object> chart = new ArrayList<>();
            Records.Reading latest = null;
            for (Records.Reading r : ofMember(records, "sugar", member)) {
                if (latest == null) {
                    latest = r;
                }
                if (chart.size() < 7) {
                    Map<String, Object> point = new LinkedHashMap<>();
                    point.put("bloodSugerValue", String.valueOf(r.value));
                    point.put("measureTime", Records.minuteText(r.time) + " " + MEAL_WORDS[Math.max(0, Math.min(7, r.type))]);
                    point.put("status", SUGAR_WORDS[Health.sugarStatus(r.value, r.type)]);
                    chart.add(point);
                }
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("bloodSugarList", chart);
            page.put("diabetesInitFlag", 0);
            if (latest != null) {
                String word = SUGAR_WORDS[Health.sugarStatus(latest.value, latest.type)];
                Map<String, Object> suggest = new LinkedHashMap<>();
                suggest.put("bloodSugerStatus", word);
                suggest.put("advice", advice(backend, "sugar", word));
                page.put("bloodSugarSuggest", suggest);
            }
            page.putAll(RecordsApis.recipeCard(backend, member, "100"));
            return page;
        });
        backend.register(API + "bloodpressure.getmainpage", call -> {
            String member = backend.member(call.param("memberUserId")).get("memberUserId").getAsString();
            List<Records.Reading> readings = ofMember(records, "pressure", member);
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("controlTarget", "控制目标 <140/90mmHg");
            if (!readings.isEmpty()) {
                Records.Reading latest = readings.get(0);
                String word = Health.PRESSURE_WORDS[Health.pressureStatus(latest.systolic, latest.diastolic)];
                page.put("systolicPressure", latest.systolic);
                page.put("diastolicPressure", latest.diastolic);
                page.put("heartRate", latest.heartRate);
                page.put("measureTime", Records.minuteText(latest.time));
                page.put("measureStatus", word);
                page.put("adviceTitle", "血压" + word + "建议");
                page.put("advice", advice(backend, "pressure", word));
                page.put("reportFlag", within(readings, 7) >= 3 ? 1 : 0);
            }
            page.putAll(RecordsApis.recipeCard(backend, member, "101"));
            return page;
        });
        backend.register(API + "weight.getmainpage", call -> {
            JsonObject member = backend.member(call.param("memberUserId"));
            int height = member.has("height") ? member.get("height").getAsInt() : 0;
            List<Records.Reading> readings = ofMember(records, "weight", member.get("memberUserId").getAsString());
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("height", height);
            page.put("weightFlag", height > 0 ? 1 : 0);
            page.put("birthday", member.has("birthday") ? member.get("birthday").getAsString() : null);
            page.put("microList", new ArrayList<>());
            if (!readings.isEmpty()) {
                Records.Reading latest = readings.get(0);
                double bmi = Health.bmi(latest.value, height);
                int status = Health.bmiStatus(bmi);
                page.put("measureValue", latest.value);
                page.put("measureTime", Records.minuteText(latest.time));
                page.put("bmiValue", bmi);
                page.put("status", height > 0 ? status : -2);
                page.put("bmiStatus", height > 0 ? BMI_WORDS[status + 1] : "未设置身高");
                page.put("bmiTip", "BMI = 体重(kg) / 身高(m)²");
                page.put("bmiDesc", "BMI 18.5~24 为正常，24~28 为超重，28 以上为肥胖");
                page.put("microList", Health.bodyComposition(latest.value, height,
                        member.has("birthday") ? member.get("birthday").getAsString() : null,
                        member.has("gender") && member.get("gender").getAsInt() == 1));
            }
            page.putAll(RecordsApis.recipeCard(backend, member.get("memberUserId").getAsString(), "103"));
            return page;
        });
        backend.register(API + "data.uploaddata", call -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("result", store(backend, call.param("deviceId"), call.param("data")) > 0);
            return out;
        });
    }

    /**
     * Stores the readings a bound device uploaded (a JSON array, one reading an entry, or one
     * entry alone) under the binding's single owner, else as belonging to no member; what is not a
     * reading is left out. Answers how many were stored.
     */
    static int store(Backend backend, String deviceId, String data) throws Backend.ApiError {
        Records records = backend.records();
        Records.Binding binding = Devices.bound(records, deviceId);
        String kind = kind(binding.model.get("categoryType").getAsString());
        String owner = binding.belongUserIds.size() == 1 ? binding.belongUserIds.get(0) : null;
        int stored = 0;
        JsonElement body = JsonParser.parseString(data);
        JsonArray entries = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
        if (!body.isJsonArray()) {
            entries.add(body);
        }
        for (JsonElement e : entries) {
            Records.Reading r = e.isJsonObject() ? reading(e.getAsJsonObject(), kind) : null;
            if (r != null) {
                r.deviceId = binding.deviceId;
                r.memberUserId = owner;
                r.id = records.nextReadingId();
                records.readings.add(r);
                stored++;
            }
        }
        return stored;
    }

    /** The data file's tips of a category's BLE devices by connect state ("1" Bluetooth off, "3" connecting, "4" connected). */
    private static Map<String, Object> tips(Backend backend, String category) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (JsonElement e : backend.seedList("deviceTips")) {
            JsonObject tip = e.getAsJsonObject();
            if (category.equals(tip.get("categoryType").getAsString())) {
                String key = tip.get("key").getAsString();
                if (!map.containsKey(key)) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("status", Integer.parseInt(key));
                    info.put("details", new ArrayList<>());
                    map.put(key, info);
                }
                ((List<Object>) ((Map<String, Object>) map.get(key)).get("details")).add(tip);
            }
        }
        return map;
    }

    private static String kind(String category) {
        switch (category) {
            case "100":
                return "sugar";
            case "101":
                return "pressure";
            case "102":
                return "temperature";
            default:
                return "weight";
        }
    }

    /**
     * One uploaded entry: each key (the reading's part, "data" when it has one part) holds
     * {when: seconds, value}. A pressure reading has systolic, diastolic and heartRate parts; a
     * sugar reading may carry its meal type as part "type".
     */
    private static Records.Reading reading(JsonObject entry, String kind) {
        Records.Reading r = new Records.Reading();
        r.kind = kind;
        r.type = 7;
        for (Map.Entry<String, JsonElement> part : entry.entrySet()) {
            double value;
            try {
                JsonObject p = part.getValue().getAsJsonObject();
                value = Double.parseDouble(p.get("value").getAsString());
                r.time = p.get("when").getAsLong() * 1000;
            } catch (RuntimeException notAPart) {
                continue;
            }
            switch (part.getKey()) {
                case "systolic":
                    r.systolic = (int) value;
                    break;
                case "diastolic":
                    r.diastolic = (int) value;
                    break;
                case "heartRate":
                    r.heartRate = (int) value;
                    break;
                case "type":
                    r.type = (int) value;
                    break;
                default:
                    r.value = value;
                    break;
            }
        }
        boolean complete = "pressure".equals(kind) ? r.systolic > 0 && r.diastolic > 0 : r.value > 0;
        return complete && r.time > 0 ? r : null;
    }

    /** A member's readings of one kind, newest first. */
    private static List<Records.Reading> ofMember(Records records, String kind, String memberUserId) {
        List<Records.Reading> out = new ArrayList<>();
        for (Records.Reading r : records.readings) {
            if (kind.equals(r.kind) && memberUserId.equals(r.memberUserId)) {
                out.add(r);
            }
        }
        out.sort((a, b) -> Long.compare(b.time, a.time));
        return out;
    }

    private static int within(List<Records.Reading> readings, int days) {
        long since = Records.startOfToday() - (days - 1) * Records.DAY;
        int n = 0;
        for (Records.Reading r : readings) {
            if (r.time >= since) {
                n++;
            }
        }
        return n;
    }

    /** The data file's advice text for a kind of reading and its state word. */
    private static String advice(Backend backend, String kind, String word) {
        for (JsonElement e : backend.seedList("advice")) {
            JsonObject a = e.getAsJsonObject();
            if (kind.equals(a.get("kind").getAsString()) && word.equals(a.get("status").getAsString())) {
                return a.get("text").getAsString();
            }
        }
        return null;
    }
}
