/*
 * One trend row for a single date with its list of measurements, drawn by BloodSugarTrendProvider
 * whenever it is placed in a provider-based list.
 */
package com.taobao.selvodor.business.out;

import com.taobao.alijk.adapter.provider.BloodSugarTrendProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

public  class BloodSugarTrendOutData  implements IMTOPDataObject, IItemBean {
    public String measureDate;
    public List<MeasureData> measureData;

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return BloodSugarTrendProvider.class;
    }
}
