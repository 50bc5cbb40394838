/*
 * Opens FdWeightLossRecipesActivityView with an empty bundle and compares its meal list with what
 * LoseWeightAndRecipesBusiness.getRecipeByDay returns for the same day. Both sides are flattened
 * the same way, into a meal name followed by that meal's foods. The week strip is a GridView of
 * seven DateItemData cells, and the cell marked isChange is the selected day. Loads are
 * asynchronous, so tests record the rows shown first and wait for the list to change before
 * comparing. The four tests cover picking a day, "not interested", a failed day load with retry,
 * and a changed plan coming back to this same instance through newIntent.
 */
package com.taobao.alijk.mvp.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.alijk.utils.DateTimeUtil;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.activity.OpenWeightLossProgramActivity;
import com.taobao.selvodor.business.LoseWeightAndRecipesBusiness;
import com.taobao.selvodor.business.in.LoseWeightPlanInData;
import com.taobao.selvodor.business.out.DateItemData;
import com.taobao.selvodor.business.out.FoodInfoData;
import com.taobao.selvodor.business.out.LoseWeightRecipeOutData;
import com.taobao.selvodor.business.out.RecipeOutData;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import mtopsdk.mtop.domain.MtopResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weekly recipes screen, opened as the weight recipe card opens it (an empty bundle), with the
 * backend replacement picking each day's meals from the data file's foods.
 */
@RunWith(RobolectricTestRunner.class)
public class FdWeightLossRecipesActivityViewTest {
    /**
     * Kept so that newIntent can be delivered to the instance already on screen.
     */
    private ActivityController<FdWeightLossRecipesActivityView> controller;
    private FdWeightLossRecipesActivityView screen;

    @Before
    public void setUp() {
        Backend.reset();
    }

    private void open() throws Exception {
        // An explicit component with an empty bundle of extras.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), FdWeightLossRecipesActivityView.class.getName());
        intent.putExtras(new Bundle());
        controller = Robolectric.buildActivity(FdWeightLossRecipesActivityView.class, intent).setup();
        screen = controller.get();
        // open() returns only once the first day's rows are in the list.
        Await.until(() -> !rows().isEmpty());
    }

    private GridView week() {
        return (GridView) screen.findViewById(R.id.recipes_date_gridview);
    }

