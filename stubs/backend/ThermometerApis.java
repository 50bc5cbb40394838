package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The thermometers' APIs of the backend replacement: a child thermometer's range of the day and
 * its alias, a member's pre-pregnancy index (latest basal temperature, period info on file, the
 * device bound), period info by member, and basal temperatures entered by hand, which ask for a
 * confirmation outside the usual basal range. Temperatures are readings of kind "temperature" in
 * Records; period info is kept here; links come from the data file's "thermometer" entry.
 */
class ThermometerApis {
    private static final String API = "mtop.selvodor.fmhealth.smart.thermometer.";
    static final String PARAM_ERROR = "FAIL_BIZ_PARAM_ERROR";
    /** Basal temperatures outside this range (°C) are stored only once the user confirms them. */
    static final double BASAL_LOW = 36.0;
    static final double BASAL_HIGH = 37.5;

    private final Backend backend;
    /** Period info by member: cycle, days, beginDate. */
    private final Map<String, Map<String, Object>> periods = new HashMap<>();

    private ThermometerApis(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend backend) {
        ThermometerApis a = new ThermometerApis(backend);
        backend.register(API + "findmeasuredata", a::findMeasureData);
        backend.register(API + "savedevicealias", a::saveAlias);
        backend.register("mtop.selvodor.fmhealth.thermometer.prepregnantindex", a::pregnantIndex);
        backend.register(API + "getperiodmsg", a::periodMessage);
        backend.register(API + "saveperiodmsg", a::savePeriodMessage);
        backend.register(API + "edittemperature", a::editTemperature);
    }

