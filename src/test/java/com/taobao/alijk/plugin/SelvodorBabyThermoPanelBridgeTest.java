/*
 * Checks the child thermometer panel's plugin through ThermometerPanel.call, on a board opened
 * with "04", and resets Backend before each test. Each test first drains the activity starts
 * already recorded by the application shadow, so the next started intent can only come from the
 * plugin call. A jump with a page URL must start WebPageActivity carrying that URL. An empty URL,
 * or an action the plugin lacks, must return false and start nothing.
 */
package com.taobao.alijk.plugin;

import android.app.Application;
import android.content.Intent;

import com.taobao.alijk.activity.ThemometerBoardActivity;
import com.taobao.alijk.activity.ThermometerPanel;
import com.taobao.alijk.reslocator.WebPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The child thermometer page's own plugin, called by the page in the child panel's web view. */
@RunWith(RobolectricTestRunner.class)
public class SelvodorBabyThermoPanelBridgeTest {
    private static final String PLUGIN = SelvodorBabyThermoPanelBridge.PREGNANT_PLUGIN_NAME;

    @Before
    public void setUp() {
        Backend.reset();
    }

    @Test
    public void jumpActionOpensThePageTheScriptNames() throws Exception {
        ThemometerBoardActivity board = ThermometerPanel.open("04").get();
        Application app = RuntimeEnvironment.getApplication();
        // The empty loop body is intended: getNextStartedActivity removes each start it returns,
        // so looping until null discards the starts made while opening the board.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the home page's and the panel's own starts
        }
        String url = "http://127.0.0.1:8765/static/baby_history.html?deviceId=30003";
        // The params JSON is built by placing the URL in the h5Url field; this URL holds no quote
        // or backslash, so no escaping is needed.
        assertTrue(ThermometerPanel.call(board, PLUGIN, "handleJumpAction", "{\"h5Url\":\"" + url + "\"}"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra(WebPageActivity.EXTRA_URL));
    }

    @Test
    public void jumpWithoutAPageOrAnUnknownActionIsNotHandled() throws Exception {
        ThemometerBoardActivity board = ThermometerPanel.open("04").get();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the home page's and the panel's own starts
        }
        // An empty h5Url counts as no page, so the call must report unhandled rather than open a
        // blank web page.
        assertFalse(ThermometerPanel.call(board, PLUGIN, "handleJumpAction", "{\"h5Url\":\"\"}"));
        assertFalse(ThermometerPanel.call(board, PLUGIN, "closePanel", "{}"));
        // The queue was drained above, so null here shows that neither call started an activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
