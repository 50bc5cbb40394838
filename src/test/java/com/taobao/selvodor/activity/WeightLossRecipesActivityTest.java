/*
 * Checks the day view of the weight-loss recipes, which Backend fills with each day's meals. rows
 * flattens the list adapter into meal headings (diningPeriod of a RecipeOutData) and food names
 * (foodName of a FoodInfoData), and the expected list for a date comes from the shared day helper.
 * The test first checks today's meals, then taps another day in the seven-day grid and checks that
 * day's meals and its selection mark.
 */
package com.taobao.selvodor.activity;

import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.taobao.alijk.utils.DateTimeUtil;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.business.out.DateItemData;
import com.taobao.selvodor.business.out.FoodInfoData;
import com.taobao.selvodor.business.out.RecipeOutData;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static com.taobao.alijk.mvp.view.FdWeightLossRecipesActivityViewTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The older day view of the recipes (nothing in the app opens it), with the backend replacement
 * picking each day's meals from the data file's foods.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightLossRecipesActivityTest {
    private WeightLossRecipesActivity screen;

    @Before
    public void setUp() {
        Backend.reset();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.recipes_list)).getAdapter();
        // A missing adapter gives an empty list, which the waits below read as not loaded yet.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            rows.add(row instanceof RecipeOutData ? ((RecipeOutData) row).diningPeriod : ((FoodInfoData) row).foodName);
        }
        return rows;
    }

    @Test
    public void showsTodaysMealsAndThenTheTappedDays() throws Exception {
        screen = Robolectric.buildActivity(WeightLossRecipesActivity.class).setup().get();
        Await.until(() -> !rows().isEmpty());
        assertEquals(day(DateTimeUtil.getNowString("yyyy-MM-dd")), rows());
        // Today's list starts with the heading for its first meal.
        assertEquals("早饭", rows().get(0));

        GridView week = (GridView) screen.findViewById(R.id.recipes_date_gridview);
        assertEquals(7, week.getAdapter().getCount());
        // Item 0 is tapped unless it is already the selected day (isChange), in which case item 1
        // is, so the tap always moves to another day.
        int other = ((DateItemData) week.getAdapter().getItem(0)).isChange ? 1 : 0;
        week.performItemClick(week.getChildAt(other), other, 0);
        String date = ((DateItemData) week.getAdapter().getItem(other)).date;
        Await.until(() -> !rows().isEmpty());
        assertEquals(day(date), rows());
        // The tapped day now carries the isChange mark.
        assertTrue(((DateItemData) week.getAdapter().getItem(other)).isChange);
    }
}
