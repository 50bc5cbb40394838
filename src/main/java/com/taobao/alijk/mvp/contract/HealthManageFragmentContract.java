/*
 * Groups the view, model, presenter and listener interfaces for the home list of health cards and
 * devices, each narrowing a generic list contract. The model works on IItemBean rows and reports
 * back through the two listener interfaces declared here.
 */
package com.taobao.alijk.mvp.contract;

import android.view.View;
import android.widget.AdapterView;

import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.selvodor.mvp.contract.BaseContract;
import com.taobao.selvodor.mvp.contract.BaseListContract;

/**
 * 首页，展示卡片和设备
 */
public interface HealthManageFragmentContract {

    interface IHealthManageFragmentView<T> extends BaseListContract.IListView<T> {

    }

    interface IHealthManageFragmentModel extends BaseListContract.IListModel<IItemBean, IHealthManageFragmentDataListener, IHealthManageFragmentSessionListener> {
    }

    interface IHealthManageFragmentPresenter extends BaseListContract.IListPresenter {
        /**
         * Added to the base list presenter: the view forwards list row taps here with the adapter
         * callback arguments unchanged.
         */
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }


    interface IHealthManageFragmentDataListener extends BaseListContract.IListDataListener {
    }

    interface IHealthManageFragmentSessionListener extends BaseContract.ISessionListener {
    }
}
