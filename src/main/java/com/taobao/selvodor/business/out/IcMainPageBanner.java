/*
 * Home page banner item that holds a background image URL and the URL it links to.
 * MainPageBannerProvider renders it.
 */
package com.taobao.selvodor.business.out;

import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.alijk.adapter.provider.MainPageBannerProvider;

public class IcMainPageBanner implements IItemBean {

    /**
     * 背景图片
     */
    public String bannerPicUrl;

    /**
     * 背景图片对应的链接
     */
    public String bannerLinkUrl;

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return MainPageBannerProvider.class;
    }
}
