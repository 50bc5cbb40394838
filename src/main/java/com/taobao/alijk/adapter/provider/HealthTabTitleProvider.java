/*
 * Builds the section title rows of the health tab. Each new row is inflated once and its views are
 * cached in a holder kept as the view's tag, and every bind writes the title from a
 * HealthTabTitleData. Only the device section's title shows the right-hand label and add icon, and
 * the add-device control logs a click and opens the device category screen.
 */
package com.taobao.alijk.adapter.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.activity.DeviceCategoryActivity;
import com.taobao.alijk.business.out.HealthTabTitleData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.diandian.util.TaoLog;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

public class HealthTabTitleProvider implements IViewProvider, LifeCycleListener {
	private static final String TAG = "HealthTabTitleProvider";
	private static final String UT_PAGENAME = "Page_Selvodor_Health";
	private static final String UT_BTN_ADD_EQUIP = "Health_AddEquip_Click";

	@Override
	public View getItemView(Context context, View view, LayoutInflater inflater, Object data, int position) {
		
		// Any item type other than HealthTabTitleData throws ClassCastException here, while a null
		// item leaves the row unbound.
		HealthTabTitleData titleData = (HealthTabTitleData) data;
		ViewHolder hold;
		if (view == null) {
			view = inflater.inflate(R.layout.selvodor_health_tab_title_item, null, false);
			hold = new ViewHolder();
			hold.titleLeft = (TextView) view.findViewById(R.id.health_tab_title_left);
			hold.titleRight = (TextView) view.findViewById(R.id.health_tab_title_right);
			hold.tabAddIcon = view.findViewById(R.id.tab_title_add_icon);
			hold.addDevice = view.findViewById(R.id.add_device);
			// The listener is attached once per inflated view and keeps the context from that
			// call, even when the row is rebound later.
			hold.addDevice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UTHelper.ctrlClicked(UT_PAGENAME, UT_BTN_ADD_EQUIP, new String[0]);
					ActivityJumpUtil.getInstance().switchPanel(context, DeviceCategoryActivity.class);
				}
			});
			view.setTag(hold);
		} else {
			hold = (ViewHolder) view.getTag();
		}
		
		if (hold != null && titleData != null) {
			hold.titleLeft.setText(titleData.title);
			// The title is compared to the device-section string resource. If it equals that text,
			// both extras become visible. Any other title sets them to GONE so they take up no
			// space in the row.
			if (titleData.title.equals(GlobalConfig.getApplication().getString(R.string.selvodor_health_tab_device))) {
				hold.titleRight.setVisibility(View.VISIBLE);
				hold.tabAddIcon.setVisibility(View.VISIBLE);
			} else {
				hold.titleRight.setVisibility(View.GONE);
				hold.tabAddIcon.setVisibility(View.GONE);
			}
		}
		
		return view;
	}

	@Override
	public void onDestroy() {
		TaoLog.Logd(TAG, "onDestroy()");
	}

	@Override
	public void onResume() {
		TaoLog.Logd(TAG, "onResume()");
	}

	@Override
	public void onPause() {
		TaoLog.Logd(TAG, "onStop()");
	}
	private class ViewHolder {
		public TextView titleLeft;
		public TextView titleRight;
		public View addDevice;
		public View tabAddIcon;
	}

}
