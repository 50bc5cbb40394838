/*
 * Base for list items that a screen can mark as selected and tell apart through getId.
 */
package com.taobao.selvodor.business.out;

/**
 * 有是否选中的数据
 */
public abstract class BaseSelectBean {
    public boolean selected;
    public abstract String getId();
}
