/*
 * Registers handlers on the Backend by API name; each handler reads its parameters from a
 * Backend.Call, rejects bad values with a Backend.ApiError code, and reads or changes the Records
 * that the backend holds, returning a map of plain values. History queries filter readings by
 * kind, member and date range, sort them newest first, cut them into pages by currPage (or
 * curPage) and pageSize, and group sugar and pressure readings by day. The archive calls give
 * unowned readings of bound devices to a member. Recipes pick foods from the seed data by day
 * number, the plan's lossLevel and a variant counter kept in Records per key, so each refresh call
 * steps on through the food list.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The backend replacement's APIs of readings by hand, history and delete, the archive of unowned
 * readings, blood-pressure advice, and the weight-loss plan with its recipes. Readings live in
 * Records (memberUserId null = not yet given to a member), and so do the plans by member, the
 * members' opened menus and the recipe variants of a day; foods and advice texts come from the data file.
 */
class RecordsApis {
    static final String PARAM_ERROR = "FAIL_BIZ_PARAM_ERROR";
    static final String DATA_NOT_FOUND = "FAIL_BIZ_DATA_NOT_FOUND";
    static final String[] STATUS_WORDS = {"偏低", "正常", "偏高"};
    static final String[] BMI_WORDS = {"偏瘦", "正常", "超重", "肥胖", "重度肥胖"};
    /** Meals of a day by meal type 1..4, and the hour each ends. */
    static final String[] MEALS = {"早饭", "午饭", "加餐", "晚饭"};
    static final int[] MEAL_END_HOURS = {10, 14, 17, 24};
    static final String[] KINDS = {null, "sugar", "pressure", "weight"};

    private final Backend backend;

    private RecordsApis(Backend backend) {
        this.backend = backend;
    }

    static void register(Backend backend) {
        RecordsApis a = new RecordsApis(backend);
        backend.register("mtop.selvodor.fmhealth.smart.bloodpressure.createselfmeasuredata", a::createPressure);
        backend.register("mtop.selvodor.fmhealth.smart.weight.createselfmeasuredata", a::createWeight);
        backend.register("mtop.fmhealth.diabetes.report.createSelfMeasureDataMember", a::createSugar);
        backend.register("mtop.selvodor.fmhealth.diabetes.updatemeasuredata", a::updateSugar);
        backend.register("mtop.selvodor.fmhealth.smart.weight.gethistorymsg", a::weightHistory);
        backend.register("mtop.selvodor.fmhealth.smart.diabetes.gethistorymsg", a::sugarHistory);
        backend.register("mtop.selvodor.fmhealth.smart.bloodpressure.gethistorymsg", a::pressureHistory);
        backend.register("mtop.selvodor.fmhealth.smart.data.delmeasuredata", a::deleteReadings);
        backend.register("mtop.selvodor.fmhealth.smart.device.querytempbloodsugar", call -> {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("model", a.unowned(call, "sugar"));
            return out;
        });
        backend.register("mtop.selvodor.fmhealth.smart.weight.queryweighttemp", call -> a.unowned(call, "weight"));
        backend.register("mtop.selvodor.fmhealth.smart.device.updatetempbloodsugar", a::archiveSugar);
        backend.register("mtop.selvodor.fmhealth.smart.weight.updateweighttemp", a::archiveWeight);
        backend.register("mtop.selvodor.fmhealth.smart.user.updateuserheight", a::updateHeight);
        backend.register("mtop.selvodor.fmhealth.smart.data.deltempmeasuredata", a::deleteUnowned);
        backend.register("mtop.selvodor.fmhealth.smart.pressure.querybloodpressureadvice", a::pressureAdvice);
        backend.register("mtop.selvodor.fmhealth.smart.weight.getlossplan", call -> a.lossPlan());
        backend.register("mtop.selvodor.fmhealth.smart.weight.editlossplan", a::editLossPlan);
        backend.register("mtop.selvodor.fmhealth.smart.weight.getrecipebyday", a::recipeByDay);
        backend.register("mtop.selvodor.fmhealth.diet.recipe.refreshrecipe", a::refreshRecipe);
    }

    // ---- readings by hand ----

