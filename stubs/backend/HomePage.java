package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The smart-care home page API: the device categories and, for each bound device with
 * readings, its latest reading with status and the last 7 days' average, high and low.
 */
class HomePage {

    static void register(final Backend backend) {
        backend.register("mtop.selvodor.fmhealth.smart.careplan.getmainpage", call -> {
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("deviceCategoryList", Catalogue.categories(backend, call));
            List<Object> sugar = new ArrayList<>();
            List<Object> temperature = new ArrayList<>();
            List<Object> pressure = new ArrayList<>();
            List<Object> weight = new ArrayList<>();
            for (Records.Binding b : backend.records().bindings) {
                List<Records.Reading> readings = backend.records().ofDevice(b.deviceId);
                if (readings.isEmpty()) {
                    continue;
                }
                Records.Reading latest = readings.get(0);
                Map<String, Object> row = basicInfo(backend, b, latest);
                switch (b.model.get("categoryType").getAsString()) {
                    case "100":
                        row.put("measureValue", latest.value);
                        row.put("measureType", Health.sugarStatus(latest.value, latest.type));
                        row.put("measureContent", weekSummary(readings));
                        sugar.add(row);
                        break;
                    case "101":
                        row.put("systolicPressure", latest.systolic);
                        row.put("diastolicPressure", latest.diastolic);
                        row.put("measureType", Health.pressureStatus(latest.systolic, latest.diastolic));
                        pressure.add(row);
                        break;
                    case "102":
                        int status = Health.temperatureStatus(latest.value);
                        row.put("measureValue", latest.value);
                        row.put("measureType", status);
                        row.put("measureMsg", Health.TEMPERATURE_WORDS[status]);
                        row.put("measureContent", sameDay(readings));
                        temperature.add(row);
                        break;
                    case "103":
                        double bmi = Health.bmi(backend, latest);
                        row.put("measureValue", latest.value);
                        row.put("bmiValue", bmi);
                        row.put("measureType", Health.bmiStatus(bmi));
                        row.put("measureContent", weekSummary(readings));
                        weight.add(row);
                        break;
                    default:
                        break;
                }
            }
            page.put("diabetesDataList", sugar);
            page.put("temperatureDataList", temperature);
            page.put("bloodPressureList", pressure);
            page.put("weightList", weight);
            if (backend.seed.has("banner")) {
                page.put("bannerData", backend.seed.get("banner"));
            }
            return page;
        });
    }

    static Map<String, Object> basicInfo(Backend backend, Records.Binding b, Records.Reading latest) throws Backend.ApiError {
        Map<String, Object> row = Catalogue.pick(b.model, "deviceName", "deviceLogo", "deviceModel", "categoryType",
                "deviceType", "linkType", "deviceSource");
        row.put("deviceId", b.deviceId);
        row.put("macAddress", b.macAddress);
        row.put("wifiName", b.wifiName);
        row.put("measureTime", Records.minuteText(latest.time));
        if (latest.memberUserId != null) {
            row.put("memberUserId", latest.memberUserId);
            row.put("relationName", backend.member(latest.memberUserId).get("relationName").getAsString());
        }
        return row;
    }

    /** Average, high and low of the readings of the last 7 days (today included). */
    static Map<String, Object> weekSummary(List<Records.Reading> readings) {
        long from = Records.startOfToday() - 6 * Records.DAY;
        double sum = 0;
        double max = 0;
        double min = Double.MAX_VALUE;
        int n = 0;
        for (Records.Reading r : readings) {
            if (r.time >= from) {
                sum += r.value;
                max = Math.max(max, r.value);
                min = Math.min(min, r.value);
                n++;
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("avgValue", n == 0 ? 0 : Math.round(sum / n * 10) / 10.0);
        out.put("maxValue", max);
        out.put("minValue", n == 0 ? 0 : min);
        return out;
    }

    /** The readings of the latest reading's day, oldest first, timed from the first of them. */
    static List<Object> sameDay(List<Records.Reading> readings) {
        long today = Records.startOfToday();
        long day = today + Math.floorDiv(readings.get(0).time - today, Records.DAY) * Records.DAY;
        List<Object> out = new ArrayList<>();
        long first = -1;
        for (int i = readings.size() - 1; i >= 0; i--) {
            Records.Reading r = readings.get(i);
            if (r.time >= day && r.time < day + Records.DAY) {
                first = first < 0 ? r.time : first;
                Map<String, Object> point = new LinkedHashMap<>();
                point.put("diffTime", r.time - first);
                point.put("temperature", r.value);
                point.put("type", r.type);
                out.add(point);
            }
        }
        return out;
    }
}
