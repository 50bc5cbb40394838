/*
 * A list item holding a section header's title. The adapter calls getViewProviderClass to choose
 * HealthTabTitleProvider, which displays the title.
 */
package com.taobao.alijk.business.out;

import com.taobao.alijk.adapter.provider.HealthTabTitleProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;

public class HealthTabTitleData implements IItemBean {
	
	public String title;
	
	public HealthTabTitleData(String title) {
		this.title = title;
	}
	@Override
	public Class<? extends IViewProvider> getViewProviderClass() {
		return HealthTabTitleProvider.class;
	}

}
