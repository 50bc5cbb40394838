/*
 * Starts one activity of the app under Robolectric, with the backend host running and Bluetooth LE
 * switched on, then lets the main looper settle and reports what the screen shows. The intent
 * comes from system properties: a named fragment wins over a named activity, and with neither the
 * package's launcher intent is used. After setup the main looper is idled repeatedly so that
 * answers posted from other threads land. The visible texts are then printed depth first, and the
 * decor view is drawn into a PNG.
 */
package com.taobao.selvodor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric (not part of the default test run):
 * mvn -q test -Dtest=StartApp [-Dactivity=class.Name] [-Dextras=key=value,key=value] [-Dfragment=class.Name]
 * The Application comes from the manifest, on a phone with Bluetooth LE switched on; the launcher
 * activity starts unless another is named;
 * a named fragment is hosted in a plain FragmentActivity. Prints the screen's visible texts and
 * writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp")
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        backend.HttpHost.start();
        Phone.bluetoothOn();
        Context app = RuntimeEnvironment.getApplication();
        String fragment = System.getProperty("fragment", "");
        // A named fragment makes any -Dactivity value irrelevant, because a plain FragmentActivity
        // is started to host it.
        String name = fragment.isEmpty() ? System.getProperty("activity", "") : FragmentActivity.class.getName();
        // With no name, the package manager's launcher intent is used, and its component supplies
        // the class loaded below.
        Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        // An empty property splits into one empty string, which eq > 0 skips. Pairs with no '=' or
        // a leading '=' are also skipped. Everything after the first '=' is the value, so "a=b=c"
        // puts extra a with the string value "b=c".
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the activity through its lifecycle up to visible, so its views exist
        // before the fragment is added.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        if (!fragment.isEmpty()) {
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, (Fragment) Class.forName(fragment).getDeclaredConstructor().newInstance()).commit();
        }
        // About one second of real time: each idle runs the main-looper tasks queued so far, and
        // each 10 ms sleep lets other threads post more, e.g. backend answers.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + cls.getName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size under the w360dp-h1400dp qualifiers of
        // this class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown() is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are not printed, so only views that actually display something appear in the
        // output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
