/*
 * A list item with no data of its own that only maps itself to HealthTabDividerProvider, so the
 * adapter draws a plain divider row.
 */
package com.taobao.alijk.business.out;

import com.taobao.alijk.adapter.provider.HealthTabDividerProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;

public class HealthTabDividerData implements IItemBean {
	
	public HealthTabDividerData() {
		
	}
	@Override
	public Class<? extends IViewProvider> getViewProviderClass() {
		return HealthTabDividerProvider.class;
	}

}
