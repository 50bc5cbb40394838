package android.taobao.windvane.standardmodal;

import android.util.Log;

/**
 * Stand-in for WindVane's page notification centre (outside framework code). No page listens in
 * this program, so a notification is only logged.
 */
public class WVStandardEventCenter {

    public static void postNotificationToJS(String event, String data) {
        Log.d("WVStandardEventCenter", event + ": " + data);
    }
}
