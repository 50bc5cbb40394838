package com.taobao.alijk.adapter.provider;

/**
 * An item of a provider list; names the provider that shows it.
 */
public interface IItemBean {
    Class<? extends IViewProvider> getViewProviderClass();
}
