/*
 * Shows a list of past measurements, one row per element, each row giving a formatted date and a
 * value with its unit. getView reuses recycled rows through a view holder kept in the row's tag.
 * It then hands the holder, the element and a last-row flag to initViewData, which picks the text
 * by the element's runtime type. Blood-sugar records get "mmol/L", weight records get "KG", and
 * the row divider is hidden only on the final row.
 */
package com.taobao.alijk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.business.out.BloodSugarTempDetailOutData;
import com.taobao.selvodor.business.out.WeightDetailOutData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utils.Utils;
import com.taobao.alijk.view.widget.JKUrlImageView;

import java.util.List;

public class ArchiveDataAdapter<T> extends BaseAdapter {

	private List<T> mArchiveDataList;
	private Context mContext;

	public ArchiveDataAdapter(Context context, List<T> archiveOutDatas) {
		mArchiveDataList = archiveOutDatas;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return mArchiveDataList != null ? mArchiveDataList.size() : 0;
	}

	@Override
	public T getItem(int position) {
		// Positions at or past the list's size return null rather than throwing, and initViewData
		// then matches neither type.
		return (mArchiveDataList != null && mArchiveDataList.size() > position) ? mArchiveDataList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArchiveViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(GlobalConfig.getApplication());
			convertView = inflater.inflate(R.layout.selvodor_arctive_item, parent,
					false);
			holder = new ArchiveViewHolder();
			holder.userIcon = (JKUrlImageView) convertView
					.findViewById(R.id.user_icon);
			holder.userValue = (TextView) convertView
					.findViewById(R.id.user_value);
			holder.userData = (TextView) convertView
					.findViewById(R.id.user_data);
			holder.driver_line = convertView.findViewById(R.id.driver_line);
			holder.userIcon.setFastCircleViewFeature();
			
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups in
			// the else branch.
			convertView.setTag(holder);
		} else {
			holder = (ArchiveViewHolder) convertView.getTag();
		}
		int count = getCount();
		// With three elements, count is 3 and only position 2 gives true.
		final boolean isLast = position < count && position == count-1;
		initViewData(holder, getItem(position), isLast );
		return convertView;
	}

	private void initViewData(ArchiveViewHolder holder, T archiveOutdata, boolean isLastData) {
		// An element of neither type leaves the date and value text as they were, which on a
		// recycled row is the previous row's text.
		if(archiveOutdata instanceof BloodSugarTempDetailOutData){
			BloodSugarTempDetailOutData outData = (BloodSugarTempDetailOutData)archiveOutdata;
			holder.userData.setText(Utils.parseDateStringToString(outData.measureDateTime));
			holder.userValue.setText(outData.bloodSugarValue+" mmol/L");
		}
		else if(archiveOutdata instanceof WeightDetailOutData){
			WeightDetailOutData outData = (WeightDetailOutData)archiveOutdata;
			holder.userData.setText(Utils.parseDateStringToString(outData.measureDateTime));
			holder.userValue.setText(outData.weightValue+"KG");
		}
		
		
		// Both branches are needed because a recycled row may arrive with the divider either
		// hidden or shown.
		if(isLastData)
			holder.driver_line.setVisibility(View.GONE);
		else
			holder.driver_line.setVisibility(View.VISIBLE);		
	}

	class ArchiveViewHolder {
		public JKUrlImageView userIcon;
		public TextView userData;
		public TextView userValue;
		public View driver_line;
	}

}
