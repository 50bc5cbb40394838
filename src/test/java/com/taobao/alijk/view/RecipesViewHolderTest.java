/*
 * Opens category panels the way the home page does for a seeded device and checks the recipe cards
 * on the member page in sight. The weight card opens the plan screen and then shows the current
 * meal, the sugar card changes meals and opens the recipe and food pages, and a low-sugar menu is
 * opened through the recipes page and its plugin. setUp resets the backend, starts the HTTP host
 * that serves the pages and clears sticky events on the default bus. shown finds a view only on
 * the page in sight, foods reads that page's grid, mealOfNow derives the expected title from the
 * hour, and nextStarted asserts which activity was started next.
 */
package com.taobao.alijk.view;

import android.app.Activity;
import android.content.Intent;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.taobao.alijk.activity.DeviceContainerActivity;
import com.taobao.alijk.mvp.view.FdWeightLossRecipesActivityView;
import com.taobao.alijk.reslocator.WebPageActivity;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.activity.OpenWeightLossProgramActivity;
import com.taobao.selvodor.business.out.FoodInfoData;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Backend;
import backend.HttpHost;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recipe cards on the member pages of the category panels, the panel opened as the home page
 * opens it for a bound device, with the backend replacement answering the pages and the recipes.
 */
@RunWith(RobolectricTestRunner.class)
public class RecipesViewHolderTest {
    private DeviceContainerActivity panel;

