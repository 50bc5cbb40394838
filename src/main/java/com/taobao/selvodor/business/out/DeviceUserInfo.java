package com.taobao.selvodor.business.out;

import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.selvodor.adapter.provider.DeviceBelongProvider;

/**
 * A family member and whether the device's readings belong to them.
 */
public class DeviceUserInfo implements IItemBean {
    public String userId;
    public String relationName;
    public boolean belongStatus;
    public boolean onlyOneUser;

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return DeviceBelongProvider.class;
    }
}
