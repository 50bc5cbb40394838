/*
 * Drives a weight-loss recipe screen with a grid of dates above a recipe list. A refresh click or
 * a tap on a new grid date shows the loading view and asks the model for data. The outcome arrives
 * through the notify methods below, which dismiss loading and then show content, the empty view or
 * an error view. On success both adapters are rebuilt from the model's current data. The grid
 * click listener depends on mRecipeDateAdapter having been built by an earlier notifyDataChanged.
 */
package com.taobao.alijk.mvp.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.taobao.alijk.adapter.ProviderAdapter;
import com.taobao.alijk.adapter.RecipeDateAdapter;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.alijk.adapter.provider.WeightDateTitleProvider;
import com.taobao.alijk.adapter.provider.WeightRecipeProvider;
import com.taobao.selvodor.mvp.contract.FdWeightLossRecipesContract;
import com.taobao.selvodor.mvp.contract.FdWeightLossRecipesContract.IFdWeightLossRecipesModel;
import com.taobao.selvodor.mvp.contract.FdWeightLossRecipesContract.IFdWeightLossRecipesView;
import com.taobao.selvodor.mvp.model.FdWeightLossRecipesModel;
import com.taobao.alijk.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

public class FdWeightLossRecipesPresenter extends BasePresenter<FdWeightLossRecipesContract.IFdWeightLossRecipesView,
                                                                FdWeightLossRecipesContract.IFdWeightLossRecipesModel>
                                          implements FdWeightLossRecipesContract.IFdWeightLossRecipesPresenter,
        FdWeightLossRecipesContract.IFdWeightLossRecipesDataListener,
        FdWeightLossRecipesContract.IFdWeightLossRecipesSessionListener {
    private ProviderAdapter     mListAdapter;

    public FdWeightLossRecipesPresenter(FdWeightLossRecipesContract.IFdWeightLossRecipesView view, Bundle extras) {
        super(view, extras);
    }

    /**
     * 产生Model层
     */
    @Override
    protected FdWeightLossRecipesContract.IFdWeightLossRecipesModel produceModel() {
        // This presenter is passed as the first argument and implements the data and session
        // listener interfaces, so it can receive the model's result callbacks.
        return new FdWeightLossRecipesModel(this, null, this.getArguments());
    }

    // ***********************IFdWeightLossRecipesPresenter中方法**************************/
    @Override
    public void onRefreshDataClick(int daytype) {
        ((IFdWeightLossRecipesView) getView()).showLoading();
        ((IFdWeightLossRecipesModel) getModel()).requestSecendData(
            ((IFdWeightLossRecipesModel) getModel()).getCurrentDate(), daytype);
    }

    /**
     * Set only in getGridViewAdapter; the grid click listener redraws through this field, so it
     * must be built before the grid can be tapped.
     */
    public RecipeDateAdapter mRecipeDateAdapter;

    @Override
    public RecipeDateAdapter getGridViewAdapter() {
        // Each call builds a new adapter over the model's grid data and replaces the previous one.
        mRecipeDateAdapter =
            new RecipeDateAdapter(((IFdWeightLossRecipesView) getView()).getContext(),
                ((IFdWeightLossRecipesModel) getModel()).getGridViewData());
        return mRecipeDateAdapter;
    }

    @Override
    public OnItemClickListener getItemClickListener() {
        return new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps past the end of the grid data and taps on the item that is already
                // current: with 7 items and item 2 current, tapping 2 or 9 does nothing, while
                // tapping 4 shows loading and changes the data.
                if (((IFdWeightLossRecipesModel) getModel()).getGridViewDataSize() > position
                    && ((IFdWeightLossRecipesModel) getModel()).getNowGridViewItem() != position) {
                    ((IFdWeightLossRecipesView) getView()).showLoading();
                    ((IFdWeightLossRecipesModel) getModel()).changeGridViewData(position);
                    // Redraws the grid at once after changeGridViewData(position), without waiting
                    // for the new list data.
                    mRecipeDateAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public ProviderAdapter getListAdapter() {
        // Registers the date-title provider first and the recipe provider second for the list
        // adapter.
        List<Class<? extends IViewProvider>> providers = new ArrayList<>();
        providers.add(WeightDateTitleProvider.class);
        providers.add(WeightRecipeProvider.class);
        mListAdapter = new ProviderAdapter(((IFdWeightLossRecipesView) getView()).getContext(), providers);
        return mListAdapter;
    }

    // /******************数据请求监听*****************/
    @Override
    public void notifyDataChanged() {
        ((IFdWeightLossRecipesView) getView()).dismissLoading();
        ((IFdWeightLossRecipesView) getView()).hideAllExceptionView();
        ((IFdWeightLossRecipesView) getView()).getGridView().setAdapter(getGridViewAdapter());
        ((IFdWeightLossRecipesView) getView()).getGridView().setOnItemClickListener(getItemClickListener());
        ((IFdWeightLossRecipesView) getView()).getListView().setAdapter(getListAdapter());
        // Must run after getListAdapter() above, because that call replaces mListAdapter with a
        // new empty adapter; filling it earlier would fill the discarded one.
        mListAdapter.setItemBeanList(((IFdWeightLossRecipesModel) getModel()).getListData());
        ((IFdWeightLossRecipesView) getView()).showContent(true);
    }

    public void notifyDataEmpty() {
        ((IFdWeightLossRecipesView) getView()).dismissLoading();
        ((IFdWeightLossRecipesView) getView()).hideAllExceptionView();
        ((IFdWeightLossRecipesView) getView()).showEmptyView();
    }

    public void notifyDataOnError(MtopResponse mtopResponse) {
        ((IFdWeightLossRecipesView) getView()).dismissLoading();
        ((IFdWeightLossRecipesView) getView()).showErrorView(mtopResponse);
    }

    /**
     * If the list already shows items, they stay and only a toast appears; otherwise the full
     * network-error view is shown. When no adapter exists yet, a fresh one is built first so the
     * count check has something to read; no item list has been set on it here.
     */
    public void notifyNetError() {
        ((IFdWeightLossRecipesView) getView()).dismissLoading();
        if (mListAdapter == null) {
            mListAdapter = getListAdapter();
        }
        if (mListAdapter.getCount() > 0) {
            MessageUtils.showToast("网络错误");
        } else {
            ((IFdWeightLossRecipesView) getView()).showNetErrorView();
        }
    }

    /**
     * 请求数据到来后的一些操作
     */
    protected void requestDataArrived() {

    }

}
