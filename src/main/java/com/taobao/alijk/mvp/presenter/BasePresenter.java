package com.taobao.alijk.mvp.presenter;

import android.os.Bundle;

import com.taobao.selvodor.mvp.contract.BaseContract;

/**
 * Base of the screen presenters: holds the view, the screen's arguments and the model it makes
 * (arguments are set before produceModel runs).
 */
public abstract class BasePresenter<V extends BaseContract.IView, M extends BaseContract.IModel>
        implements BaseContract.IPresenter {
    private final V mView;
    private final Bundle mArguments;
    private final M mModel;

    public BasePresenter(V view, Bundle extras) {
        mView = view;
        mArguments = extras;
        mModel = produceModel();
    }

    protected abstract M produceModel();

    public V getView() {
        return mView;
    }

    public M getModel() {
        return mModel;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    @Override
    public void requestData() {
        mModel.request();
    }

    @Override
    public void onDestroy() {
    }

    /** The model found the session expired and signs in again; the view stops waiting. */
    public void notifySessionInvalid() {
        mView.dismissLoading();
    }

    /** Hook run when the requested data has arrived. */
    protected void requestDataArrived() {
    }
}
