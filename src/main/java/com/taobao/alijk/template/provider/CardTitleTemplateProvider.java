/*
 * Renders a CardTitleData item as one TextView row. getItemView reuses convertView only when it is
 * already a TextView. It sets padding, gravity, size, colour, text and background on every call,
 * so a recycled row keeps nothing from its last item.
 */
package com.taobao.alijk.template.provider;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;

/**
 * Draws a card's title row: the title on the item's background colour.
 */
public class CardTitleTemplateProvider implements IViewProvider {

    @Override
    public View getItemView(Context context, View convertView, LayoutInflater inflater, Object item, int position) {
        // Any other item type throws ClassCastException here.
        CardTitleData data = (CardTitleData) item;
        TextView title = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12 dp in pixels, truncated: density 2.75 gives 33 px on three sides and 16 px at the
        // bottom.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding / 2);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(0xFF333333);
        title.setText(data.title);
        title.setBackgroundColor(data.bgColor);
        return title;
    }

    /** A card title row. */
    public static class CardTitleData implements IItemBean {
        public final String title;
        /**
         * A packed ARGB int, in the form setBackgroundColor takes.
         */
        public final int bgColor;

        public CardTitleData(String title, int bgColor) {
            this.title = title;
            this.bgColor = bgColor;
        }

        @Override
        public Class<? extends IViewProvider> getViewProviderClass() {
            return CardTitleTemplateProvider.class;
        }
    }
}
