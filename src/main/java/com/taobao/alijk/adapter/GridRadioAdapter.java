/*
 * Shows choices as a grid of text cells, one highlighted as checked, and tracks that choice by its
 * index in mChecked, which starts at 0. Tapping a cell or calling checkItemByTypeValue moves
 * mChecked and calls notifyDataSetChanged. getView then redraws each visible cell in checked or
 * unchecked colours, and getItemChecked reads the same index.
 */
package com.taobao.alijk.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taobao.alijk.model.RadioItemModel;
import com.taobao.selvodor.fd.intelligent.care.R;

import java.util.List;

/**
 * A grid of choices of which exactly one is checked (the first until another is tapped or
 * checked by its code).
 */
public class GridRadioAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<RadioItemModel> mItems;
    /**
     * Index of the checked choice; the default 0 picks the first.
     */
    private int mChecked;

    public GridRadioAdapter(Context context, List<RadioItemModel> items) {
        mContext = context;
        mItems = items;
    }

    /** Checks the choice with this code; an unknown code changes nothing. */
    public void checkItemByTypeValue(String typeValue) {
        for (int i = 0; i < mItems.size(); i++) {
            // equals is called on each item's type value, so every item scanned before a match
            // needs a non-null value.
            if (mItems.get(i).getTypeValue().equals(typeValue)) {
                mChecked = i;
                notifyDataSetChanged();
                return;
            }
        }
    }

    /** The checked choice; null only when there are no choices. */
    public RadioItemModel getItemChecked() {
        // Guards the empty list, where index 0 would throw.
        return mItems.isEmpty() ? null : mItems.get(mChecked);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public RadioItemModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(mContext);
            // Converts 8 dp to pixels for the current screen, e.g. 16 px at density 2.0, with the
            // cast truncating any fraction.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    mContext.getResources().getDisplayMetrics());
            cell.setPadding(0, pad, 0, pad);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        cell.setText(mItems.get(position).getLabel());
        boolean checked = position == mChecked;
        cell.setSelected(checked);
        cell.setBackgroundResource(checked ? R.color.selvodor_ui_color_green_00caab : R.color.selvodor_ui_color_gray_f8f8f8);
        cell.setTextColor(mContext.getResources().getColor(checked ? R.color.selvodor_ui_color_white_ffffff
                : R.color.selvodor_ui_color_gray_666666));
        // The listener is set again on each bind because a recycled cell would otherwise keep the
        // position it was last drawn for.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChecked = position;
                notifyDataSetChanged();
            }
        });
        return cell;
    }
}
