/*
 * Builds AlertDialogs through a builder subclass that restyles the platform dialog when it is
 * first shown, and posts toasts to the main thread. Every showDialog overload goes through
 * createDialog. It falls back to the default confirm and cancel labels when a label id is zero or
 * negative, adds a cancel button only when there is a cancel listener, and turns off dismissal by
 * touching outside. The restyling runs in an OnShowListener that create() installs, which finds
 * framework views by name and uses dp2px for sizes. All toasts share one static field, so each new
 * toast cancels the one before it.
 */
package com.taobao.alijk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.smart.care.sdk.R;

/**
 * Helpers that build confirm dialogs in the care style, show toasts and convert dp to pixels.
 */
public class LoadMessageUtils {

    /**
     * Assigned only inside runnables posted to the main looper, so every read and write of it
     * happens on the main thread.
     */
    private static Toast theToast = null;

    /**
     * The cancel button appears only when cancelListener is non-null; both buttons use the default
     * labels.
     */
    public static void showDialog(Context ctx, String title, String message,
                                  DialogInterface.OnClickListener okListener,
                                  DialogInterface.OnClickListener cancelListener) {
        AlertDialog dialog = createDialog(ctx, title, message, R.string.selvodor_care_confirm, okListener, R.string.selvodor_care_cancel, cancelListener);
        dialog.show();
    }

