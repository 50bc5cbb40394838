package com.taobao.selvodor.mvp.contract;

import android.content.Context;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Contract of a screen split into view, presenter and model: the model loads, tells the presenter
 * through its data and session listeners, and the presenter drives the view.
 */
public interface BaseContract {

    /** What a presenter may do with its screen. */
    interface IView {
        Context getContext();

        void showLoading();

        void dismissLoading();

        void hideAllExceptionView();

        void showContent(boolean show);

        void showEmptyView();

        void showErrorView(MtopResponse response);

        void showNetErrorView();

        void showToastHint(String hint);
    }

    /** A screen's presenter. */
    interface IPresenter {
        /** Loads the screen's data (again). */
        void requestData();

        void onDestroy();
    }

    /** A screen's model: loads its data and reports to the data listener. */
    interface IModel<DL, SL> {
        void request();

        void setDataListener(DL dataListener);
    }

    /** Told the outcome of the model's main request. */
    interface IDataListener {
        void notifyDataChanged();

        void notifyDataEmpty();

        void notifyDataOnError(MtopResponse response);

        void notifyNetError();
    }

    /** Told that the model's request found the session expired. */
    interface ISessionListener {
        void notifySessionInvalid();
    }
}
