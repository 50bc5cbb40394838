/*
 * Checks the add-device category screen reached from the home page through AddDeviceSteps. The
 * catalogue from Backend fills the list, tapping a category starts the model list with that
 * category's code and name, and a failed first load shows the net-error view whose retry fetches
 * the list again. Backend is reset before each test so the four catalogue categories hold.
 */
package com.taobao.alijk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.taobao.alijk.fd.intelligent.care.R;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.Taps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import mtopsdk.mtop.domain.MtopResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        // Header and footer views are subtracted so that only catalogue rows are counted.
        assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        AddDeviceSteps.tapRow(list, "血压计");
        Intent next = AddDeviceSteps.next(categories, DeviceTypeListActivity.class);
        // "101" is the code that the "血压计" row hands to DeviceTypeListActivity along with its
        // name.
        assertEquals("101", next.getStringExtra("categoryType"));
        assertEquals("血压计", next.getStringExtra("categoryName"));
    }

    @Test
    public void aNetworkFailureShowsTheNetErrorViewWhoseRetryLoadsTheList() throws Exception {
        Backend.get().failNext("mtop.selvodor.fmhealth.smart.device.category", MtopResponse.NETWORK_ERROR, "网络错误");
        // openCategories is used rather than categories(), because categories() waits for rows,
        // and with the load failing none arrive before the retry.
        DeviceCategoryActivity categories = AddDeviceSteps.openCategories();
        View root = categories.getWindow().getDecorView();
        Await.until(() -> Taps.shows(root, categories.getString(R.string.framework_net_error)));
        assertTrue(Taps.shows(root, categories.getString(R.string.framework_retry)));

        Taps.tap(root, categories.getString(R.string.framework_retry));
        ListView list = (ListView) categories.findViewById(R.id.category_list_view);
        // The retry succeeds because failNext applied only to the first call, so the four rows
        // arrive and both the error view and the loading text disappear.
        Await.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 4);
        assertFalse(Taps.shows(root, categories.getString(R.string.framework_net_error)));
        assertFalse(Taps.shows(root, categories.getString(R.string.framework_loading)));
    }
}