    @Before
    public void setUp() {
        Backend.reset();
        // The HTTP host serves the recipe and food pages and the openrecipes path posted to below.
        HttpHost.start();
        // Sticky events stay on the default bus between tests, so one left over could otherwise
        // reach a newly built panel.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** The panel of a category, as IcUtils.jumpToPannelActivity opens it for a device of the seed. */
    private void openPanel(String category, String deviceId, String model, String deviceType, String member) throws Exception {
        // Both type and deviceType carry the device type, and the member, device and category go
        // in their own named extras.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), DeviceContainerActivity.class.getName());
        intent.putExtra("model", model);
        intent.putExtra("type", deviceType);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("bundle_memberUserId", member);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("categoryType", category);
        panel = Robolectric.buildActivity(DeviceContainerActivity.class, intent).setup().get();
        // Waits until either card is on the visible page: the open card before recipes exist, or
        // the detail card once they do.
        Await.until(() -> shown(R.id.open_recipes_layout) != null || shown(R.id.recipes_detail_layout) != null);
    }

    /** The view of the id on the page in sight (not on a member page beside it). */
    private View shown(int id) {
        return shown(panel.getWindow().getDecorView(), id);
    }

    private static View shown(View view, int id) {
        // A view counts only if its id matches, it is shown, and its left edge lies inside the
        // root view's width. Member pages laid out beside the current one fall outside that range,
        // so with a width of 1080 a page starting at x 1080 is skipped.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        if (view.getId() == id && view.isShown() && at[0] >= 0 && at[0] < view.getRootView().getWidth()) {
            return view;
        }
        // Depth-first search in child order returns the first visible match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private List<String> foods() {
        List<String> foods = new ArrayList<>();
        GridView grid = (GridView) shown(R.id.recipes_grid_view);
        // A missing grid gives an empty list instead of failing, which lets Await poll until the
        // grid appears.
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            foods.add(((FoodInfoData) grid.getAdapter().getItem(i)).foodName);
        }
        return foods;
    }

    private static String mealOfNow() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Before 10 the breakfast title is expected, before 14 lunch, before 17 a snack, and
        // otherwise dinner; at 15:30 the hour is 15, so the snack title is expected.
        return hour < 10 ? "早饭" : hour < 14 ? "午饭" : hour < 17 ? "加餐" : "晚饭";
    }

    private static View find(View view, String text) {
        // contentEquals compares the exact text with the view's CharSequence, so partial matches
        // do not count.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Intent nextStarted(Activity from, Class<?> expected) {
        // getNextStartedActivity consumes the intent it returns, so successive calls check started
        // activities in order; a null result fails on getComponent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void weightCardOpensThePlanThenShowsTheMealOfNow() throws Exception {
        // Category 103 with device 50004 and member 20001, who has no plan yet, so the open card
        // shows.
        openPanel("103", "50004", "SCALE_BLE_01", "09", "20001");
        assertEquals("开启减重方案", ((TextView) shown(R.id.open_recipes_title)).getText().toString());
        shown(R.id.open_recipes_layout).performClick();
        Intent open = nextStarted(panel, OpenWeightLossProgramActivity.class);
        assertEquals("20001", open.getStringExtra("bundle_memberUserId"));

        // The plan is saved on the screen the card opened; its event brings the member page back.
        OpenWeightLossProgramActivity plan = Robolectric.buildActivity(OpenWeightLossProgramActivity.class, open).setup().get();
        // Waits for more than four rows, so row index 4 exists and has been laid out.
        Await.until(() -> plan.findViewById(R.id.data_list) != null && ((android.widget.ListView) plan.findViewById(R.id.data_list)).getChildCount() > 4);
        android.widget.ListView rows = (android.widget.ListView) plan.findViewById(R.id.data_list);
        // Row 4 opens a dialog of choices, and the wanted choice is found by its text.
        rows.performItemClick(rows.getChildAt(4), 4, 0);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保持塑形").performClick();
        // Committing saves the plan; the visible member page must then swap the open card for the
        // detail card.
        plan.findViewById(R.id.commit_data).performClick();
        Await.until(() -> shown(R.id.recipes_detail_layout) != null);
        // Asserting null shows that the open card is gone from the visible page.
        assertEquals(null, shown(R.id.open_recipes_layout));
        assertEquals(mealOfNow(), ((TextView) shown(R.id.recipes_title)).getText().toString());
        List<String> first = foods();
        assertFalse(first.isEmpty());

        // The not-interested action loads another set, and Await waits until the food list differs
        // from the first one while the title stays on the current meal.
        shown(R.id.not_interest).performClick();
        Await.until(() -> !foods().equals(first));
        assertEquals(mealOfNow(), ((TextView) shown(R.id.recipes_title)).getText().toString());

        // The title opens the weight-loss recipes screen, and change_plan reopens the plan screen
        // for the same member.
        shown(R.id.recipes_title_layout).performClick();
        nextStarted(panel, FdWeightLossRecipesActivityView.class);
        shown(R.id.change_plan).performClick();
        assertEquals("20001", nextStarted(panel, OpenWeightLossProgramActivity.class).getStringExtra("bundle_memberUserId"));
    }

    @Test
    public void sugarCardChangesTheMealAndOpensTheRecipeAndFoodPages() throws Exception {
        // Member 20002 already has recipes on the sugar panel, so the grid fills without opening
        // anything first.
        openPanel("100", "30001", "SUGAR_PLUS_01", "03", "20002");
        Await.until(() -> !foods().isEmpty());
        assertEquals(mealOfNow(), ((TextView) shown(R.id.recipes_title)).getText().toString());
        List<String> first = foods();

        shown(R.id.not_interest).performClick();
        Await.until(() -> !foods().equals(first));

        shown(R.id.recipes_title_layout).performClick();
        // For the sugar category the title opens a web page rather than the weight-loss recipes
        // screen.
        String recipesPage = nextStarted(panel, WebPageActivity.class).getStringExtra(WebPageActivity.EXTRA_URL);
        assertTrue(recipesPage, recipesPage.endsWith("/static/recipes.html"));

        // A food tag opens the food page with the tag's name as the food parameter.
        find(shown(R.id.food_tags), "西瓜").performClick();
        String foodPage = nextStarted(panel, WebPageActivity.class).getStringExtra(WebPageActivity.EXTRA_URL);
        assertTrue(foodPage, foodPage.endsWith("/static/food.html?food=西瓜"));
    }

    @Test
    public void sugarCardOpensTheLowSugarMenuThroughTheRecipesPage() throws Exception {
        // Member 20001 has no menu on the sugar panel yet, so the detail card is absent and the
        // open card shows.
        openPanel("100", "30001", "SUGAR_PLUS_01", "03", "20001");
        assertEquals(null, shown(R.id.recipes_detail_layout));
        assertEquals("查看今日食谱", ((TextView) shown(R.id.open_recipes_title)).getText().toString());
        shown(R.id.open_recipes_layout).performClick();
        String page = nextStarted(panel, WebPageActivity.class).getStringExtra(WebPageActivity.EXTRA_URL);
        assertTrue(page, page.endsWith("/static/recipes.html?memberUserId=20001&categoryType=100"));

        // As the page's script: open the menu with the page's server, then tell the app.
        HttpURLConnection open = (HttpURLConnection) new URL(page.replace("/static/recipes.html", "/h5/openrecipes")).openConnection();
        // The page's query is posted to the openrecipes path on the same server, which opens the
        // menu on the backend.
        open.setRequestMethod("POST");
        try (InputStream in = open.getInputStream()) {
            assertEquals("{\"success\":true}", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // The registered plugin's openRecipesSuccess action, given the member as JSON, is how the
        // page tells the app, and the panel must then show the recipes.
        WVPluginManager.createPlugin("SelvodorCareOpenRecipes").execute("openRecipesSuccess", "{\"memberUserId\":\"20001\"}", new WVCallBackContext(null));
        Await.until(() -> !foods().isEmpty());
        assertEquals(null, shown(R.id.open_recipes_layout));
        assertEquals(mealOfNow(), ((TextView) shown(R.id.recipes_title)).getText().toString());
    }
}
