/*
 * Marks a "more" row in the blood pressure history list and ties it to the provider class that
 * draws it.
 */
package com.taobao.selvodor.business.out;

import com.taobao.selvodor.adapter.provider.BloodPressureHistoryMoreProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;

/**
 * 查询更多bean
 */
public class BloodPressureHistoryMoreModel implements IItemBean {
    /**
     * Position of the parent item this row is attached to.
     */
    public int parentPosition;

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return BloodPressureHistoryMoreProvider.class;
    }
}
