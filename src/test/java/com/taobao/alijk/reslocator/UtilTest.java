/*
 * Checks how Util routes addresses. A web URL given to openSelvodor starts WebPageActivity with
 * the URL as EXTRA_URL. An app-page address resolves to an intent for that page's activity, with
 * query values as string extras. An unrecognised page starts nothing. Whether app-page screens are
 * expected depends on classExists, so the routing test holds whether or not those activity classes
 * are on the classpath. The last test loads a web page while signed out, passes an app-page link
 * to its WebViewClient, and expects a session and a started intent carrying the member id.
 */
package com.taobao.alijk.reslocator;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.taobao.selvodor.Taps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import backend.SignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void aWebAddressOpensTheWebPageScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Util.openSelvodor(activity, "http://127.0.0.1:8080/help.html", false);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/help.html", started.getStringExtra(WebPageActivity.EXTRA_URL));
    }

    @Test
    public void anAppPageGoesToItsScreenWithTheQueryAsExtras() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // resolve returns the intent without starting it, and null is expected when the target
        // activity class is absent.
        Intent intent = Util.resolve(activity, "selvodor://page.selvodor/diabetesManage?categoryType=103");
        Intent bsRecord = Util.resolve(activity, "selvodor://page.selvodor/bsRecord?memberUserId=7");
        boolean containerBuilt = classExists("com.taobao.alijk.activity.DeviceContainerActivity");
        boolean recordBuilt = classExists("com.taobao.alijk.activity.BloodSugarRecordActivity");

        if (containerBuilt) {
            assertEquals("com.taobao.alijk.activity.DeviceContainerActivity", intent.getComponent().getClassName());
            assertEquals("103", intent.getStringExtra("categoryType"));
        } else {
            assertNull(intent);
        }
        if (recordBuilt) {
            // For this page, memberUserId from the query is put as bundle_memberUserId, whereas
            // categoryType above keeps its own name.
            assertEquals("7", bsRecord.getStringExtra("bundle_memberUserId"));
        } else {
            assertNull(bsRecord);
        }
    }

    @Test
    public void anUnknownPageStartsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // medicineChest does not resolve, so openSelvodor must start nothing.
        Util.openSelvodor(activity, "selvodor://page.selvodor/medicineChest?bundle_memberUserId=1", false);

        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anAppPageLinkInAWebPageSignsInFirst() {
        Backend.reset();
        // Starting signed out is what makes the sign-in step observable.
        SignIn.signOut();
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class,
                new Intent().putExtra(WebPageActivity.EXTRA_URL, "http://127.0.0.1:8765/static/buy.html")).setup().get();
        // Taps.all collects the WebView instances under the decor view; the test uses the first
        // one.
        WebView view = Taps.all(page.getWindow().getDecorView(), WebView.class).get(0);
        // Calls the client's override hook directly, as if the page had followed the link.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "selvodor://page.selvodor/bpHistory?memberUserId=20003");

        // A session after the call shows that handling the link signed in; the started intent must
        // then carry the member id.
        assertNotNull(SignIn.session());
        assertEquals("20003", shadowOf(page).getNextStartedActivity().getStringExtra("bundle_memberUserId"));
    }

    private static boolean classExists(String name) {
        try {
            // Loads the class by name, and returns false only when ClassNotFoundException is
            // thrown.
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
