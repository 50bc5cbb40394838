/*
 * Declares the MVP contract for a weekly recipe screen: the view exposes a ListView and a
 * GridView, the presenter supplies an adapter for each plus a click listener, and the model holds
 * a seven-day date strip and a flattened recipe list. A tap on a grid cell reaches the model
 * through changeGridViewData, which selects that day and requests its recipes. The empty listener
 * interfaces only narrow the base listener types.
 */
package com.taobao.selvodor.mvp.contract;

import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.taobao.alijk.adapter.ProviderAdapter;
import com.taobao.alijk.adapter.RecipeDateAdapter;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.selvodor.business.out.DateItemData;

import java.util.List;

public interface FdWeightLossRecipesContract {

    interface IFdWeightLossRecipesView extends BaseContract.IView {
        ListView getListView();
        GridView getGridView();
    }

    interface IFdWeightLossRecipesPresenter extends BaseContract.IPresenter {
        ProviderAdapter getListAdapter();
        RecipeDateAdapter getGridViewAdapter();
        AdapterView.OnItemClickListener getItemClickListener();
        void onRefreshDataClick(int position);
    }

    interface IFdWeightLossRecipesModel extends BaseContract.IModel<IFdWeightLossRecipesDataListener, IFdWeightLossRecipesSessionListener> {
        List<DateItemData> getGridViewData();
        int getGridViewDataSize();
        int getNowGridViewItem();
        void changeGridViewData(int position);
        List<IItemBean> getListData();
        void requestSecendData(String date, int type);//第二次后刷新
        String getCurrentDate();
    }

    interface IFdWeightLossRecipesDataListener extends BaseContract.IDataListener {
    }

    interface IFdWeightLossRecipesSessionListener extends BaseContract.ISessionListener {

    }

}
