/*
 * Draws divider rows for a provider list. Each DividerData item becomes a plain view sized to its
 * dp height and filled with its colour.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

/**
 * Draws a divider row: a band of the item's height (dp) and colour.
 */
public class DividerProvider implements IViewProvider {

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object item, int position) {
        // The item must be a DividerData, or the cast throws.
        DividerData data = (DividerData) item;
        View view = convertView != null ? convertView : new View(context);
        // Converts dp to pixels, rounding to nearest: 1 dp at density 1.5 gives 1.5 + 0.5 = 2 px.
        int height = (int) (data.heightDp * context.getResources().getDisplayMetrics().density + 0.5f);
        // Width fills the list; the params are set on every bind, so a reused view takes the new
        // height.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        view.setBackgroundColor(data.color);
        return view;
    }

    /** A divider row. */
    public static class DividerData implements IItemBean {
        public final int heightDp;
        public final int color;

        public DividerData(int heightDp, int color) {
            this.heightDp = heightDp;
            this.color = color;
        }

        @Override
        public Class<? extends IViewProvider> getViewProviderClass() {
            return DividerProvider.class;
        }
    }
}
