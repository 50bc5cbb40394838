/*
 * One blood glucose reading that is both an MTOP data object and a list item rendered by
 * MeasureProvider. It is also Serializable, and getId reports the server record id, bloodSugerId,
 * as the id of this BaseSelectBean.
 */
package com.taobao.selvodor.business.out;

import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.alijk.adapter.provider.MeasureProvider;

import java.io.Serializable;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 一条血糖测量数据
 */
public class MeasureData extends BaseSelectBean implements IMTOPDataObject, IItemBean, Serializable {

    /**
     * A fixed serial version keeps serialized readings readable after the class gains compatible
     * fields.
     */
    private static final long serialVersionUID = 2141228842734577386L;
    /**
     * 血糖记录的id
     */
    public String bloodSugerId;
    /**
     * 血糖日期
     */
    public String measureDate;
    /**
     * 测量时间
     */
    public String measureTime;
    /**
     * 测量类型
     */
    public String bloodSugerType;

    /**
     * 血糖数值
     */
    public String bloodSugerValue;

    /**
     * 血糖数值状态
     */
    public String bloodSugerStatus;
    /**
     * 是否刚刚保存的标志位
     */
    public String status;

    /**
     * This returns the raw field, so it is null until bloodSugerId has been set.
     */
    @Override
    public String getId() {
        return bloodSugerId;
    }

    @Override
    public Class<? extends IViewProvider> getViewProviderClass() {
        return MeasureProvider.class;
    }
}
