package com.taobao.alijk.view.banner;

/**
 * A pager adapter whose pages may be shown in a cycle: the number of distinct pages and the
 * number of pages it hands out.
 */
public interface CycleIconPagerAdapter {

    int getActualCount();

    int getInstanceCount();
}
