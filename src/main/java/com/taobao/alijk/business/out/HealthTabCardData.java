/*
 * One health card from the response, also a list row rendered by HealthTabCardProvider. That
 * provider reads the two color strings, status, imageUrlV2, titleV2, subTitle, subContent and the
 * content list; the color strings must be parseable by Color.parseColor.
 */
package com.taobao.alijk.business.out;

import com.taobao.alijk.adapter.provider.HealthTabCardProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class HealthTabCardData implements IMTOPDataObject, IItemBean {

    public String bgStartColor;
    public String buttonBgColor;
    public int status;
    public String imageUrl;
    public String imageUrlV2;
    public String linkUrl;
    public CardText title;
    public CardText titleV2;
    public CardText subTitle;
    public List<CardText> content;
    public CardText subContent;

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return HealthTabCardProvider.class;
    }
}