    /**
     * A label id of zero or less picks the default string. For example, createDialog(ctx, "", msg,
     * 0, ok, 0, null) gives a dialog with no title and a single confirm button.
     */
    @SuppressWarnings("deprecation")
    public static AlertDialog createDialog(Context context, String title, CharSequence msg, int positiveBtnTx, DialogInterface.OnClickListener okListener,
                                           int negativeBtnTxt, DialogInterface.OnClickListener cancelListener) {
        StylizedAlertBuilder builder = createStylizedBuilder(context);
        if (cancelListener != null) {
            builder.setNegativeButton(negativeBtnTxt <= 0 ? R.string.selvodor_care_cancel : negativeBtnTxt, cancelListener);
        }
        builder.setPositiveButton(positiveBtnTx <= 0 ? R.string.selvodor_care_confirm : positiveBtnTx, okListener);
        if (!isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        AlertDialog alertDialog = builder.create();
        // Only outside touches are blocked; cancelable stays at the builder default, so the back
        // key can still cancel the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * A string of only spaces counts as non-empty, so it would still be set as a title.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static StylizedAlertBuilder createStylizedBuilder(Context context) {
        return new StylizedAlertBuilder(context);
    }

    /**
     * Defaults to the R.style.alert_dialog theme, and create() wraps any OnShowListener given
     * through setOnShowListener.
     */
    static class StylizedAlertBuilder extends AlertDialog.Builder {

        private DialogInterface.OnShowListener mOnShowListener;

        public StylizedAlertBuilder(Context context) {
            super(context, R.style.alert_dialog);
        }

        public StylizedAlertBuilder(Context context, int theme) {
            super(context, theme);
        }

        /**
         * The listener is only stored here and is not applied to a dialog yet; create() later
         * chains it into the styling listener, which calls it on each show.
         */
        public void setOnShowListener(DialogInterface.OnShowListener l) {
            this.mOnShowListener = l;
        }

        @Override
        public AlertDialog create() {
            AlertDialog result = super.create();
            result.setOnShowListener(new StylizedOnShowListener(result, mOnShowListener));
            // Cleared so that another create() on the same builder does not pass this listener to
            // the next dialog.
            this.mOnShowListener = null;
            return result;
        }

        class StylizedOnShowListener implements DialogInterface.OnShowListener {
            /**
             * Becomes true only after every styling step has finished without an exception, so a
             * failed pass is tried again on the next show.
             */
            boolean stylized = false;
            AlertDialog alertDialog;
            DialogInterface.OnShowListener onShowListener;

            StylizedOnShowListener(AlertDialog alertDialog, DialogInterface.OnShowListener onShowListener) {
                this.alertDialog = alertDialog;
                this.onShowListener = onShowListener;
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onShow(DialogInterface dialog) {
                // Any exception, such as a ClassCastException when a framework view has an
                // unexpected type, is swallowed, and the dialog stays partly styled.
                try {
                    if (onShowListener != null) {
                        // The caller's listener runs on every show, before the stylized check, so
                        // it still runs after styling is done.
                        onShowListener.onShow(dialog);
                    }
                    if (stylized) return;
                    // title
                    int titleId = alertDialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
                    TextView title = (TextView) alertDialog.findViewById(titleId);
                    if (title != null) {
                        title.setGravity(Gravity.CENTER);
                        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        title.setTextColor(getContext().getResources().getColor(R.color.selvodor_care_tc_green));
                        ((View) title.getParent()).setMinimumHeight(dp2px(alertDialog.getContext(), 45));
                    }
                    // divider
                    int titleDividerId = alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    View titleDivider = alertDialog.findViewById(titleDividerId);
                    if (titleDivider != null) {
                        titleDivider.setBackgroundColor(0xff23c2aa);
                        // The divider height is in raw pixels, not dp, so it is 2px on every
                        // screen density.
                        titleDivider.getLayoutParams().height = 2;
                    }
                    // message
                    int contentPanelId = alertDialog.getContext().getResources().getIdentifier("android:id/contentPanel", null, null);
                    View contentPanel = alertDialog.findViewById(contentPanelId);
                    if (contentPanel != null) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        WindowManager wm = (WindowManager) alertDialog.getContext().getSystemService(Context.WINDOW_SERVICE);
                        wm.getDefaultDisplay().getMetrics(metrics);
                        ((View) contentPanel.getParent()).setMinimumWidth(metrics.widthPixels * 4 / 5);
                    }
                    int messageId = alertDialog.getContext().getResources().getIdentifier("android:id/message", null, null);
                    TextView message = (TextView) alertDialog.findViewById(messageId);
                    if (message != null) {
                        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        message.setTextColor(0xff666666);
                        message.setGravity(Gravity.CENTER);
                        message.setMinimumHeight(dp2px(alertDialog.getContext(), 88));
                    }
                    // button
                    int buttonPanelId = alertDialog.getContext().getResources().getIdentifier("android:id/buttonPanel", null, null);
                    ViewGroup buttonPanel = (ViewGroup) alertDialog.findViewById(buttonPanelId);
                    if (buttonPanel != null) {
                        int minHeight = dp2px(alertDialog.getContext(), 46);
                        // Expects the buttons inside the first child of buttonPanel and every
                        // child there to be a Button; if not, a cast throws and styling stops with
                        // stylized still false.
                        ViewGroup panel = (ViewGroup) buttonPanel.getChildAt(0);
                        for (int i = 0; i < panel.getChildCount(); ++i) {
                            Button button = (Button) panel.getChildAt(i);
                            button.setMinimumHeight(minHeight);
                            button.setTextColor(alertDialog.getContext().getResources().getColor(R.color.selvodor_care_tc_green));
                            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        }
                    }
                    stylized = true;
                } catch (Exception ex) {
                }
            }
        }

    }

    /**
     * When cancelable, a cancel button with the default label just dismisses the dialog; otherwise
     * only the confirm button is shown.
     */
    public static void showDialog(Context context, String strTitle, String strText, DialogInterface.OnClickListener listener, boolean cancelable) {
        DialogInterface.OnClickListener mCancelListener = null;
        if (cancelable) {
            mCancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        AlertDialog dialog = createDialog(context, strTitle, strText, R.string.selvodor_care_confirm, listener, 0, mCancelListener);
        dialog.show();
    }

    /**
     * The same as the overload above but with a confirm label id; zero or less falls back to the
     * default confirm text.
     */
    public static void showDialog(Context context, String strTitle, String strText, DialogInterface.OnClickListener listener, int okStringId, boolean cancelable) {
        DialogInterface.OnClickListener mCancelListener = null;
        if (cancelable) {
            mCancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        AlertDialog dialog = createDialog(context, strTitle, strText, okStringId, listener, 0, mCancelListener);
        dialog.show();
    }

    public static void showDialog(Context ctx, String title, String message, int positiveText, int negativeText,
                                  DialogInterface.OnClickListener okListener,
                                  DialogInterface.OnClickListener cancelListener) {
        AlertDialog dialog = createDialog(ctx, title, message, positiveText, okListener, negativeText, cancelListener);
        dialog.show();
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 45dp at density 2.75 is 123.75 +
     * 0.5 = 124.25, which gives 124.
     */
    public static int dp2px(Context context, int dp) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        return (int) (dp * displaymetrics.density + 0.5f);
    }

    /**
     * The context argument is not used; a duration of 1 equals Toast.LENGTH_LONG.
     */
    public static final void showToast(final Context context,
                                       final String toastString) {
        showToast(toastString, 1);
    }

    /** Shown on the main thread with the application's context; a newer message replaces the last one. */
    public static final void showToast(final String toastString,
                                       final int duration) {
        // Posting to the main looper lets callers on any thread use this, because the toast is
        // built and shown on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Cancelling the earlier toast stops messages from queuing up behind each other.
                if (theToast != null) {
                    theToast.cancel();
                }
                theToast = Toast.makeText(GlobalConfig.getApplication(), toastString, duration);
                theToast.show();
            }
        });
    }

    public static final void showToast(final int resId, final int duration) {
        // The string resource is looked up at once on the calling thread; only the toast itself is
        // posted.
        showToast(GlobalConfig.getApplication().getString(resId), duration);
    }

    public static final void showToast(final String tips) {
        showToast(tips, Toast.LENGTH_SHORT);
    }

    public static final void showToast(final int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

}
