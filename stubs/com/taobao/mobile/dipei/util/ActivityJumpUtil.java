package com.taobao.mobile.dipei.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Stand-in for the host's page navigator (outside framework code): starts the activity named by
 * class or class name, with the bundle as extras. A class that is not in the build is logged and
 * skipped.
 */
public class ActivityJumpUtil {
    private static final String TAG = "ActivityJumpUtil";
    private static final ActivityJumpUtil INSTANCE = new ActivityJumpUtil();

    public static ActivityJumpUtil getInstance() {
        return INSTANCE;
    }

    public void switchPanel(Context context, String className) {
        switchPanel(context, className, null);
    }

    public void switchPanel(Context context, String className, Bundle bundle) {
        Intent intent = intent(context, className, bundle);
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity " + className, e);
        }
    }

    public void switchPanel(Context context, Class<?> clazz) {
        switchPanel(context, clazz.getName(), null);
    }

    public void switchPanel(Context context, Class<?> clazz, Bundle bundle) {
        switchPanel(context, clazz.getName(), bundle);
    }

    public void switchPanelForResult(Context context, String className, Bundle bundle, int requestCode) {
        if (!(context instanceof Activity)) {
            switchPanel(context, className, bundle);
            return;
        }
        Intent intent = intent(context, className, bundle);
        if (intent == null) {
            return;
        }
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity " + className, e);
        }
    }

    public void switchPanelForResult(Fragment fragment, Class<?> clazz, Bundle bundle, int requestCode) {
        switchPanelForResultFromFragment(fragment, clazz.getName(), bundle, requestCode);
    }

    public void switchPanelForResultFromFragment(Fragment fragment, String className, Bundle bundle, int requestCode) {
        if (fragment.getActivity() == null) {
            Log.w(TAG, "fragment not attached, not starting " + className);
            return;
        }
        Intent intent = intent(fragment.getActivity(), className, bundle);
        if (intent == null) {
            return;
        }
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity " + className, e);
        }
    }

    private static Intent intent(Context context, String className, Bundle bundle) {
        try {
            Class.forName(className, false, ActivityJumpUtil.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "not in the build: " + className);
            return null;
        }
        Intent intent = new Intent();
        intent.setClassName(context, className);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
