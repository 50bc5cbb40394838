/*
 * Declares the MVP contract for a measurement history list with a date-range filter and
 * multi-select deletion. The view shows the range and toggles a delete button, the presenter
 * forwards date queries, item taps and delete clicks, and the model keeps the range, per-row
 * selection and the member identity. Deletion is reported back through the data listener in steps:
 * delRequest when sent, then delSuccess, or delFail with a message.
 */
package com.taobao.selvodor.mvp.contract;

import android.widget.TextView;

import com.taobao.alijk.adapter.provider.IItemBean;

public interface IcHistoryPanelContract {

	/**********接口定义*********/
	/*页面列表 View 需要实现以下接口*/
	interface IFdWeightHistoryDataView<T> extends BaseListContract.IListView<T> {
		void setRefreshing() ;
		void showDelButton();
		void hideDelButton();
		void enableDelButton();
        void disableDelButton();
        void showStartTime(String date);
        void showEndTime(String date);
	}

	/*Presenter需要实现以下接口*/
	interface  IFdWeightHistoryDataPresenter extends BaseListContract.IListPresenter {
        void queryHistoryByDate(String startDate, String endDate);
		void showDatePickerDialog(TextView tv, int code);
		void clickDel();
		void clickOnItem(int position, boolean selected);
	}

	/*数据管理层*/
	interface  IFdWeightHistoryDataModel extends BaseListContract.IListModel<IItemBean, IFdWeightHistoryDataDataListener, IFdWeightHistoryDataSessionListener> {
		void setStartTime(String startDate);
		void setEndTime(String endDate);
		String getStartTime();
		String getEndTime();
		String getMemberUserId();
		boolean canEdit();
		void selectItem(int position, boolean selected);
		int getSelectedCount();
		void delItems();
	}

	/*页面数据层的回调接口*/
	interface  IFdWeightHistoryDataDataListener extends BaseListContract.IListDataListener {
        void notifyDataSetChange();
		void delRequest();
		void delSuccess();
		void delFail(String message);
	}

	/*页面session的回调接口*/
	interface  IFdWeightHistoryDataSessionListener extends BaseContract.ISessionListener {
	}

}
