package backend;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the backend replacement computes from readings: status codes of blood sugar, blood
 * pressure, temperature and BMI, and body composition, as the app's screens read them.
 */
class Health {

    /** Blood sugar (mmol/L) by meal type (0 bedtime, 1/3/5 before a meal, 2/4/6 after, 7 random): 0 low, 1 normal, 2 high. */
    static int sugarStatus(double value, int type) {
        if (value < 3.9) {
            return 0;
        }
        boolean fasting = type == 0 || type == 1 || type == 3 || type == 5;
        return value > (fasting ? 6.1 : 7.8) ? 2 : 1;
    }

    /** Blood pressure: 0 low, 1 normal, 2 high. */
    static int pressureStatus(int systolic, int diastolic) {
        if (systolic >= 140 || diastolic >= 90) {
            return 2;
        }
        return systolic < 90 || diastolic < 60 ? 0 : 1;
    }

    static final String[] PRESSURE_WORDS = {"偏低", "正常", "偏高"};

    /** Body temperature (°C): 0 low, 1 normal, 2 low fever, 3 high fever. */
    static int temperatureStatus(double value) {
        if (value < 36.0) {
            return 0;
        }
        if (value < 37.3) {
            return 1;
        }
        return value <= 38.5 ? 2 : 3;
    }

    static final String[] TEMPERATURE_WORDS = {"体温偏低", "体温正常", "低烧", "高烧"};

    /** BMI of a weight reading by its member's height; 0 for a reading of no member. */
    static double bmi(Backend backend, Records.Reading r) throws Backend.ApiError {
        return bmi(r.value, r.memberUserId == null ? 0 : backend.member(r.memberUserId).get("height").getAsInt());
    }

    /** BMI, one decimal; 0 without a height. */
    static double bmi(double kg, int heightCm) {
        if (heightCm <= 0) {
            return 0;
        }
        double m = heightCm / 100.0;
        return Math.round(kg / (m * m) * 10) / 10.0;
    }

    /** BMI status: -2 unknown (no BMI without a height), -1 thin, 0 normal, 1 overweight, 2 obese, 3 severely obese. */
    static int bmiStatus(double bmi) {
        if (bmi <= 0) {
            return -2;
        }
        if (bmi < 18.5) {
            return -1;
        }
        if (bmi < 24) {
            return 0;
        }
        if (bmi < 28) {
            return 1;
        }
        return bmi < 32 ? 2 : 3;
    }

    private static final String[] FAT_WORDS = {"偏低", "正常", "偏高"};

    /**
     * Body composition of a weight (kg), height (cm), birthday (yyyy-MM-dd) and gender: body fat %
     * (Deurenberg) with its status (-1 low, 0 normal, 1 high; normal 10~20% for men, 20~30% for
     * women) and basal metabolism in kcal (Mifflin–St Jeor). Empty without a height or birthday.
     */
    static List<Map<String, Object>> bodyComposition(double kg, int heightCm, String birthday, boolean male) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (heightCm <= 0 || birthday == null) {
            return list;
        }
        int age = Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
        double fat = Math.round((1.2 * bmi(kg, heightCm) + 0.23 * age - (male ? 10.8 : 0) - 5.4) * 10) / 10.0;
        int low = male ? 10 : 20;
        int status = fat < low ? -1 : fat <= low + 10 ? 0 : 1;
        list.add(micro("体脂率", String.valueOf(fat), "%", status, FAT_WORDS[status + 1],
                "体脂率 = 脂肪重量 / 体重", (male ? "男性" : "女性") + " " + low + "%~" + (low + 10) + "% 为正常"));
        long bmr = Math.round(10 * kg + 6.25 * heightCm - 5 * age + (male ? 5 : -161));
        list.add(micro("基础代谢", String.valueOf(bmr), "kcal", 0, "", "静息时一天消耗的热量", "按体重、身高、年龄和性别估算"));
        return list;
    }

    private static Map<String, Object> micro(String name, String value, String unit, int status, String word, String tip, String desc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("paramName", name);
        m.put("paramValue", value);
        m.put("unit", unit);
        m.put("status", status);
        m.put("microStatus", word);
        m.put("microTip", tip);
        m.put("microDesc", desc);
        return m;
    }
}
