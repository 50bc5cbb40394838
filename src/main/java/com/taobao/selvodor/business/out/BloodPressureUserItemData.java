/*
 * Row for a blood pressure device user: a DeviceUserInfoExt plus its index, drawn by
 * BloodPressureUserProvider.
 */
package com.taobao.selvodor.business.out;

import com.taobao.alijk.adapter.provider.BloodPressureUserProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;

/**
 * 血压设备档案item
 */
public class BloodPressureUserItemData extends DeviceUserInfoExt implements IItemBean{
    public int index;
    public BloodPressureUserItemData() {

    }
    /**
     * Builds the row from an existing user through the parent's copy constructor, then stores the
     * index passed in.
     */
    public BloodPressureUserItemData(DeviceUserInfoExt deviceUserInfoExt, int index) {
        super(deviceUserInfoExt);
        this.index = index;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return BloodPressureUserProvider.class;
    }
}
