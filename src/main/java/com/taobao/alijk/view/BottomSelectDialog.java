/*
 * Shows a list of choices in a full-width dialog pinned to the bottom of the screen, and reports
 * the chosen entry. setDataList fills two parallel lists: mItems holds the entries and mAdapter
 * holds their display strings, so a row's position indexes both. The row click listener dismisses
 * the dialog and then hands that position and entry to the listener. The cancel button only
 * dismisses.
 */
package com.taobao.alijk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.alijk.model.BottomSelectDialogItem;
import com.taobao.selvodor.fd.intelligent.care.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog at the bottom of the screen: a title, one row per entry and a cancel button. Picking a
 * row closes it and tells the listener.
 */
public class BottomSelectDialog extends Dialog {

    public interface OnItemSelectListener {
        void onItemSelected(int position, BottomSelectDialogItem data);
    }

    private final TextView mTitle;
    private final ArrayAdapter<String> mAdapter;
    /**
     * Kept index for index with mAdapter's strings, so the clicked row's position gives back its
     * entry. A null entry stays here as null.
     */
    private final List<BottomSelectDialogItem> mItems = new ArrayList<BottomSelectDialogItem>();
    private OnItemSelectListener mListener;

    public BottomSelectDialog(Context context) {
        super(context);
        // Removes the platform title bar; the title is shown in the layout's own TextView instead
        // (see setTitle). Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.panels_bottom_select_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width, and only as tall as the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mTitle = (TextView) findViewById(R.id.bottom_select_title);
        ListView list = (ListView) findViewById(R.id.bottom_select_list);
        // Each string is written into the TextView with id bottom_select_item_text inside one
        // inflated row layout.
        mAdapter = new ArrayAdapter<String>(context, R.layout.panels_bottom_select_item, R.id.bottom_select_item_text);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses first, so the dialog closes whatever the listener does. With no
                // listener, a pick only closes it.
                dismiss();
                if (mListener != null) {
                    mListener.onItemSelected(position, mItems.get(position));
                }
            }
        });
        findViewById(R.id.bottom_select_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mListener = listener;
    }

    public void setDataList(List<BottomSelectDialogItem> items) {
        // Both lists are cleared and refilled together. A null list leaves the dialog with no
        // rows, and a null entry shows as an empty row.
        mItems.clear();
        mAdapter.clear();
        if (items != null) {
            for (BottomSelectDialogItem item : items) {
                mItems.add(item);
                mAdapter.add(item == null ? "" : item.getItemText());
            }
        }
    }
}
