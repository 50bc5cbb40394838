package backend;

/**
 * What the backend replacement computes from readings: status codes of blood sugar, blood
 * pressure, temperature and BMI, as the app's screens read them.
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

    /** BMI, one decimal; 0 without a height. */
    static double bmi(double kg, int heightCm) {
        if (heightCm <= 0) {
            return 0;
        }
        double m = heightCm / 100.0;
        return Math.round(kg / (m * m) * 10) / 10.0;
    }

    /** BMI status: -1 thin, 0 normal, 1 overweight, 2 obese, 3 severely obese. */
    static int bmiStatus(double bmi) {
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
}
