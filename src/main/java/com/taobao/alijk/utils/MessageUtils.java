/*
 * Shows short toasts and builds confirm dialogs. The toast overloads fall back to the application
 * context from GlobalConfig and skip a null context or empty text. Every dialog overload ends in
 * the seven-argument createDialog, which uses default labels for ids of 0 and adds a cancel button
 * only for a non-null cancel listener. showDialog shows the dialog at once, while createDialog and
 * createTipDialog return it unshown.
 */
package com.taobao.alijk.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.fd.intelligent.care.R;

/**
 * Toasts and confirm dialogs of the app.
 */
public class MessageUtils {

    public static void showToast(String text) {
        showToast(GlobalConfig.getApplication(), text);
    }

    public static void showToast(int resId) {
        Context context = GlobalConfig.getApplication();
        if (context != null) {
            // Without an application context the id is not resolved and nothing shows.
            showToast(context, context.getString(resId));
        }
    }

    public static void showToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The toast is built on the application context of whatever context is passed.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A dialog with a confirm button (label okText, or the default for 0) and, when cancelListener
     * is not null, a cancel button (label cancelText, or the default for 0). An empty title is
     * left out; touching outside does not close it.
     */
    public static AlertDialog createDialog(Context context, String title, CharSequence message, int okText,
                                           DialogInterface.OnClickListener okListener, int cancelText,
                                           DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // Only a positive id counts as a label, so 0 or a negative id gives the default confirm
        // text.
        builder.setPositiveButton(okText > 0 ? okText : R.string.framework_confirm, okListener);
        // Without a cancel listener there is no cancel button, whatever cancelText is.
        if (cancelListener != null) {
            builder.setNegativeButton(cancelText > 0 ? cancelText : R.string.framework_cancel, cancelListener);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static AlertDialog createDialog(Context context, String title, CharSequence message, int okText,
                                           DialogInterface.OnClickListener okListener) {
        return createDialog(context, title, message, okText, okListener, 0, null);
    }

    /** A tip: title, a short tip and its longer description, closed by the confirm button. */
    public static Dialog createTipDialog(Context context, String title, String tip, String desc) {
        // Tip and desc are joined by a blank line only when both are non-empty: "A" and "B" give
        // "A\n\nB", desc alone gives "B", and neither gives an empty message.
        StringBuilder message = new StringBuilder();
        if (!TextUtils.isEmpty(tip)) {
            message.append(tip);
        }
        if (!TextUtils.isEmpty(desc)) {
            if (message.length() > 0) {
                message.append("\n\n");
            }
            message.append(desc);
        }
        // okText 0 picks the default label; the button only dismisses.
        return createDialog(context, title, message, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /** With cancelable, a cancel button that only closes the dialog is added. */
    public static void showDialog(Context context, String title, String message,
                                  DialogInterface.OnClickListener okListener, boolean cancelable) {
        showDialog(context, title, message, okListener, 0, cancelable);
    }

    public static void showDialog(Context context, String title, String message,
                                  DialogInterface.OnClickListener okListener, int okText, boolean cancelable) {
        // DISMISS stands in as the cancel listener, which is what makes createDialog add the
        // cancel button; the cancel label is always the default.
        createDialog(context, title, message, okText, okListener, 0, cancelable ? DISMISS : null).show();
    }

    public static void showDialog(Context context, String title, String message, int okText, int cancelText,
                                  DialogInterface.OnClickListener okListener,
                                  DialogInterface.OnClickListener cancelListener) {
        // A null cancelListener drops the cancel button even when cancelText is set.
        createDialog(context, title, message, okText, okListener, cancelText, cancelListener).show();
    }

    public static void showDialog(Context context, String title, String message,
                                  DialogInterface.OnClickListener okListener,
                                  DialogInterface.OnClickListener cancelListener) {
        // Both labels are the defaults.
        createDialog(context, title, message, 0, okListener, 0, cancelListener).show();
    }

    /**
     * One stateless listener shared by every dialog here; it dismisses the dialog it is called
     * for.
     */
    private static final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
}
