/*
 * List item that prompts the user to buy a device. It carries a title, a description, a category
 * and a product image, and getViewProviderClass sends rendering to DeviceGuideProvider.
 */
package com.taobao.selvodor.business.out;

import com.taobao.alijk.adapter.provider.DeviceGuideProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;

/**
 * 购买设备的引导数据
 */
public class DeviceGuideData implements IItemBean {

    /**
     * First line of text, shown above desc.
     */
    public String title;

    /**
     * 第二行的描述
     */
    public String desc;

    /**
     * 对应的品类
     */
    public String categoryType;

    /**
     * 产品图片
     */
    public String photoUrl;

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return DeviceGuideProvider.class;
    }
}