    private Object createPressure(Backend.Call call) throws Backend.ApiError {
        String member = memberId(call, "memberUserId");
        int systolic = intParam(call, "systolicPressure");
        int diastolic = intParam(call, "diastolicPressure");
        int heartRate = intParam(call, "heartRate");
        if (systolic < 40 || systolic > 300 || diastolic < 20 || diastolic >= systolic || heartRate < 20 || heartRate > 250) {
            throw new Backend.ApiError(PARAM_ERROR, "血压或心率的值不正确");
        }
        Records.Reading r = add("pressure", member, measureTime(call));
        r.systolic = systolic;
        r.diastolic = diastolic;
        r.heartRate = heartRate;
        return new LinkedHashMap<>();
    }

    private Object createWeight(Backend.Call call) throws Backend.ApiError {
        String member = memberId(call, "memberUserId");
        double kg = doubleParam(call, "weight");
        if (kg <= 0 || kg > 300) {
            throw new Backend.ApiError(PARAM_ERROR, "体重的值不正确");
        }
        add("weight", member, measureTime(call)).value = kg;
        return new LinkedHashMap<>();
    }

    private Object createSugar(Backend.Call call) throws Backend.ApiError {
        String member = memberId(call, "memberUserId");
        long time = measureTime(call);
        double value = sugarValue(call);
        int type = sugarType(call);
        Records.Reading r = add("sugar", member, time);
        r.value = value;
        r.type = type;
        return new LinkedHashMap<>();
    }

    private Object updateSugar(Backend.Call call) throws Backend.ApiError {
        String member = memberId(call, "memberUserId");
        Records.Reading r = reading(call.param("bloodSugerId"), "sugar", member);
        long time = measureTime(call);
        double value = sugarValue(call);
        int type = sugarType(call);
        r.time = time;
        r.value = value;
        r.type = type;
        return new LinkedHashMap<>();
    }

    private static double sugarValue(Backend.Call call) throws Backend.ApiError {
        double value = doubleParam(call, "bloodSugerValue");
        if (value <= 0 || value > 33.3) {
            throw new Backend.ApiError(PARAM_ERROR, "血糖值应在0到33.3 mmol/L之间");
        }
        return value;
    }

    private static int sugarType(Backend.Call call) throws Backend.ApiError {
        int type = intParam(call, "bloodSugerType");
        if (type < 0 || type > 7) {
            throw new Backend.ApiError(PARAM_ERROR, "测量时段不正确");
        }
        return type;
    }

    // ---- history ----

    private Object weightHistory(Backend.Call call) throws Backend.ApiError {
        String member = memberId(call, "memberUserId");
        int height = backend.member(member).get("height").getAsInt();
        List<Records.Reading> all = ofMember("weight", member, call);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Records.Reading r : page(all, call, 20)) {
            double bmi = Health.bmi(r.value, height);
            int status = height > 0 ? Health.bmiStatus(bmi) : 0;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("weightId", String.valueOf(r.id));
            row.put("measureValue", String.valueOf(r.value));
            row.put("measureDate", day(r.time));
            row.put("measureTime", clock(r.time));
            row.put("bmiValue", String.valueOf(bmi));
            row.put("bmiStatus", height > 0 ? BMI_WORDS[status + 1] : "");
            row.put("status", status);
            row.put("height", height);
            row.put("lossFlag", backend.records().lossPlans.containsKey(member) ? 1 : 0);
            rows.add(row);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("currPage", pageNum(call));
        out.put("totalNum", all.size());
        out.put("dataList", rows);
        return out;
    }

