/*
 * Title row for the device list. The constructor sets the shown text and an int type, and
 * getViewProviderClass names DeviceDataTitleProvder as the view provider for this item.
 */
package com.taobao.selvodor.business.out;

import com.taobao.alijk.adapter.provider.DeviceDataTitleProvder;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;

/**
 * 设备列表中的标题项
 */
public class DeviceDataTitle implements IItemBean {

    public DeviceDataTitle(String title, int type) {
        this.title = title;
        this.type = type;
    }

    public String title;

    public int type;

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return DeviceDataTitleProvder.class;
    }
}
