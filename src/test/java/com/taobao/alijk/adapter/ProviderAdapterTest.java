package com.taobao.alijk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taobao.alijk.adapter.provider.DividerProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.alijk.template.provider.CardTitleTemplateProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ProviderAdapterTest {

    /** Records the context it draws with. */
    public static class ContextProvider implements IViewProvider {
        Context drawnWith;

        @Override
        public View getItemView(Context context, View convertView, LayoutInflater inflater, Object item, int position) {
            drawnWith = context;
            return new View(context);
        }
    }

    static class Row implements IItemBean {
        @Override
        public Class<? extends IViewProvider> getViewProviderClass() {
            return ContextProvider.class;
        }
    }

    @Test
    public void rowsAreDrawnByTheirItemsProviderWithTheGivenActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Class<? extends IViewProvider>> classes = new ArrayList<>();
        classes.add(DividerProvider.class);
        classes.add(CardTitleTemplateProvider.class);
        classes.add(ContextProvider.class);
        classes.add(DividerProvider.class);
        ProviderAdapter adapter = new ProviderAdapter(activity, classes);
        adapter.setItemBeanList(Arrays.asList(
                new DividerProvider.DividerData(9, Color.RED),
                new CardTitleTemplateProvider.CardTitleData("设备", Color.WHITE),
                new Row()));
        FrameLayout parent = new FrameLayout(activity);

        assertEquals(3, adapter.getProviders().size());
        assertEquals(3, adapter.getViewTypeCount());
        View divider = adapter.getView(0, null, parent);
        assertEquals(Color.RED, ((ColorDrawable) divider.getBackground()).getColor());
        assertEquals(Math.round(9 * activity.getResources().getDisplayMetrics().density),
                divider.getLayoutParams().height);
        assertEquals("设备", ((TextView) adapter.getView(1, null, parent)).getText().toString());
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));

        adapter.getView(2, null, parent);
        assertSame(activity, ((ContextProvider) adapter.getProviders().get(2)).drawnWith);
    }

    @Test
    public void anItemWithAnUnregisteredProviderGetsAnEmptyRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Class<? extends IViewProvider>> classes = new ArrayList<>();
        classes.add(DividerProvider.class);
        ProviderAdapter adapter = new ProviderAdapter(activity, classes);
        adapter.setItemBeanList(Arrays.asList(new Row()));

        assertEquals(Adapter.IGNORE_ITEM_VIEW_TYPE, adapter.getItemViewType(0));
        assertEquals(View.class, adapter.getView(0, null, new FrameLayout(activity)).getClass());
    }
}
