package smurfs.alink.aliyun.com.smurfsdemo.base.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the UI thread or on a background pool.
 */
public class ThreadTools {

    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void runOnUiThread(Runnable task) {
        uiHandler.post(task);
    }

    /**
     * With uiSafety the task runs on the UI thread, otherwise on the pool.
     */
    public static void submitTask(Runnable task, boolean uiSafety) {
        if (uiSafety) {
            runOnUiThread(task);
        } else {
            pool.execute(task);
        }
    }
}
