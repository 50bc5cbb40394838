package com.taobao.alijk.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.alijk.fd.intelligent.care.R;
import com.taobao.selvodor.Await;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The add-device chain as the user walks it: each screen is started with the intent the one
 * before it sent.
 */
class AddDeviceSteps {

    /** The intent the screen started last, checked to open the given screen. */
    static Intent next(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The home page's "add device" header, then the category screen as it opens. */
    static DeviceCategoryActivity categories() throws Exception {
        DeviceCategoryActivity categories = openCategories();
        ListView list = (ListView) categories.findViewById(R.id.category_list_view);
        Await.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return categories;
    }

    /** The category screen started from the home page's "add device" header, its list not awaited. */
    static DeviceCategoryActivity openCategories() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        IntelligentCareMainActivity home = Robolectric.buildActivity(IntelligentCareMainActivity.class, launch).setup().get();
        home.findViewById(R.id.add_device_layout).performClick();
        return start(DeviceCategoryActivity.class, next(home, DeviceCategoryActivity.class)).get();
    }

    /** Taps the list row showing this text. */
    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                AdapterView.OnItemClickListener listener = list.getOnItemClickListener();
                listener.onItemClick(list, row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The model list of a category, opened from the category screen. */
    static DeviceTypeListActivity models(String categoryName) throws Exception {
        DeviceCategoryActivity categories = categories();
        tapRow((ListView) categories.findViewById(R.id.category_list_view), categoryName);
        DeviceTypeListActivity models = start(DeviceTypeListActivity.class, next(categories, DeviceTypeListActivity.class)).get();
        Await.until(() -> modelList(models).getAdapter().getCount() > 0);
        return models;
    }

    static ListView modelList(DeviceTypeListActivity models) {
        return (ListView) ((com.handmark.pulltorefresh.library.TMPullToRefreshListView)
                models.findViewById(R.id.type_list_view)).getRefreshableView();
    }

    /** A model's detail screen, opened from its category's model list; waits for the detail. */
    static ActivityController<DeviceDetailActivity> detail(String categoryName, String deviceName) throws Exception {
        DeviceTypeListActivity models = models(categoryName);
        tapRow(modelList(models), deviceName);
        ActivityController<DeviceDetailActivity> detail = start(DeviceDetailActivity.class, next(models, DeviceDetailActivity.class));
        TextView title = (TextView) detail.get().findViewById(R.id.device_detail_tv);
        Await.until(() -> deviceName.contentEquals(title.getText()));
        return detail;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