    /** The list's rows as text: a meal's name, then its foods. */
    private List<String> rows() {
        // Returns an empty list while there is no adapter, which the waits rely on. Adapter items
        // of any other type are left out.
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.recipes_list)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            if (row instanceof RecipeOutData) {
                rows.add(((RecipeOutData) row).diningPeriod);
            } else if (row instanceof FoodInfoData) {
                rows.add(((FoodInfoData) row).foodName);
            }
        }
        return rows;
    }

    /** The same rows, as the backend answers them for a day. */
    public static List<String> day(String date) throws Exception {
        // A one-element array, because the anonymous listener can only write to a captured final
        // variable. It ends up holding the data on success or the MtopResponse on error.
        final Object[] out = {null};
        LoseWeightAndRecipesBusiness business = new LoseWeightAndRecipesBusiness();
        business.setRemoteBusinessRequestListener(new IRemoteBusinessRequestListener() {
            public void onSuccess(RemoteBusiness b, Object c, int t, Object data) {
                out[0] = data;
            }

            public void onError(RemoteBusiness b, Object c, int t, MtopResponse r) {
                // The error is stored too, so the wait below ends. The cast after it then throws,
                // and the test fails there.
                out[0] = r;
            }
        });
        LoseWeightPlanInData in = new LoseWeightPlanInData();
        in.recipeDate = date;
        // The answer arrives on the listener, not as a return value.
        business.getRecipeByDay(in);
        Await.until(() -> out[0] != null);
        List<String> rows = new ArrayList<>();
        // Flattened in the same order as rows(), so the two lists compare with equals.
        for (RecipeOutData meal : ((LoseWeightRecipeOutData) out[0]).result) {
            rows.add(meal.diningPeriod);
            for (FoodInfoData food : meal.foodList) {
                rows.add(food.foodName);
            }
        }
        return rows;
    }

    @Test
    public void weekStripShowsTheChosenDaysMeals() throws Exception {
        open();
        String today = DateTimeUtil.getNowString("yyyy-MM-dd");
        // Exactly seven cells, starting with the one labelled "日".
        assertEquals(7, week().getAdapter().getCount());
        DateItemData first = (DateItemData) week().getAdapter().getItem(0);
        assertEquals("日", first.week);
        // Stays -1 if no cell is marked, and getItem(-1) then fails the test. If several cells
        // were marked, the last one would win.
        int todayCell = -1;
        for (int i = 0; i < 7; i++) {
            DateItemData cell = (DateItemData) week().getAdapter().getItem(i);
            if (cell.isChange) {
                todayCell = i;
            }
        }
        assertEquals(today, ((DateItemData) week().getAdapter().getItem(todayCell)).date);
        List<String> shown = rows();
        assertEquals("早饭", shown.get(0));
        assertTrue(shown.containsAll(java.util.Arrays.asList("午饭", "加餐", "晚饭")));
        // day() fetches whatever the backend currently holds for the date, so this shows that the
        // list comes from that day's data.
        assertEquals(day(today), shown);

        // Picks a cell other than today's: index 1 when today is the first cell, otherwise index
        // 0.
        int other = todayCell == 0 ? 1 : 0;
        String otherDate = ((DateItemData) week().getAdapter().getItem(other)).date;
        // Clicks the cell's child view. The grid has already been laid out, because open() waited
        // for the list to load.
        week().performItemClick(week().getChildAt(other), other, 0);
        Await.until(() -> !rows().equals(shown));
        assertEquals(day(otherDate), rows());
        assertTrue(((DateItemData) week().getAdapter().getItem(other)).isChange);
    }

    @Test
    public void notInterestedBringsAnotherSet() throws Exception {
        open();
        List<String> shown = rows();
        screen.findViewById(R.id.not_interest).performClick();
        Await.until(() -> !rows().equals(shown));
        // After "not interested", a fresh fetch for today equals the new set, so the replacement
        // set was saved on the backend and not only shown.
        assertEquals(day(DateTimeUtil.getNowString("yyyy-MM-dd")), rows());
    }

    @Test
    public void failedDayLoadOffersARetry() throws Exception {
        open();
        List<String> shown = rows();
        // Picks a day other than the selected one, with the same rule as above but looking only at
        // cell 0.
        int other = ((DateItemData) week().getAdapter().getItem(0)).isChange ? 1 : 0;
        // Makes that day's load fail, so the screen shows its retry text in place of the meals.
        Backend.get().failNext("mtop.selvodor.fmhealth.smart.weight.getrecipebyday", "FAIL_SYS_SERVICE_ERROR", "服务繁忙");
        week().performItemClick(week().getChildAt(other), other, 0);
        // The retry view is found by its exact text anywhere in the window.
        Await.until(() -> find(screen.getWindow().getDecorView(), screen.getString(R.string.framework_retry)) != null);

        find(screen.getWindow().getDecorView(), screen.getString(R.string.framework_retry)).performClick();
        // Also waits for the list to be visible again after the error state.
        Await.until(() -> !rows().equals(shown) && screen.findViewById(R.id.recipes_list).isShown());
        String date = ((DateItemData) week().getAdapter().getItem(other)).date;
        assertEquals(day(date), rows());
    }

    /** The plan changed on the plan screen comes back to this screen (one of it in the task). */
    @Test
    public void changedPlanComesBackWithItsMeals() throws Exception {
        open();
        List<String> shown = rows();
        screen.findViewById(R.id.change_plan).performClick();
        Intent change = shadowOf(screen).getNextStartedActivity();
        // The plan screen is built from the intent that the change-plan button started.
        OpenWeightLossProgramActivity plan = Robolectric.buildActivity(OpenWeightLossProgramActivity.class, change).setup().get();
        ListView rows = (ListView) plan.findViewById(R.id.data_list);
        // Row 4 exists only after the plan list has loaded. Choosing "我要减重" in the dialog it opens
        // adds a sixth row, which holds the goal field.
        Await.until(() -> rows.getChildCount() > 4);
        rows.performItemClick(rows.getChildAt(4), 4, 0);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "我要减重").performClick();
        Await.until(() -> rows.getChildCount() > 5);
        EditText goal = (EditText) rows.getChildAt(5).findViewById(R.id.pop_name);
        // The value is typed between gaining and losing focus, as a user would enter it.
        goal.requestFocus();
        goal.setText("65");
        goal.clearFocus();
        plan.findViewById(R.id.commit_data).performClick();
        Await.until(plan::isFinishing);

        Intent back = shadowOf(plan).getNextStartedActivity();
        // The recipes screen is declared singleTask, so the plan screen's intent reaches the
        // existing instance. controller.newIntent plays that delivery.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, screen.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        controller.newIntent(back);
        Await.until(() -> !rows().equals(shown));
        // The rows after the change match today's data from the backend for the new plan.
        assertEquals(day(DateTimeUtil.getNowString("yyyy-MM-dd")), rows());
    }

    /**
     * A depth-first search for the first TextView whose text equals this string exactly.
     * contentEquals compares any CharSequence, including styled text. Returns null if there is no
     * match.
     */
    private static View find(View view, String text) {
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
}
