/*
 * Header item for one date in the blood pressure history; it holds that date's readings and is
 * drawn by BloodPressureHistoryTitleProvider.
 */
package com.taobao.selvodor.business.out;

import com.taobao.alijk.adapter.provider.BloodPressureHistoryTitleProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class BloodPressureHistoryOutData implements IMTOPDataObject, IItemBean {
    public String measureDate;
    /**
     * Each element is a reading row that a screen can select by its record id.
     */
    public List<BloodPressureHistoryMeasureOutData> bloodPressureList;
    /** Screen state: the day shows all its readings, not only the first seven. */
    public boolean isAll;

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return BloodPressureHistoryTitleProvider.class;
    }
}
