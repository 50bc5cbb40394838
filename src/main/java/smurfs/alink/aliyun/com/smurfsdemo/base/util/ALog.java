/*
 * Sends every message to Android's Log and, once setIsSupportTlog(true) has been called, to TLog
 * as well. The static flag is shared by all callers and starts false, so remote logging stays off
 * until it is set.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.util;

import android.util.Log;

import com.taobao.tao.log.TLog;

/**
 * Log wrapper of the SDK; with TLog on, each line also goes to the remote log.
 */
public class ALog {
    private static boolean supportTlog;

    public static void setIsSupportTlog(boolean support) {
        supportTlog = support;
    }

    public static void d(String tag, String msg) {
        // String.valueOf makes a null msg print as "null" in Log, while TLog receives msg
        // unchanged.
        Log.d(tag, String.valueOf(msg));
        if (supportTlog) {
            TLog.logd(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        if (supportTlog) {
            TLog.logi(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        if (supportTlog) {
            TLog.loge(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
        if (supportTlog) {
            TLog.loge(tag, msg, t);
        }
    }
}
