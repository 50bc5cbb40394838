/*
 * Shows body composition parameters as cells. Each cell has a name, a value with its unit and a
 * status text, and its colours are chosen by the sign of the status. The constructor precomputes
 * one cell width from the screen width, assuming four columns separated by 6dp gaps. ViewHolder
 * uses that width to shorten the value text until it fits. Item storage and lookup come from
 * DdtBaseAdapter.
 */
package com.taobao.selvodor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.alijk.adapter.DdtBaseAdapter;
import com.taobao.selvodor.business.out.BodyWeightMicro;
import com.taobao.selvodor.fd.intelligent.care.R;

public class BodyWeightMicroAdapter extends DdtBaseAdapter<BodyWeightMicro>{
	
	private Context mContext;
	private int itemViewWidth = 0;
	/**
	 * A status above this uses the "height" colours, equal to it the normal colours, and below it
	 * the low colours.
	 */
	private static final int VALUE_STATE_NORMAL = 0;
	
	public BodyWeightMicroAdapter(Context context) {
		this.mContext = context;
		itemViewWidth = getItemWidth(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.selvodor_body_weight_micro_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// For a null item showData does nothing, so a recycled cell keeps its previous content.
		viewHolder.showData((BodyWeightMicro) getItem(position));
		return convertView;
	}
	
	private class ViewHolder{
		
		View layout;
		View line;
		TextView state;
		TextView value;
		TextView name;
		
		ViewHolder(View convertView){
			layout = convertView;
			line = convertView.findViewById(R.id.body_weight_micro_item_line);
			state = (TextView)convertView.findViewById(R.id.body_weight_micro_item_state);
			value = (TextView)convertView.findViewById(R.id.body_weight_micro_item_value);
			name = (TextView)convertView.findViewById(R.id.body_weight_micro_item_name);
		}
		
		void showData(BodyWeightMicro data){
			if(data != null){
				setColor(data.status);
				state.setText(data.microStatus);
				value.setText(calculateValueString(value, data.paramValue, data.unit));
				name.setText(data.paramName);
			}
		}
		
		/**
		 * Measures with the TextView's own Paint. It returns value+unit if that fits, else the
		 * value alone if that fits, else the integer part if that fits, and otherwise the full
		 * value. For example, if "72.35kg" and "72.35" are both too wide and "72" fits, it returns
		 * "72".
		 */
		private String calculateValueString(TextView view, String value, String unit){
			Paint paint = view.getPaint();
			float width = paint.measureText(value + unit);
			if(width <= itemViewWidth){
				value = value + unit;
			}else {
				width = paint.measureText(value);
				if(width <= itemViewWidth){
				}else {
					// end > 0 requires a dot after the first character, so a value such as ".5" is
					// never cut.
					int end = value.indexOf(".");
					if(end > 0){
						String v = value.substring(0, end);
						width = paint.measureText(v);
						if(width <= itemViewWidth){
							value = v;
						}
					}
				}
			}
			return value;
		}
		
		private void setColor(int state){
			if(state > VALUE_STATE_NORMAL){
				layout.setBackgroundColor(mContext.getResources().getColor(R.color.body_weight_micro_item_bg_color_height));
				this.state.setTextColor(mContext.getResources().getColor(R.color.body_weight_micro_item_state_color_height));
				line.setBackgroundColor(mContext.getResources().getColor(R.color.body_weight_micro_item_line_color_height));
			}else if(state == VALUE_STATE_NORMAL){
				layout.setBackgroundColor(mContext.getResources().getColor(R.color.body_weight_micro_item_bg_color_normal));
				this.state.setTextColor(mContext.getResources().getColor(R.color.body_weight_micro_item_state_color_normal));
				line.setBackgroundColor(mContext.getResources().getColor(R.color.body_weight_micro_item_line_color_normal));
			}else {
				layout.setBackgroundColor(mContext.getResources().getColor(R.color.body_weight_micro_item_bg_color_low));
				this.state.setTextColor(mContext.getResources().getColor(R.color.body_weight_micro_item_state_color_low));
				line.setBackgroundColor(mContext.getResources().getColor(R.color.body_weight_micro_item_line_color_low));
			}
		}
	}
	
	/**
	 * For example, at density 2 and widthPixels 1080, each padding is 12 px, so the width is (1080
	 * - 12 - 12 - 36) / 4 = 255 px.
	 */
	private int getItemWidth(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The column count and the paddings must match the grid layout, or the value shortening
		// measures against the wrong width.
		int mColumn = 4;
		int mPadding = (int) (dm.density * 6.0F);
		int mPaddingLeft = (int) (dm.density * 6.0F);
		int mPaddingRight = (int) (dm.density * 6.0F);
		return (dm.widthPixels - mPaddingLeft - mPaddingRight - mPadding * (mColumn - 1)) / mColumn;
	}
	
}
