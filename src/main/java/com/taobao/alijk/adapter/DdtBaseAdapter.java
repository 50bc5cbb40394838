/*
 * Keeps a list view's rows in mData, answering count, item and id from it and leaving the row
 * views to subclasses.
 */
package com.taobao.alijk.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one list of rows; subclasses draw the rows.
 */
public abstract class DdtBaseAdapter<T> extends BaseAdapter {
    /**
     * Never null: setData replaces a null argument with an empty list.
     */
    protected List<T> mData = new ArrayList<>();

    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position gives null instead of throwing, e.g. position 3 when there are
        // three rows.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
