/*
 * Delivers device-centre failures to config or prepare callbacks on the main thread, and checks
 * whether a class can be loaded. Both onFailCallbck overloads log the error first, return at once
 * when the callback is null, and hand the onFailure call to runOnMain.
 */
package com.aliyun.alink.business.devicecenter.base;

import android.os.Looper;

import com.aliyun.alink.business.devicecenter.deviceconfig.IConfigCallback;
import com.aliyun.alink.business.devicecenter.deviceconfig.IPrepareCallback;
import com.aliyun.alink.utils.ALog;
import com.aliyun.alink.utils.ThreadTools;

/**
 * 设备中心公用方法：失败回调（在主线程）和类是否存在。
 */
public class AlinkHelper {

    /**
     * 在主线程回调onFailure；callback为空时只记日志。
     */
    public static void onFailCallbck(final IConfigCallback callback, final DCErrorCode error) {
        ALog.d("AlinkDC_AlinkHelper", "onFailCallbck()," + error);
        if (callback == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }

    public static void onFailCallbck(final IPrepareCallback callback, final DCErrorCode error) {
        ALog.d("AlinkDC_AlinkHelper", "onFailCallbck()," + error);
        if (callback == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }

    public static boolean isClassExist(String className) {
        try {
            // initialize=false loads the class without running its static initializers; catching
            // Throwable also turns linkage errors into false.
            Class.forName(className, false, AlinkHelper.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static void runOnMain(Runnable task) {
        // On the main thread the callback runs before onFailCallbck returns; from any other thread
        // it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            ThreadTools.runOnUiThread(task);
        }
    }
}
