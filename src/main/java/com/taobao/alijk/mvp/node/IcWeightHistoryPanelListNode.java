/*
 * Holds one weight-history record as public fields (BMI texts, measured value, date and time,
 * status flags, height and a BodyWeightMicro list) and plugs it into the provider-based list
 * adapter by naming WeightHistoryProvider as the view provider that draws it.
 */
package com.taobao.alijk.mvp.node;

import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.alijk.adapter.provider.WeightHistoryProvider;
import com.taobao.selvodor.business.out.BaseSelectBean;
import com.taobao.selvodor.business.out.BodyWeightMicro;

import java.util.List;

public class IcWeightHistoryPanelListNode extends BaseSelectBean implements IItemBean {
    public String bmiValue;
    public String bmiStatus;
    public String bmiTip;
    public String bmiDesc;
    public String measureValue;
    public String measureDate;
    public String measureTime;
    public String weightId;
    public int status;
    public int lossFlag;
    public int height;
    public List<BodyWeightMicro> microList;

    public Class<? extends IViewProvider> getViewProviderClass() {
        return WeightHistoryProvider.class;
    }

    /**
     * The item id is weightId itself, so it stays null until that field is filled.
     */
    @Override
    public String getId() {
        return weightId;
    }
}
