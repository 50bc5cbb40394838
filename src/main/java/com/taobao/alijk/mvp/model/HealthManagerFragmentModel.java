/*
 * Supplies the data layer for the health home list by filling in the hooks of the generic list
 * model. It builds a request object, creates the business object, and asks it for the health tab.
 * The base class calls these hooks and sends results to the data listener given at construction.
 */
package com.taobao.alijk.mvp.model;

import android.os.Bundle;

import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.business.HealthManagerBusiness;
import com.taobao.alijk.business.in.HealthManagerInData;
import com.taobao.alijk.business.out.HealthManagerOutData;
import com.taobao.alijk.mvp.contract.HealthManageFragmentContract;
import com.taobao.selvodor.mvp.model.BaseListModel;

/**
 * 首页“我的健康”
 */
public class HealthManagerFragmentModel extends BaseListModel<
        IItemBean,
        HealthManagerBusiness,
        HealthManageFragmentContract.IHealthManageFragmentDataListener,
        HealthManageFragmentContract.IHealthManageFragmentSessionListener,
        HealthManagerInData> implements HealthManageFragmentContract.IHealthManageFragmentModel {

    public HealthManagerFragmentModel(HealthManageFragmentContract.IHealthManageFragmentDataListener listener, HealthManageFragmentContract.IHealthManageFragmentSessionListener sessionListener, Bundle bundle) {
        super(listener, sessionListener, bundle);
    }

    @Override
    protected boolean openMock() {
        // Mock mode is switched off here; the empty result object from mockData belongs to the
        // mock path only.
        return false;
    }

    @Override
    protected Object mockData() {
        return new HealthManagerOutData();
    }


    @Override
    protected HealthManagerInData produceApiInData() {
        // No fields are set on the request, so every call sends the same request whatever the
        // page.
        HealthManagerInData healthListInData = new HealthManagerInData();
        return healthListInData;
    }

    @Override
    protected int makeRequest(HealthManagerBusiness healthInfoBusiness, HealthManagerInData healthManagerInData) {
        healthInfoBusiness.getHealthTab(healthManagerInData);
        // The health-tab call is issued on the business object passed in; the 1 returned goes back
        // to the base class.
        return 1;
    }

    @Override
    protected HealthManagerBusiness produceBussiness() {
        return new HealthManagerBusiness();
    }

    @Override
    protected int getPageSize() {
        // Pages hold 20 items and numbering starts at 0, so the first page asked for is page 0.
        return 20;
    }

    @Override
    protected int getInitPageNum() {
        return 0;
    }
}
