package com.taobao.selvodor;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Finds views as the user sees them (by text or kind) on a screen or in the dialog on top. */
public class Taps {

    /** The dialog on top: the last shown that is still showing, else the last shown. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the shown view with this text in the dialog on top. */
    public static void tap(String text) {
        tap(dialog().getWindow().getDecorView(), text);
    }

    /** Taps the shown view with this text under root (the last one, as dialog buttons come last). */
    public static void tap(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, TextView.class, found);
        for (int i = found.size() - 1; i >= 0; i--) {
            if (found.get(i).isShown() && text.contentEquals(found.get(i).getText())) {
                View view = found.get(i);
                while (!view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** Whether a shown view under root shows this text. */
    public static boolean shows(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                return true;
            }
        }
        return false;
    }

    /** The views of a kind under root, in layout order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
