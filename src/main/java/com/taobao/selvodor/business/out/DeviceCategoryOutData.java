/*
 * One device category with a name, a logo and a type, shown in provider-based lists through
 * DeviceCategoryProvider, which getViewProviderClass always returns.
 */
package com.taobao.selvodor.business.out;

import com.taobao.alijk.adapter.provider.DeviceCategoryProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;

public class DeviceCategoryOutData implements IItemBean{
    public String categoryName;
    public String categoryLogo;
    public String categoryType;

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return DeviceCategoryProvider.class;
    }

}