    /**
     * The device's alias and the range of its temperatures today, as the answer's text says. The
     * time window sent is not used: the app sends the same fixed 1970 window on every call.
     */
    private Object findMeasureData(Backend.Call call) throws Backend.ApiError {
        Records.Binding binding = Devices.bound(backend.records(), call.param("deviceId"));
        double min = Double.MAX_VALUE;
        double max = 0;
        long today = Records.startOfToday();
        for (Records.Reading r : backend.records().ofDevice(binding.deviceId)) {
            if ("temperature".equals(r.kind) && r.time >= today && r.time < today + Records.DAY) {
                min = Math.min(min, r.value);
                max = Math.max(max, r.value);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("deviceId", binding.deviceId);
        out.put("deviceAlias", binding.deviceAlias);
        out.put("tempRange", max == 0 ? "今日暂无体温记录" : String.format(Locale.ROOT, "今日体温%.1f℃~%.1f℃", min, max));
        out.put("babyHisLinkUrl", link("babyHisLinkUrl"));
        out.put("requestUrl", "");
        return out;
    }

    /** A child's name for the device, at most 8 characters. */
    private Object saveAlias(Backend.Call call) throws Backend.ApiError {
        Records.Binding binding = Devices.bound(backend.records(), call.param("deviceId"));
        String alias = call.opt("deviceAlias", "").trim();
        boolean valid = !alias.isEmpty() && alias.codePointCount(0, alias.length()) <= 8;
        if (valid) {
            binding.deviceAlias = alias;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", valid);
        return out;
    }

    /** A member's latest basal temperature, whether period info is on file and the device is bound. */
    private Object pregnantIndex(Backend.Call call) throws Backend.ApiError {
        JsonObject member = backend.member(call.param("memberUserId"));
        String memberId = member.get("memberUserId").getAsString();
        Records.Reading latest = null;
        for (Records.Reading r : backend.records().readings) {
            if ("temperature".equals(r.kind) && memberId.equals(r.memberUserId) && (latest == null || r.time > latest.time)) {
                latest = r;
            }
        }
        String deviceId = call.opt("deviceId", "0");
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("relationName", member.get("relationName").getAsString());
        out.put("iconsUrl", member.has("photoUrl") ? member.get("photoUrl").getAsString() : "");
        if (latest != null) {
            out.put("measureValue", latest.value);
            out.put("measureDate", day(latest.time));
            out.put("temperatureStatus", Health.temperatureStatus(latest.value));
        } else {
            out.put("temperatureStatus", 1);
        }
        out.put("flag", periods.containsKey(memberId) ? 1 : 0);
        out.put("bindStatus", !"0".equals(deviceId) && backend.records().binding(deviceId) != null ? 1 : 0);
        out.put("doctorLinkUrl", link("doctorLinkUrl"));
        out.put("msgUrl", "");
        return out;
    }

    /** Period info on file for the member (zeros and no date when none), and the family to pick the user from. */
    private Object periodMessage(Backend.Call call) throws Backend.ApiError {
        String memberId = backend.member(call.param("memberUserId")).get("memberUserId").getAsString();
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> saved = periods.get(memberId);
        out.put("cycle", saved == null ? 0 : saved.get("cycle"));
        out.put("days", saved == null ? 0 : saved.get("days"));
        out.put("beginDate", saved == null ? "" : saved.get("beginDate"));
        out.put("memberList", backend.seedList("members"));
        return out;
    }

    /**
     * Keeps the member's period info. Without a member it is the device's user's; a member named
     * for a bound device becomes its user.
     */
    private Object savePeriodMessage(Backend.Call call) throws Backend.ApiError {
        String deviceId = call.opt("deviceId", "0");
        Records.Binding binding = backend.records().binding(deviceId);
        String memberId = call.opt("memberUserId", null);
        if (memberId == null) {
            if (binding == null || binding.belongUserIds.size() != 1) {
                throw new Backend.ApiError(Backend.PARAM_MISSING, "缺少参数memberUserId");
            }
            memberId = binding.belongUserIds.get(0);
        }
        memberId = backend.member(memberId).get("memberUserId").getAsString();
        int days = intParam(call, "days");
        int cycle = intParam(call, "cycle");
        String beginDate = call.param("beginDate");
        if (days < 1 || days > 15 || cycle < 15 || cycle > 90 || parseDay(beginDate) > Records.startOfToday()) {
            throw new Backend.ApiError(PARAM_ERROR, "经期信息不正确");
        }
        if (binding != null) {
            binding.belongUserIds = new ArrayList<>();
            binding.belongUserIds.add(memberId);
        }
        Map<String, Object> saved = new LinkedHashMap<>();
        saved.put("cycle", cycle);
        saved.put("days", days);
        saved.put("beginDate", beginDate);
        periods.put(memberId, saved);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("flag", true);
        return out;
    }

    /**
     * A basal temperature of a day: sets the value of the reading named by pkId or of the member's
     * latest reading of that day (its time stays), else adds one at the day's start. Outside the
     * usual basal range it is stored only when isCheck is 1; before that the answer asks the user
     * to confirm (isCheck 1 with a tip).
     */
    private Object editTemperature(Backend.Call call) throws Backend.ApiError {
        String memberId = backend.member(call.param("memberUserId")).get("memberUserId").getAsString();
        double value;
        try {
            value = Double.parseDouble(call.param("value"));
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(PARAM_ERROR, "体温的值不正确");
        }
        long day = parseDay(call.param("measureDay"));
        if (value < 35 || value > 42 || day > Records.startOfToday()) {
            throw new Backend.ApiError(PARAM_ERROR, "体温的值不正确");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if ((value < BASAL_LOW || value > BASAL_HIGH) && !"1".equals(call.opt("isCheck", "0"))) {
            out.put("isCheck", 1);
            out.put("tip", String.format(Locale.ROOT, "%.2f℃超出基础体温常见范围，确认保存？", value));
            return out;
        }
        Records.Reading reading = null;
        String pkId = call.opt("pkId", null);
        for (Records.Reading r : backend.records().readings) {
            boolean same = pkId != null ? pkId.equals(String.valueOf(r.id))
                    : r.time >= day && r.time < day + Records.DAY;
            if ("temperature".equals(r.kind) && memberId.equals(r.memberUserId) && same
                    && (reading == null || r.time > reading.time)) {
                reading = r;
            }
        }
        if (reading == null) {
            if (pkId != null) {
                throw new Backend.ApiError(RecordsApis.DATA_NOT_FOUND, "数据不存在");
            }
            reading = new Records.Reading();
            reading.kind = "temperature";
            reading.memberUserId = memberId;
            String deviceId = call.opt("deviceId", "0");
            reading.deviceId = backend.records().binding(deviceId) != null ? deviceId : null;
            reading.id = backend.records().nextReadingId();
            reading.time = day;
            backend.records().readings.add(reading);
        }
        reading.value = value;
        out.put("isCheck", 0);
        return out;
    }

    private String link(String name) {
        JsonElement links = backend.seed.get("thermometer");
        return links != null && links.getAsJsonObject().has(name) ? links.getAsJsonObject().get(name).getAsString() : "";
    }

    private static int intParam(Backend.Call call, String name) throws Backend.ApiError {
        try {
            return Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(PARAM_ERROR, name + "的值不正确");
        }
    }

    private static long parseDay(String text) throws Backend.ApiError {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            format.setLenient(false);
            return format.parse(text).getTime();
        } catch (ParseException e) {
            throw new Backend.ApiError(PARAM_ERROR, "日期的格式不正确");
        }
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(time);
    }
}
