/*
 * Checks that the plugin registered as "SelvodorCareOpenRecipes", created through WVPluginManager,
 * turns an openRecipesSuccess call into an OpenRecipesEvent on the default EventBus. The test
 * subscribes itself to the bus, records each event's member id in members, and unregisters after
 * each test.
 */
package com.taobao.alijk.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.taobao.selvodor.event.OpenRecipesEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The recipes page's plugin, made by the name the app registered at start, as a page's call makes
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class SelvodorCareOpenRecipesTest {
    private final List<String> members = new ArrayList<>();

    /**
     * EventBus finds this subscriber by its onEvent name and parameter type. It appends only the
     * member id, so the list's toString shows the ids in posting order, for example "[20002]".
     */
    public void onEvent(OpenRecipesEvent event) {
        members.add(event.mMemberUserId);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void openRecipesSuccessPostsTheMembersEvent() {
        EventBus.getDefault().register(this);
        WVApiPlugin plugin = WVPluginManager.createPlugin("SelvodorCareOpenRecipes");
        // The callback context has no web view, so the check rests on the returned flag and on the
        // posted event.
        assertTrue(plugin.execute("openRecipesSuccess", "{\"memberUserId\":\"20002\"}", new WVCallBackContext(null)));
        assertEquals("[20002]", members.toString());
    }
}
