/*
 * Inflates a divider row for the list, reusing a recycled view and the holder stored in its tag.
 * onDestroy does nothing, and the other lifecycle callbacks only write debug logs.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.diandian.util.TaoLog;

public class HealthTabDividerProvider implements IViewProvider, LifeCycleListener {
	private static final String TAG = "HealthTabDividerProvider";


	@Override
	public View getItemView(Context context, View view, LayoutInflater inflater, Object data, int position) {
		// A recycled view already carries its holder from the first inflation, so it is read back
		// from the tag instead of being looked up again.
		ViewHolder hold;
		if (view == null) {
			view = inflater.inflate(R.layout.selvodor_health_tab_divider_item, null, false);
			hold = new ViewHolder();
			hold.view = view.findViewById(R.id.title_divider);
			view.setTag(hold);
		} else {
			hold = (ViewHolder) view.getTag();
		}
		
		return view;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onResume() {
		TaoLog.Logd(TAG, "HealthTabDividerProvider onResume()");
	}

	@Override
	public void onPause() {
		TaoLog.Logd(TAG, "HealthTabDividerProvider onStop()");
	}
	private class ViewHolder {
		public View view;
	}

}
