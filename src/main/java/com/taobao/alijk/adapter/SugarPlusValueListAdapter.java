/*
 * Shows blood sugar records as a list that mixes date header rows (type 0) with value rows (type
 * 1), chosen by each SugarPlusRecord's type field. getView picks the builder by type, and each
 * builder reuses a recycled view only if its tag holds the matching holder, otherwise inflating
 * its own layout. updateData replaces the list and refreshes the view.
 */
package com.taobao.alijk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.selvodor.business.out.SugarPlusRecord;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.util.BsvDateHolder;
import com.taobao.alijk.util.BsvHolder;
import com.taobao.diandian.util.TaoLog;

import java.util.ArrayList;
import java.util.List;

public class SugarPlusValueListAdapter extends BaseAdapter {

	private List<SugarPlusRecord> mData = new ArrayList<SugarPlusRecord>();

	private Context mContext;

	private static final String TAG = "SugarPlusValueListAdapter";

	/**
	 * The ListView argument is not stored; only the context and the list are kept.
	 */
	public SugarPlusValueListAdapter(Context c, ListView l, List<SugarPlusRecord> data) {
		this.mContext = c;
		this.mData = data;

	}

	public void updateData(List<SugarPlusRecord> data) {

		mData = data;
		this.notifyDataSetChanged();

	}
	
	public List<SugarPlusRecord> getData() {
		return mData;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData != null && mData.size() > position ? mData.get(position) : null;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types, 0 for date headers and 1 for values, so the list view keeps a separate
		// recycle pool for each layout.
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// A missing or null record returns -1, which is AdapterView.ITEM_VIEW_TYPE_IGNORE, so that
		// row is not recycled.
		int type = -1;
		if (mData != null && position < mData.size() && mData.get(position) != null) {
			type = mData.get(position).type;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A freshly inflated view has no tag, so for types 0 and 1 the builder below inflates its
		// own layout in place of this one. This view is what is returned only for rows with no
		// valid record or an unknown type.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.selvodor_sugar_plus_result_item, null);
		}

		// The same bounds and null checks as getItemViewType are done here, so the builders can
		// call mData.get(position) without checking again.
		if (mData != null && mData.size() > position && mData.get(position) != null) {
			int type = getItemViewType(position);

			if (type != -1) {
				if (type == 0) {
					convertView = buildDateView(position, convertView, parent);
				} else if (type == 1) {
					convertView = buildValueView(position, convertView, parent);
				}
			}
		}
		return convertView;
	}

	private View buildDateView(int position, View view, ViewGroup parent) {
		SugarPlusRecord data = mData.get(position);
		BsvDateHolder holder;
		// The date layout's holder is a BsvDateHolder; a value-row view, or one with no tag, fails
		// the instanceof test and is replaced.
		if (view == null || view != null && view.getTag() == null || !(view.getTag() instanceof BsvDateHolder)) {
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = li.inflate(R.layout.selvodor_sugar_plus_result_date_item, null);
			holder = new BsvDateHolder();
			holder.date = (TextView) view.findViewById(R.id.selvodor_blood_suger_list_day);
			view.setTag(holder);
		} else {
			holder = (BsvDateHolder) view.getTag();
		}

        if (holder != null && holder.date != null) {
            holder.date.setText(data.measureDate);
        }
		
		return view;
	}

	private View buildValueView(int position, View view, ViewGroup parent) {
		SugarPlusRecord data = mData.get(position);
		TaoLog.Logd(TAG, "buildValueView data: " + data);
		BsvHolder holder;
		if (view == null || view != null && view.getTag() == null || !(view.getTag() instanceof BsvHolder)) {
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = li.inflate(R.layout.selvodor_sugar_plus_result_item, null);
			holder = new BsvHolder();
			holder.date = (TextView) view.findViewById(R.id.selvodor_blood_suger_date);
			holder.value = (TextView) view.findViewById(R.id.selvodor_blood_suger_value);
			holder.divider = view.findViewById(R.id.grey_divider_bottom);
			view.setTag(holder);
		} else {
			holder = (BsvHolder) view.getTag();
		}

		if (holder != null) {
			// The date line joins measureTime and bloodSugarMeasureType with a space. The value
			// line adds the unit, so a value of 5.6 shows as "5.6 mmol/L".
			holder.date.setText(data.measureTime + " " + data.bloodSugarMeasureType);
			holder.value.setText(data.bloodSugarValue + " mmol/L");
		}

		return view;
	}



}
