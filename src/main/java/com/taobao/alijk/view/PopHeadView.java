/*
 * Inflates a pop-up header layout into this RelativeLayout and shows the string given at
 * construction in its archive_value text view; the text is set once and never updated.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.selvodor.fd.intelligent.care.R;

public class PopHeadView extends RelativeLayout {
	
	private Context mContext;
	private String value;

	public PopHeadView(Context context,String value) {
		super(context);
		mContext = context;
		this.value = value;
		initView();
	}
	
	private void initView() {
		View view = inflate(mContext, R.layout.archive_pop_head_view, this);
		TextView archive_value = (TextView) view.findViewById(R.id.archive_value);
		archive_value.setText(value);
	}

}
