package com.taobao.alijk.activity;

import android.content.Intent;
import android.widget.ListView;

import com.taobao.alijk.fd.intelligent.care.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static org.junit.Assert.assertEquals;

/** The add-device category screen, opened from the home page. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCategoryActivityTest {

    @Before
    public void setUp() {
        Backend.reset();
    }

    @Test
    public void listsTheCatalogueCategoriesAndATapOpensTheModelList() throws Exception {
        DeviceCategoryActivity categories = AddDeviceSteps.categories();
        ListView list = (ListView) categories.findViewById(R.id.category_list_view);
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        AddDeviceSteps.tapRow(list, "血压计");
        Intent next = AddDeviceSteps.next(categories, DeviceTypeListActivity.class);
        assertEquals("101", next.getStringExtra("categoryType"));
        assertEquals("血压计", next.getStringExtra("categoryName"));
    }
}
