/*
 * Checks that the model list of a category shows its two models with the category in the title,
 * that a tap opens the tapped model's detail, and that the screen closes when started without a
 * category.
 */
package com.taobao.alijk.activity;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The model list of one category, opened from the category screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTypeListActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    @Test
    public void listsTheCategorysModelsAndATapOpensTheModelsDetailPage() throws Exception {
        DeviceTypeListActivity models = AddDeviceSteps.models("血压计");
        // The category string given to models decides which rows load; exactly two are expected
        // for it.
        assertEquals(2, AddDeviceSteps.modelList(models).getAdapter().getCount());
        assertEquals("选择血压计", models.getSupportActionBar().getTitle().toString());

        AddDeviceSteps.tapRow(AddDeviceSteps.modelList(models), "Wi-Fi血压计");
        Intent next = AddDeviceSteps.next(models, DeviceDetailActivity.class);
        // The detail intent names the tapped row's model through its deviceModel extra.
        assertEquals("BP_WIFI_01", next.getStringExtra("deviceModel"));
    }

    @Test
    public void withoutACategoryTheScreenCloses() {
        // A bare Intent carries no categoryType extra; the screen has already asked to finish by
        // the end of setup().
        DeviceTypeListActivity models = Robolectric.buildActivity(DeviceTypeListActivity.class, new Intent()).setup().get();
        assertTrue(models.isFinishing());
    }
}
