/*
 * Drives a list screen from the model's callbacks. The constructor wires one ProviderAdapter to
 * the model's rows and to the view. Each notify method re-points the adapter at
 * getModel().getListData(), stops the spinner and reports to the list through onListLoaded or
 * onListLoadFailed. On failure the rows already shown decide the outcome: an empty adapter gets
 * the full error or network-error view, and a non-empty one keeps its rows and shows only a hint.
 */
package com.taobao.alijk.mvp.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.alijk.adapter.ProviderAdapter;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.selvodor.mvp.contract.BaseContract;
import com.taobao.selvodor.mvp.contract.BaseListContract;

import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Base of the list screen presenters: makes a provider adapter over the model's rows from the
 * subclass's provider classes and gives it to the view, then shows each page the model reports,
 * the empty view, or an error (as a view while the list is empty, else as a hint).
 */
public abstract class BaseListPresenter<V extends BaseListContract.IListView, M extends BaseListContract.IListModel>
        extends BasePresenter<V, M>
        implements BaseListContract.IListPresenter, BaseListContract.IListDataListener, BaseContract.ISessionListener {
    private final ProviderAdapter mAdapter;

    @SuppressWarnings("unchecked")
    public BaseListPresenter(V view, Bundle bundle) {
        // super() runs produceModel, so getModel() is ready by the next line; any produceModel
        // override runs before mAdapter is assigned.
        super(view, bundle);
        mAdapter = new ProviderAdapter(view.getContext(), getProviderArray());
        // The view gets an adapter before the first request, so the list can be laid out empty.
        mAdapter.setItemBeanList(getModel().getListData());
        view.setAdapter(mAdapter);
    }

    protected abstract List<Class<? extends IViewProvider>> getProviderArray();

    public ProviderAdapter getDefaultAdapater() {
        return mAdapter;
    }

    @Override
    public void requestMoreData() {
        getModel().requestMoreData();
    }

    @Override
    public void notifyDataChanged() {
        // A plain change reports that no further page exists.
        notifyListDataChange(false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void notifyListDataChange(boolean hasMore) {
        // The list is set again on each call, so the adapter follows the model even if it replaced
        // its list object.
        mAdapter.setItemBeanList(getModel().getListData());
        getView().dismissLoading();
        getView().hideAllExceptionView();
        getView().showContent(true);
        getView().onListLoaded(hasMore);
        // The hook runs only on success, never on the empty or error paths.
        requestDataArrived();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void notifyDataEmpty() {
        // Updating the adapter clears any stale rows; onListLoaded(false) ends paging, and the
        // content view is not re-shown.
        mAdapter.setItemBeanList(getModel().getListData());
        getView().dismissLoading();
        getView().onListLoaded(false);
        getView().showEmptyView();
    }

    @Override
    public void notifyDataOnError(MtopResponse response) {
        getView().dismissLoading();
        getView().onListLoadFailed();
        // Example: a failing first page with zero rows shows the error view. A later page that
        // fails keeps its rows and shows the server's message, or no hint at all when that message
        // is empty.
        if (mAdapter.getCount() == 0) {
            getView().showErrorView(response);
        } else if (response != null && !TextUtils.isEmpty(response.getRetMsg())) {
            getView().showToastHint(response.getRetMsg());
        }
    }

    @Override
    public void notifyNetError() {
        getView().dismissLoading();
        getView().onListLoadFailed();
        if (mAdapter.getCount() == 0) {
            getView().showNetErrorView();
        } else {
            // Same rule as a server error, but the hint is always the fixed network string.
            getView().showToastHint(getView().getContext().getString(R.string.framework_net_error));
        }
    }

    @Override
    public void notifySessionInvalid() {
        super.notifySessionInvalid();
        // super only stops the spinner; the list is also told the load failed, as on the error
        // paths.
        getView().onListLoadFailed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is destroyed after the base class has run its own teardown.
        mAdapter.destroy();
    }
}
