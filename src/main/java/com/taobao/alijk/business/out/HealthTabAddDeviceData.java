/*
 * List item for the add-device entry, in a small or big form that selects which provider renders
 * it.
 */
package com.taobao.alijk.business.out;

import com.taobao.alijk.adapter.provider.HealthTabAddDeviceProvider;
import com.taobao.alijk.adapter.provider.HealthTabNoDeviceProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;

public class HealthTabAddDeviceData implements IItemBean {

    public static final int VIEW_TYPE_SMALL = 1;
    public static final int VIEW_TYPE_BIG = 2;
    /**
     * The constructor always overwrites this default.
     */
    private int viewType = VIEW_TYPE_SMALL;

    public HealthTabAddDeviceData(int viewType){
        this.viewType = viewType;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        // Only VIEW_TYPE_BIG picks the no-device provider; any other value, including unknown
        // ones, falls back to the add-device provider.
        return viewType == VIEW_TYPE_BIG ? HealthTabNoDeviceProvider.class : HealthTabAddDeviceProvider.class;
    }
}
