package com.taobao.alijk;

import android.app.Application;

/**
 * The app's global settings: the Application and the server environment, set when the app
 * starts.
 */
public class GlobalConfig {

    /** Server environment; placeholder is its name in page URLs. */
    public enum AppEnvironment {
        ONLINE("online"), PREVIEW("pre"), DAILY("daily");

        public final String placeholder;

        AppEnvironment(String placeholder) {
            this.placeholder = placeholder;
        }
    }

    public static AppEnvironment APP_ENVIRONMENT = AppEnvironment.DAILY;

    private static Application sApplication;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
