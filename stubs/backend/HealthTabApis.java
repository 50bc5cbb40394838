package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The health tab API of the backend replacement: one card per category with a bound device
 * (its latest reading and status, linking to the category's panel), and the bound devices.
 */
class HealthTabApis {
    private static final String NORMAL_COLOR = "#00b4a4";
    private static final String ALERT_COLOR = "#f3304b";

    static void register(final Backend backend) {
        backend.register("mtop.selvodor.fmhealth.homepage.healthinfo.main", call -> {
            List<Object> cards = new ArrayList<>();
            List<Object> devices = new ArrayList<>();
            for (JsonElement e : backend.seedList("categories")) {
                String category = e.getAsJsonObject().get("categoryType").getAsString();
                Records.Binding device = null;
                Records.Reading latest = null;
                for (Records.Binding b : backend.records().bindings) {
                    if (category.equals(b.model.get("categoryType").getAsString()) && !"102".equals(category)) {
                        List<Records.Reading> readings = backend.records().ofDevice(b.deviceId);
                        if (device == null || (!readings.isEmpty() && (latest == null || readings.get(0).time > latest.time))) {
                            device = b;
                            latest = readings.isEmpty() ? null : readings.get(0);
                        }
                    }
                }
                if (device != null) {
                    cards.add(card(backend, e.getAsJsonObject(), device, latest));
                }
            }
            for (Records.Binding b : backend.records().bindings) {
                Map<String, Object> row = Catalogue.pick(b.model, "deviceName", "deviceLogo", "deviceModel", "deviceType",
                        "categoryType", "linkType");
                row.put("deviceId", b.deviceId);
                row.put("macAddress", b.macAddress);
                row.put("deviceCode", b.deviceCode);
                row.put("deviceSource", b.model.get("deviceSource").getAsString());
                row.put("bindType", "0");
                devices.add(row);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("cardList", cards);
            out.put("deviceList", devices);
            return out;
        });
    }

    private static Map<String, Object> card(Backend backend, JsonObject category, Records.Binding device,
                                            Records.Reading latest) throws Backend.ApiError {
        String value = "--";
        String word = "暂无数据";
        boolean normal = true;
        if (latest != null) {
            switch (category.get("categoryType").getAsString()) {
                case "100":
                    int sugar = Health.sugarStatus(latest.value, latest.type);
                    value = latest.value + " mmol/L";
                    word = Health.PRESSURE_WORDS[sugar];
                    normal = sugar == 1;
                    break;
                case "101":
                    int pressure = Health.pressureStatus(latest.systolic, latest.diastolic);
                    value = latest.systolic + "/" + latest.diastolic + " mmHg";
                    word = Health.PRESSURE_WORDS[pressure];
                    normal = pressure == 1;
                    break;
                default:
                    double bmi = Health.bmi(backend, latest);
                    value = latest.value + " kg";
                    int status = Health.bmiStatus(bmi);
                    // Without a member's height the BMI is unknown: no BMI word, normal colour.
                    word = status == -2 ? word : "BMI " + bmi;
                    normal = status == 0 || status == -2;
                    break;
            }
        }
        String color = normal ? NORMAL_COLOR : ALERT_COLOR;
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("bgStartColor", "#ffffff");
        card.put("buttonBgColor", "#f0fcfa");
        card.put("status", latest == null ? 0 : 1);
        card.put("imageUrl", category.get("categoryLogo").getAsString());
        card.put("imageUrlV2", category.get("categoryLogo").getAsString());
        card.put("linkUrl", "selvodor://page.selvodor/diabetesManage?categoryType=" + category.get("categoryType").getAsString()
                + "&deviceId=" + device.deviceId + "&deviceType=" + device.model.get("deviceType").getAsString()
                + "&model=" + device.deviceModel + "&name=" + device.model.get("deviceName").getAsString());
        card.put("title", text(category.get("categoryName").getAsString(), "#333333", 16));
        card.put("titleV2", text(category.get("categoryName").getAsString(), "#333333", 16));
        card.put("subTitle", text(latest == null ? "" : Records.minuteText(latest.time), "#999999", 12));
        List<Object> content = new ArrayList<>();
        content.add(text(value, color, 22));
        card.put("content", content);
        card.put("subContent", text(word, color, 13));
        return card;
    }

    private static Map<String, Object> text(String text, String color, int size) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("text", text);
        t.put("textColor", color);
        t.put("textSize", size);
        t.put("useCustomFont", false);
        return t;
    }
}