    private Object sugarHistory(Backend.Call call) throws Backend.ApiError {
        String member = memberId(call, "memberUserId");
        List<Records.Reading> all = ofMember("sugar", member, call);
        List<Map<String, Object>> groups = new ArrayList<>();
        for (List<Records.Reading> day : byDay(page(all, call, 20))) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Records.Reading r : day) {
                int status = Health.sugarStatus(r.value, r.type);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("bloodSugerId", String.valueOf(r.id));
                row.put("measureDate", day(r.time));
                row.put("measureTime", clock(r.time));
                row.put("bloodSugerType", String.valueOf(r.type));
                row.put("bloodSugerValue", String.valueOf(r.value));
                row.put("bloodSugerStatus", String.valueOf(status));
                row.put("status", STATUS_WORDS[status]);
                rows.add(row);
            }
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("measureDate", day(day.get(0).time));
            group.put("measureData", rows);
            groups.add(group);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("userId", member);
        out.put("totalNum", all.size());
        out.put("curPage", pageNum(call));
        out.put("bloodSugerList", groups);
        return out;
    }

    /**
     * Version 1.1 pages over readings (totalNum counts readings), version 1.0 over days
     * (totalNum counts days).
     */
    private Object pressureHistory(Backend.Call call) throws Backend.ApiError {
        String member = memberId(call, "memberUserId");
        List<Records.Reading> all = ofMember("pressure", member, call);
        List<List<Records.Reading>> days;
        int total;
        if ("1.0".equals(call.version)) {
            List<List<Records.Reading>> allDays = byDay(all);
            days = page(allDays, call, 10);
            total = allDays.size();
        } else {
            days = byDay(page(all, call, 20));
            total = all.size();
        }
        List<Map<String, Object>> groups = new ArrayList<>();
        for (List<Records.Reading> day : days) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Records.Reading r : day) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("bloodPressureId", String.valueOf(r.id));
                row.put("measureTime", clock(r.time));
                row.put("systolicPressure", r.systolic);
                row.put("diastolicPressure", r.diastolic);
                row.put("heartRate", r.heartRate);
                row.put("diffPressure", r.systolic - r.diastolic);
                row.put("status", pressureListStatus(r));
                row.put("source", r.deviceId == null ? "手动录入" : "设备测量");
                rows.add(row);
            }
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("measureDate", day(day.get(0).time));
            group.put("bloodPressureList", rows);
            groups.add(group);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("totalNum", total);
        out.put("currPage", pageNum(call));
        out.put("dataList", groups);
        return out;
    }

    /** Lists colour blood pressure by 0 low, 1 normal, 3 high. */
    private static int pressureListStatus(Records.Reading r) {
        return new int[]{0, 1, 3}[Health.pressureStatus(r.systolic, r.diastolic)];
    }

    /** Category 1 sugar, 2 blood pressure, 3 weight; ids "5,9," of the member's readings. */
    private Object deleteReadings(Backend.Call call) throws Backend.ApiError {
        String member = memberId(call, "memberUserId");
        String kind = kind(call);
        Set<String> ids = ids(call);
        int removed = 0;
        for (java.util.Iterator<Records.Reading> it = backend.records().readings.iterator(); it.hasNext(); ) {
            Records.Reading r = it.next();
            if (kind.equals(r.kind) && member.equals(r.memberUserId) && ids.contains(String.valueOf(r.id))) {
                it.remove();
                removed++;
            }
        }
        if (removed == 0) {
            throw new Backend.ApiError(DATA_NOT_FOUND, "数据不存在");
        }
        return new LinkedHashMap<>();
    }

    // ---- archive of unowned readings ----

    /** Unowned readings of the account's devices, newest first, with who may own each device. */
    private Map<String, Object> unowned(Backend.Call call, String kind) {
        List<Records.Reading> all = unownedReadings(kind);
        List<Map<String, Object>> rows = new ArrayList<>();
        List<String> devices = new ArrayList<>();
        for (Records.Reading r : page(all, call, 10)) {
            Records.Binding binding = backend.records().binding(r.deviceId);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("deviceId", r.deviceId);
            row.put("deviceModel", binding.deviceModel);
            row.put("deviceName", binding.model.get("deviceName").getAsString());
            row.put("measureDateTime", Records.minuteText(r.time) + ":00");
            if ("sugar".equals(kind)) {
                row.put("bloodSugarId", String.valueOf(r.id));
                row.put("bloodSugarValue", r.value);
                row.put("bloodSugarType", String.valueOf(r.type));
                row.put("measureDate", day(r.time));
                row.put("measureTime", clock(r.time));
                row.put("userId", account());
            } else {
                row.put("weightId", r.id);
                row.put("weightValue", r.value);
            }
            rows.add(row);
            if (!devices.contains(r.deviceId)) {
                devices.add(r.deviceId);
            }
        }
        List<Map<String, Object>> belongs = new ArrayList<>();
        for (String deviceId : devices) {
            List<String> userIds = backend.records().binding(deviceId).belongUserIds;
            List<Map<String, Object>> users = new ArrayList<>();
            for (JsonElement e : backend.seedList("members")) {
                JsonObject m = e.getAsJsonObject();
                String id = m.get("memberUserId").getAsString();
                if (userIds.isEmpty() || userIds.contains(id)) {
                    Map<String, Object> user = new LinkedHashMap<>();
                    user.put("userId", Long.parseLong(id));
                    user.put("relationName", m.get("relationName").getAsString());
                    user.put("tbUserId", m.get("tbUserId").getAsLong());
                    user.put("headUrl", m.has("photoUrl") ? m.get("photoUrl").getAsString() : "");
                    user.put("birthday", m.has("birthday") ? m.get("birthday").getAsString() : "");
                    user.put("height", m.has("height") ? m.get("height").getAsInt() : 0);
                    users.add(user);
                }
            }
            Map<String, Object> belong = new LinkedHashMap<>();
            belong.put("deviceId", deviceId);
            belong.put("deviceUsers", users);
            belongs.add(belong);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("deviceUserBelongs", belongs);
        out.put("totalNum", all.size());
        out.put("currPage", pageNum(call));
        out.put("sugar".equals(kind) ? "bloodSugarTempDetailList" : "weightTempDetailList", rows);
        return out;
    }

    private List<Records.Reading> unownedReadings(String kind) {
        List<Records.Reading> out = new ArrayList<>();
        for (Records.Reading r : backend.records().readings) {
            if (kind.equals(r.kind) && r.memberUserId == null && r.deviceId != null
                    && backend.records().binding(r.deviceId) != null) {
                out.add(r);
            }
        }
        out.sort((x, y) -> Long.compare(y.time, x.time));
        return out;
    }

    private Records.Reading unownedReading(String id, String kind) throws Backend.ApiError {
        for (Records.Reading r : unownedReadings(kind)) {
            if (String.valueOf(r.id).equals(id)) {
                return r;
            }
        }
        throw new Backend.ApiError(DATA_NOT_FOUND, "数据不存在或已归档");
    }

    private Object archiveSugar(Backend.Call call) throws Backend.ApiError {
        String member = memberId(call, "userId");
        int type = intParam(call, "bloodSugarType");
        if (type < 0 || type > 7) {
            throw new Backend.ApiError(PARAM_ERROR, "测量时段不正确");
        }
        Records.Reading r = unownedReading(call.param("bloodSugarId"), "sugar");
        r.memberUserId = member;
        r.type = type;
        return new LinkedHashMap<>();
    }

    private Object archiveWeight(Backend.Call call) throws Backend.ApiError {
        String id = call.opt("memberUserId", "0");
        String member = memberId(call, "0".equals(id) ? "userId" : "memberUserId");
        Records.Reading r = unownedReading(call.param("weightId"), "weight");
        setBody(member, intParam(call, "height", 0), call.opt("birthday", null));
        r.memberUserId = member;
        return new LinkedHashMap<>();
    }

    private Object updateHeight(Backend.Call call) throws Backend.ApiError {
        String member = memberId(call, "memberUserId");
        int height = intParam(call, "height");
        if (height < 50 || height > 250) {
            throw new Backend.ApiError(PARAM_ERROR, "身高的录入范围是50到250厘米");
        }
        String birthday = call.param("birthday");
        if (parse(birthday, "yyyy-M-d") == null) {
            throw new Backend.ApiError(PARAM_ERROR, "生日不正确");
        }
        setBody(member, height, birthday);
        return new LinkedHashMap<>();
    }

    /** A member's height (when above 0) and birthday (when a date), as yyyy-MM-dd. */
    private void setBody(String member, int height, String birthday) throws Backend.ApiError {
        JsonObject m = backend.member(member);
        if (height > 0) {
            m.addProperty("height", height);
        }
        Long date = birthday == null ? null : parse(birthday, "yyyy-M-d");
        if (date != null) {
            m.addProperty("birthday", day(date));
        }
    }

    /** Category 1 sugar, 3 weight; ids "5,9," of unowned readings. */
    private Object deleteUnowned(Backend.Call call) throws Backend.ApiError {
        String kind = kind(call);
        Set<String> ids = ids(call);
        List<Records.Reading> gone = new ArrayList<>();
        for (Records.Reading r : unownedReadings(kind)) {
            if (ids.contains(String.valueOf(r.id))) {
                gone.add(r);
            }
        }
        if (gone.isEmpty()) {
            throw new Backend.ApiError(DATA_NOT_FOUND, "数据不存在");
        }
        backend.records().readings.removeAll(gone);
        return new LinkedHashMap<>();
    }

    // ---- advice ----

    private Object pressureAdvice(Backend.Call call) throws Backend.ApiError {
        String member = memberId(call, "memberUserId");
        List<Records.Reading> all = ofMember("pressure", member, call);
        JsonObject texts = backend.seed.getAsJsonObject("pressureAdvice");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Records.Reading r : page(all, call, 10)) {
            int status = Health.pressureStatus(r.systolic, r.diastolic);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("measureDateTime", Records.minuteText(r.time));
            row.put("measureStatus", pressureListStatus(r));
            row.put("bloodPressureStatus", Health.PRESSURE_WORDS[status]);
            row.put("systolicPressure", r.systolic);
            row.put("diastolicPressure", r.diastolic);
            row.put("heartRate", r.heartRate);
            row.put("adviceContent", texts.get(Health.PRESSURE_WORDS[status]).getAsString());
            rows.add(row);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("userId", Long.parseLong(member));
        out.put("totalNum", all.size());
        out.put("currPage", pageNum(call));
        out.put("bloodPressureAdviceList", rows);
        return out;
    }

    // ---- weight-loss plan and recipes ----

    /** The saved plan, or one to fill in from the account holder's own data. */
    private Object lossPlan() throws Backend.ApiError {
        JsonObject self = self();
        Map<String, Object> plan = backend.records().lossPlans.get(self.get("memberUserId").getAsString());
        if (plan != null) {
            return plan;
        }
        Records.Reading last = null;
        for (Records.Reading r : backend.records().readings) {
            if ("weight".equals(r.kind) && self.get("memberUserId").getAsString().equals(r.memberUserId)
                    && (last == null || r.time > last.time)) {
                last = r;
            }
        }
        String weight = last == null ? "0.0" : String.valueOf(last.value);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("gender", self.has("gender") ? self.get("gender").getAsInt() : -1);
        out.put("birthday", self.has("birthday") ? self.get("birthday").getAsString() : "");
        out.put("height", String.valueOf(self.has("height") ? self.get("height").getAsInt() : 0));
        out.put("weight", weight);
        out.put("weightGoal", "0.0");
        out.put("lossPerWeek", "");
        out.put("lossLevel", -1);
        out.put("finishDate", "");
        return out;
    }

    /** Gender 1 man / 0 woman; lossLevel 1 lose weight (goal and pace), 0 keep shape. */
    private Object editLossPlan(Backend.Call call) throws Backend.ApiError {
        int height = (int) doubleParam(call, "height");
        double weight = doubleParam(call, "weight");
        int lossLevel = intParam(call, "lossLevel");
        if (height < 50 || height > 250) {
            throw new Backend.ApiError(PARAM_ERROR, "身高的录入范围是50到250厘米");
        }
        double minWeight = height * height * 15 / 10000.0;
        if (weight < minWeight || weight > 300) {
            throw new Backend.ApiError(PARAM_ERROR, "体重不在录入范围内");
        }
        Long birthday = parse(call.param("birthday"), "yyyy-M-d");
        if (birthday == null || birthday > System.currentTimeMillis()) {
            throw new Backend.ApiError(PARAM_ERROR, "出生日期不正确");
        }
        Map<String, Object> saved = new LinkedHashMap<>();
        saved.put("gender", intParam(call, "gender"));
        saved.put("birthday", day(birthday));
        saved.put("height", String.valueOf(height));
        saved.put("weight", String.valueOf(weight));
        saved.put("lossLevel", lossLevel);
        if (lossLevel == 1) {
            double goal = doubleParam(call, "weightGoal");
            double pace = doubleParam(call, "lossPerWeek");
            if (goal < minWeight - 1 || goal > weight) {
                throw new Backend.ApiError(PARAM_ERROR, "目标体重不在录入范围内");
            }
            if (pace <= 0 || pace > 1) {
                throw new Backend.ApiError(PARAM_ERROR, "每周减重速度不正确");
            }
            long days = (long) Math.ceil((weight - goal) / pace * 7);
            saved.put("weightGoal", String.valueOf(goal));
            saved.put("lossPerWeek", String.valueOf(pace));
            saved.put("finishDate", day(System.currentTimeMillis() + days * Records.DAY));
        } else {
            saved.put("weightGoal", "0.0");
            saved.put("lossPerWeek", "");
            saved.put("finishDate", "");
        }
        String self = self().get("memberUserId").getAsString();
        setBody(self, height, (String) saved.get("birthday"));
        backend.records().lossPlans.put(self, saved);
        return new LinkedHashMap<>();
    }

    /**
     * Type 0: the four meals of the day (recipeDate, else today); type 1: another set for that
     * day; type 2: another choice for the meal of now.
     */
    private Object recipeByDay(Backend.Call call) throws Backend.ApiError {
        int type = intParam(call, "type", 0);
        String date = call.opt("recipeDate", day(System.currentTimeMillis()));
        Long time = parse(date, "yyyy-M-d");
        if (time == null) {
            throw new Backend.ApiError(PARAM_ERROR, "日期不正确");
        }
        String day = day(time);
        Map<String, Object> plan = backend.records().lossPlans.get(self().get("memberUserId").getAsString());
        List<Map<String, Object>> meals = new ArrayList<>();
        if (type == 2) {
            int meal = mealNow();
            meals.add(meal(backend, time, "plan", meal, variant(backend, day + "|plan", 0) + variant(backend, day + "|plan|" + meal, 1), plan));
        } else {
            int dayVariant = variant(backend, day + "|plan", type == 1 ? 1 : 0);
            for (int meal = 1; meal <= MEALS.length; meal++) {
                meals.add(meal(backend, time, "plan", meal, dayVariant + variant(backend, day + "|plan|" + meal, 0), plan));
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", meals);
        return out;
    }

    /** Another choice for the meal of now of a member's menu: type 1 low sugar, 2 low salt. */
    private Object refreshRecipe(Backend.Call call) throws Backend.ApiError {
        int type = intParam(call, "type");
        memberId(call, "memberUserId");
        String menu = type == 2 ? "lowSalt" : "lowSugar";
        long now = System.currentTimeMillis();
        int meal = mealNow();
        List<Map<String, Object>> meals = new ArrayList<>();
        meals.add(meal(backend, Records.startOfToday(), menu, meal, variant(backend, day(now) + "|" + menu + "|" + meal, 1), null));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", meals);
        return out;
    }

    private static int mealNow() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int meal = 1;
        while (hour >= MEAL_END_HOURS[meal - 1]) {
            meal++;
        }
        return meal;
    }

    /**
     * The recipe card of a member page of a category: for weight (103) the plan's flag and, with a
     * plan, the meal of now of today's plan menu; for blood sugar (100) and blood pressure (101) the
     * low-sugar or low-salt menu's meal of now once the member opened it, with the food hot words
     * and the pages (the open page names the member and category).
     */
    static Map<String, Object> recipeCard(Backend backend, String member, String category) {
        Map<String, Object> card = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        int meal = mealNow();
        String menu = "103".equals(category) ? "plan" : menu(category);
        Map<String, Object> plan = backend.records().lossPlans.get(member);
        card.put("lossFlag", plan != null ? 1 : 0);
        if ("103".equals(category) ? plan == null : !backend.records().openMenus.contains(member + "|" + menu)) {
            card.put("recipeStatus", 0);
        } else {
            int variant = ("plan".equals(menu) ? variant(backend, day(now) + "|plan", 0) : 0)
                    + variant(backend, day(now) + "|" + menu + "|" + meal, 0);
            Map<String, Object> current = meal(backend, Records.startOfToday(), menu, meal, variant, "plan".equals(menu) ? plan : null);
            card.put("recipeStatus", 2);
            card.put("diningPeriod", current.get("diningPeriod"));
            card.put("foodList", current.get("foodList"));
        }
        card.put("foodListTip", "");
        JsonObject pages = backend.seed.getAsJsonObject("recipes");
        card.put("dailyRecipeUrl", pages.get("dailyRecipeUrl").getAsString());
        card.put("extraInfoUrl", pages.get("extraInfoUrl").getAsString() + "?memberUserId=" + member + "&categoryType=" + category);
        card.put("hotWord", pages.get("hotWord"));
        return card;
    }

    /** The member opens the low-sugar (category 100) or low-salt (101) menu, as the recipes page asks. */
    static void openRecipes(Backend backend, String member, String category) throws Backend.ApiError {
        backend.member(member);
        backend.records().openMenus.add(member + "|" + menu(category));
    }

    /** The member's menu of a category: low-salt for blood pressure (101), else low-sugar. */
    private static String menu(String category) {
        return "101".equals(category) ? "lowSalt" : "lowSugar";
    }

    /** The variant counter under the key, moved on by step first. */
    private static int variant(Backend backend, String key, int step) {
        Map<String, Integer> variants = backend.records().recipeVariants;
        int variant = (variants.containsKey(key) ? variants.get(key) : 0) + step;
        variants.put(key, variant);
        return variant;
    }

    /**
     * One meal of a day: up to three foods of the meal type (of the menu's tag, for a member's
     * menu), chosen by the day, the plan's goal and the variant.
     */
    private static Map<String, Object> meal(Backend backend, long time, String menu, int mealType, int variant, Map<String, Object> plan) {
        List<JsonObject> foods = new ArrayList<>();
        for (JsonElement e : backend.seedList("foods")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("mealType").getAsInt() == mealType && ("plan".equals(menu)
                    || (f.has("tags") && contains(f.getAsJsonArray("tags"), menu)))) {
                foods.add(f);
            }
        }
        int goal = plan == null ? 0 : ((Number) plan.get("lossLevel")).intValue();
        long dayNumber = time / Records.DAY;
        // Up to three foods, fewer than the meal has, so that another variant is another choice.
        int count = foods.size() > 1 ? Math.min(3, foods.size() - 1) : foods.size();
        List<Map<String, Object>> chosen = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            JsonObject f = foods.get((int) ((dayNumber + goal + (long) variant * count + i) % foods.size()));
            Map<String, Object> food = new LinkedHashMap<>();
            food.put("foodName", f.get("foodName").getAsString());
            food.put("diningPeriod", MEALS[mealType - 1]);
            food.put("amount", f.get("amount").getAsString());
            food.put("unit", f.get("unit").getAsString());
            food.put("calory", f.get("calory").getAsString());
            food.put("imageUrl", f.has("imageUrl") ? f.get("imageUrl").getAsString() : "");
            food.put("mealType", mealType);
            chosen.add(food);
        }
        Map<String, Object> meal = new LinkedHashMap<>();
        meal.put("diningPeriod", MEALS[mealType - 1]);
        meal.put("foodList", chosen);
        return meal;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (value.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    // ---- helpers ----

    /** The account holder's own member entry (relation name 我). */
    private JsonObject self() throws Backend.ApiError {
        for (JsonElement e : backend.seedList("members")) {
            if ("我".equals(e.getAsJsonObject().get("relationName").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new Backend.ApiError("FAIL_BIZ_MEMBER_NOT_FOUND", "家人不存在");
    }

    private String account() {
        return backend.seed.getAsJsonObject("account").get("userId").getAsString();
    }

    /** A member id parameter of one of the account's members. */
    private String memberId(Backend.Call call, String name) throws Backend.ApiError {
        String id = call.param(name);
        backend.member(id);
        return id;
    }

    private Records.Reading add(String kind, String member, long time) {
        Records.Reading r = new Records.Reading();
        r.id = backend.records().nextReadingId();
        r.kind = kind;
        r.memberUserId = member;
        r.time = time;
        backend.records().readings.add(r);
        return r;
    }

    private Records.Reading reading(String id, String kind, String member) throws Backend.ApiError {
        for (Records.Reading r : backend.records().readings) {
            if (String.valueOf(r.id).equals(id) && kind.equals(r.kind) && member.equals(r.memberUserId)) {
                return r;
            }
        }
        throw new Backend.ApiError(DATA_NOT_FOUND, "数据不存在");
    }

    /** measureDate (yyyy-M-d) and measureTime (HH:mm), not after now. */
    private static long measureTime(Backend.Call call) throws Backend.ApiError {
        Long time = parse(call.param("measureDate") + " " + call.param("measureTime"), "yyyy-M-d H:m");
        if (time == null) {
            throw new Backend.ApiError(PARAM_ERROR, "测量时间不正确");
        }
        if (time > System.currentTimeMillis() + 60 * 1000) {
            throw new Backend.ApiError(PARAM_ERROR, "测量时间不能晚于当前时间");
        }
        return time;
    }

    /** A member's readings of a kind within startDate..endDate (days, empty = open), newest first. */
    private List<Records.Reading> ofMember(String kind, String member, Backend.Call call) throws Backend.ApiError {
        long from = Long.MIN_VALUE;
        long to = Long.MAX_VALUE;
        String start = call.opt("startDate", null);
        String end = call.opt("endDate", null);
        if (start != null) {
            Long t = parse(start, "yyyy-M-d");
            if (t == null) {
                throw new Backend.ApiError(PARAM_ERROR, "开始日期不正确");
            }
            from = t;
        }
        if (end != null) {
            Long t = parse(end, "yyyy-M-d");
            if (t == null) {
                throw new Backend.ApiError(PARAM_ERROR, "结束日期不正确");
            }
            to = t + Records.DAY - 1;
        }
        if (from > to) {
            throw new Backend.ApiError(PARAM_ERROR, "开始时间应小于结束时间");
        }
        List<Records.Reading> out = new ArrayList<>();
        for (Records.Reading r : backend.records().readings) {
            if (kind.equals(r.kind) && member.equals(r.memberUserId) && r.time >= from && r.time <= to) {
                out.add(r);
            }
        }
        out.sort((x, y) -> Long.compare(y.time, x.time));
        return out;
    }

    /** Readings of one day each, in the order given. */
    private static List<List<Records.Reading>> byDay(List<Records.Reading> readings) {
        List<List<Records.Reading>> days = new ArrayList<>();
        for (Records.Reading r : readings) {
            if (days.isEmpty() || !day(days.get(days.size() - 1).get(0).time).equals(day(r.time))) {
                days.add(new ArrayList<Records.Reading>());
            }
            days.get(days.size() - 1).add(r);
        }
        return days;
    }

    private static int pageNum(Backend.Call call) {
        return Math.max(1, intOpt(call, "currPage", intOpt(call, "curPage", 1)));
    }

    private static <T> List<T> page(List<T> all, Backend.Call call, int defaultSize) {
        int size = Math.max(1, intOpt(call, "pageSize", defaultSize));
        int from = (pageNum(call) - 1) * size;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static String kind(Backend.Call call) throws Backend.ApiError {
        int category = intParam(call, "category");
        if (category < 1 || category > 3) {
            throw new Backend.ApiError(PARAM_ERROR, "数据类型不正确");
        }
        return KINDS[category];
    }

    private static Set<String> ids(Backend.Call call) throws Backend.ApiError {
        Set<String> ids = new HashSet<>();
        for (String id : call.param("ids").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static int intParam(Backend.Call call, String name) throws Backend.ApiError {
        try {
            return Integer.parseInt(call.param(name).trim());
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(PARAM_ERROR, name + "不正确");
        }
    }

    private static int intParam(Backend.Call call, String name, int fallback) throws Backend.ApiError {
        return call.opt(name, null) == null ? fallback : intParam(call, name);
    }

    private static int intOpt(Backend.Call call, String name, int fallback) {
        try {
            return Integer.parseInt(call.opt(name, String.valueOf(fallback)).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double doubleParam(Backend.Call call, String name) throws Backend.ApiError {
        try {
            return Double.parseDouble(call.param(name).trim());
        } catch (NumberFormatException e) {
            throw new Backend.ApiError(PARAM_ERROR, name + "不正确");
        }
    }

    private static Long parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        try {
            return format.parse(text.trim()).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time);
    }

    private static String clock(long time) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(time);
    }
}
