/*
 * Holds SDK-wide static state. init stores the context, initializes the Volley network layer with
 * it, and then maps the chosen environment to the H5 environment string that getH5Env returns. All
 * of it is static, so the last init or setEnv call applies to every caller.
 */
package smurfs.alink.aliyun.com.smurfsdemo;

import android.content.Context;

import smurfs.alink.aliyun.com.smurfsdemo.base.net.volley.VolleyNet;

/**
 * BLE SDK 初始化的工具类
 */
public class BLESdk {

    private static Context mContext;
    public static String h5Env = "release";

    public static void init(Context context, BLESDKenv env) {
        mContext = context;
        VolleyNet.init(context);
        /**
         * 选择当前环境
         */
        setEnv(env);

    }

    public static String getH5Env() {
        return h5Env;
    }

    /**
     * BLE SDK 环境选择
     *
     */
    public static enum BLESDKenv {
        Online,PreRelease,Daily,Sandbox
    }


    /**
     * 设置H5环境
     */
    public static void setEnv(BLESDKenv env) {
        // Only Online (and the default branch) yields "release"; Daily, PreRelease and Sandbox all
        // yield "test". A null env makes the switch throw NullPointerException.
        switch (env) {
            case Daily:
                h5Env = "test";
                break;
            case Online:
                h5Env = "release";
                break;
            case PreRelease:
                h5Env = "test";
                break;
            case Sandbox:
                h5Env = "test";
                break;
            default:
                h5Env = "release";
                break;
        }
    }

}
