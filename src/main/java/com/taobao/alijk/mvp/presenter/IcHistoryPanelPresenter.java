/*
 * Presents a measurement-history list whose kind comes from the "history_key" argument: 1 weight,
 * 2 blood sugar, 3 blood pressure. It picks list view providers per kind, takes a start and end
 * date from a date picker with checks, and queries the model by that range. It also runs a
 * select-then-delete mode around a single delete button. It registers on EventBus when built and
 * unregisters in onDestroy. A successful delete posts a MeasureHistoryChangeEvent, and incoming
 * update events start a refresh. The model's notify callbacks keep the content visible and switch
 * the delete button on or off.
 */
package com.taobao.alijk.mvp.presenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.taobao.alijk.adapter.provider.BloodPressureHistoryMeasureProvider;
import com.taobao.alijk.adapter.provider.BloodPressureHistoryTitleProvider;
import com.taobao.alijk.adapter.provider.BloodSugarTrendProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.ISelectModeViewProvider;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.alijk.adapter.provider.MeasureProvider;
import com.taobao.alijk.adapter.provider.WeightHistoryProvider;
import com.taobao.selvodor.business.out.MeasureData;
import com.taobao.selvodor.event.MeasureHistoryChangeEvent;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.selvodor.mvp.contract.IcHistoryPanelContract;
import com.taobao.selvodor.mvp.contract.IcHistoryPanelContract.IFdWeightHistoryDataModel;
import com.taobao.selvodor.mvp.contract.IcHistoryPanelContract.IFdWeightHistoryDataView;
import com.taobao.selvodor.mvp.model.IcHistoryPanelModel;
import com.taobao.alijk.reslocator.Util;
import com.taobao.alijk.utHelper.UTHelper;
import com.taobao.alijk.utils.DateTimeUtil;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.alijk.view.DateConfirmListener;
import com.taobao.alijk.view.DatePickerDialog;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mtopsdk.mtop.domain.MtopResponse;

public class IcHistoryPanelPresenter extends BaseListPresenter<IcHistoryPanelContract.IFdWeightHistoryDataView,
                                                                IcHistoryPanelContract.IFdWeightHistoryDataModel>
                                     implements IcHistoryPanelContract.IFdWeightHistoryDataPresenter,
        IcHistoryPanelContract.IFdWeightHistoryDataDataListener,
        IcHistoryPanelContract.IFdWeightHistoryDataSessionListener {
    /**
     * Changed only through setSelectMode; when true, item taps toggle selection and the delete
     * button asks for confirmation.
     */
    private boolean              mIsSelectMode;
    private SimpleDateFormat mSimpleDateFormat;
    private DatePickerDialog mDialog;
    // 1: weight, 2: blood sugar, 3: blood pressure
    private int pageType = 0;

    public IcHistoryPanelPresenter(IcHistoryPanelContract.IFdWeightHistoryDataView view, Bundle extras) {
        super(view, extras);
        // An empty start or end time from the model is shown as a placeholder label instead of a
        // blank.
        String startTime = ((IFdWeightHistoryDataModel) getModel()).getStartTime();
        if (TextUtils.isEmpty(startTime)) {
            ((IFdWeightHistoryDataView) getView()).showStartTime("未选择");
        } else {
            ((IFdWeightHistoryDataView) getView()).showStartTime(startTime);
        }

        String endTime = ((IFdWeightHistoryDataModel) getModel()).getEndTime();
        if (TextUtils.isEmpty(endTime)) {
            ((IFdWeightHistoryDataView) getView()).showEndTime("未选择");
        } else {
            ((IFdWeightHistoryDataView) getView()).showEndTime(endTime);
        }

        // With no arguments pageType stays 0, which gives no providers and no edit, tracking or
        // delete category.
        if(getArguments() != null) {
            pageType = getArguments().getInt("history_key", 0);
        }
        EventBus.getDefault().register(this);
    }

    protected List<Class<? extends IViewProvider>> getProviderArray() {
        List<Class<? extends IViewProvider>> providers = new ArrayList<>();
        // Reads the argument itself instead of trusting the field, so the type is right even if
        // this runs before the constructor body.
        if(getArguments() != null) {
            pageType = getArguments().getInt("history_key", 0);
        }
        // Any type other than 1, 2 or 3 leaves the provider list empty.
        switch (pageType) {
            case 1:
                providers.add(WeightHistoryProvider.class);
                break;
            case 2:
                providers.add(BloodSugarTrendProvider.class);
                providers.add(MeasureProvider.class);
                break;
            case 3:
                providers.add(BloodPressureHistoryTitleProvider.class);
                providers.add(BloodPressureHistoryMeasureProvider.class);
                break;
        }
        return providers;
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, pairing the register call in the constructor.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(MeasureHistoryChangeEvent event) {
        // Only update events trigger a reload: the refresh indicator's listener asks again, and
        // its answer replaces the list.
        if(event.isUpdate()) {
            ((IFdWeightHistoryDataView) getView()).setRefreshing();
        }
    }

    @Override
    protected IFdWeightHistoryDataModel produceModel() {
        return new IcHistoryPanelModel(this, null, getArguments());
    }

    @Override
    public void showDatePickerDialog(TextView tv,final int type) {
        // Seeds the picker with the date in the tapped TextView, read as yyyy-MM-dd; if that gives
        // an empty result, today's date is used instead.
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(((IcHistoryPanelContract.IFdWeightHistoryDataView) getView()).getContext());
        String currentDateString = DateTimeUtil.strToDate(tv.getText().toString().trim(), "yyyy-MM-dd");
        if (TextUtils.isEmpty(currentDateString)) {
            Calendar c = Calendar.getInstance(Locale.CHINA);
            currentDateString = DateTimeUtil.dateToString(c.getTime(), "yyyy-MM-dd");
        }
        if (!TextUtils.isEmpty(currentDateString)) {
            builder.setDate(currentDateString);
            builder.setPositiveButton(new DateConfirmListener() {
                public void onClick(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
                    // The picker is closed before the chosen date is checked, so a rejected date
                    // ends with a toast and the dialog gone.
                    if(mDialog != null) {
                        mDialog.dismiss();
                    }
                    StringBuilder date = new StringBuilder();
                    // Month and day are appended without zero padding; compareDate parses this
                    // with yyyy-MM-dd and writes it back in the padded form.
                    date.append(year).append("-").append(monthOfYear).append("-").append(dayOfMonth);
                    compareDate(type,date);
                }
            });

            mDialog = builder.create();
            if(mDialog != null){
                mDialog.show();
            }
        }
    }

    @Override
    public void clickOnItem(int position,boolean status) {
        // In select mode a tap toggles the item's selection. Otherwise only blood-sugar pages
        // react: each tap is logged, and the edit page opens only when the model allows editing
        // and the item is a MeasureData.
        if (mIsSelectMode) {
            getModel().selectItem(position,status);
        } else {
            if(pageType == 2) {
                UTHelper.ctrlClicked("SugarHisRecord_Record_Button");
                IItemBean itemBean = getModel().getItem(position);
                if((((IFdWeightHistoryDataModel) getModel()).canEdit()) && (itemBean != null) && MeasureData.class.isInstance(itemBean)){
                    gotoEditBloodSugar((MeasureData) itemBean);
                }
            }
        }
    }

    /**
     * Type 0 sets the start date and any other value sets the end date. A start date must be no
     * later than now and no later than the end date, if one is set. An end date must be no later
     * than now and no earlier than the start date, if one is set. Equal start and end dates are
     * accepted. Since the parsed date is midnight and now includes the time of day, today's date
     * always passes the now check.
     */
    private void compareDate(int type, StringBuilder date) {
        try {
            if (mSimpleDateFormat == null) {
                mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            }
            if (type ==0) {
                Date startCompare = mSimpleDateFormat.parse(date.toString());
                Date now = new Date(System.currentTimeMillis());
                if (startCompare.compareTo(now) <= 0) {
                    if(!TextUtils.isEmpty(((IFdWeightHistoryDataModel) getModel()).getEndTime())) {
                        Date startEnd = mSimpleDateFormat.parse(((IFdWeightHistoryDataModel) getModel()).getEndTime());
                        if (startCompare.compareTo(startEnd) <= 0) {
                            setStartTime(mSimpleDateFormat.format(startCompare));
                        } else {
                            MessageUtils.showToast(
                                ((IFdWeightHistoryDataView) getView()).getContext()
                                                                      .getString(R.string.selvodor_ic_blood_pressure_history_toast_start_should_before_end));
                        }

                    } else {
                        setStartTime(mSimpleDateFormat.format(startCompare));
                    }

                } else {
                    MessageUtils.showToast(
                        ((IFdWeightHistoryDataView) getView()).getContext()
                                                                                    .getString(R.string.selvodor_ic_blood_pressure_history_toast_start_should_before_now));
                }
            } else {
                Date endCompare = mSimpleDateFormat.parse(date.toString());
                Date now = new Date(System.currentTimeMillis());
                if (endCompare.compareTo(now) <= 0) {
                    if(!TextUtils.isEmpty(((IFdWeightHistoryDataModel) getModel()).getStartTime())) {
                        Date endStart = mSimpleDateFormat.parse(((IFdWeightHistoryDataModel) getModel()).getStartTime());
                        if (endCompare.compareTo(endStart) < 0) {
                            MessageUtils.showToast(((IFdWeightHistoryDataView) getView()).getContext()
                                                                                                .getString(R.string.selvodor_ic_blood_pressure_history_toast_end_should_after_start));
                        } else {
                            setEndTime(mSimpleDateFormat.format(endCompare));
                        }
                    } else {
                        setEndTime(mSimpleDateFormat.format(endCompare));
                    }
                } else {
                    MessageUtils.showToast(((IFdWeightHistoryDataView) getView()).getContext()
                                                                                                .getString(R.string.selvodor_ic_blood_pressure_history_toast_end_should_before_now));
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the label and the model together so the shown range and the queried range stay the
     * same.
     */
    private void setStartTime(String date) {
        ((IFdWeightHistoryDataView) getView()).showStartTime(date);
        ((IFdWeightHistoryDataModel) getModel()).setStartTime(date);
    }

    private void setEndTime(String date) {
        ((IFdWeightHistoryDataView) getView()).showEndTime(date);
        ((IFdWeightHistoryDataModel) getModel()).setEndTime(date);
    }

    @Override
    public void queryHistoryByDate(String selectStartDate, String selectEndDate) {
        // Both dates must convert through DateTimeUtil.strToDate; if either gives null, only a
        // hint is shown and no request is made. The model then gets the original strings, not the
        // converted ones.
        String start = DateTimeUtil.strToDate(selectStartDate, "yyyy-MM-dd");
        String end = DateTimeUtil.strToDate(selectEndDate, "yyyy-MM-dd");
        if((start != null) && (end != null)) {
            ((IcHistoryPanelContract.IFdWeightHistoryDataModel) getModel()).setStartTime(selectStartDate);
            ((IcHistoryPanelContract.IFdWeightHistoryDataModel) getModel()).setEndTime(selectEndDate);
            // The request is started before the loading view is shown.
            requestData();
            ((IcHistoryPanelContract.IFdWeightHistoryDataView) getView()).showLoading();
        } else {
            ((IcHistoryPanelContract.IFdWeightHistoryDataView) getView()).showToastHint("选择日期");
        }
    }

    @Override
    public void notifyListDataChange(boolean hasMoreData) {
        super.notifyListDataChange(hasMoreData);
        // After the base handling, the delete button is enabled only when the model allows
        // editing; otherwise it is left as it was.
        if((((IFdWeightHistoryDataModel) getModel()).canEdit())) {
            ((IFdWeightHistoryDataView) getView()).enableDelButton();
        }
    }

    @Override
    public void notifyDataSetChange() {
        // Only redraws the current data, for example after a selection changes; no new request is
        // made.
        getDefaultAdapater().notifyDataSetChanged();
    }

    @Override
    public void notifyDataOnError(MtopResponse mtopResponse) {
        // After each failure callback, the content stays visible and the delete button is
        // disabled, so nothing is deleted from a list that did not load.
        super.notifyDataOnError(mtopResponse);
        ((IFdWeightHistoryDataView) getView()).showContent(true);
        ((IFdWeightHistoryDataView) getView()).disableDelButton();

    }

    @Override
    public void notifyDataEmpty() {
        super.notifyDataEmpty();
        ((IFdWeightHistoryDataView) getView()).showContent(true);
        ((IFdWeightHistoryDataView) getView()).disableDelButton();
        getDefaultAdapater().notifyDataSetChanged();
    }

    @Override
    public void notifyNetError() {
        super.notifyNetError();
        ((IFdWeightHistoryDataView) getView()).showContent(true);
        ((IFdWeightHistoryDataView) getView()).disableDelButton();
    }

    @Override
    public void notifySessionInvalid() {
        super.notifySessionInvalid();
        ((IFdWeightHistoryDataView) getView()).showContent(true);
        ((IFdWeightHistoryDataView) getView()).disableDelButton();
    }

    @Override
    public void clickDel() {
        // First tap enters select mode and logs the click. A later tap with at least one item
        // selected asks for confirmation. A tap with nothing selected leaves select mode and hides
        // the button.
        if (mIsSelectMode) {
            if (getModel().getSelectedCount() > 0) {
                alertDel();
            } else {
                setSelectMode(false);
                ((IFdWeightHistoryDataView) getView()).hideDelButton();
            }
        } else {
            setSelectMode(true);
            commitDelEventToUt();
        }
    }

    @Override
    public void delSuccess() {

        // setSelectMode always shows the delete button, so hideDelButton must come after it. The
        // list is then reloaded and a delete event carrying the category and member id is posted
        // for other listeners.
        setSelectMode(false);
        ((IFdWeightHistoryDataView) getView()).hideDelButton();
        ((IFdWeightHistoryDataView) getView()).dismissLoading();
        getModel().request();
        EventBus.getDefault().post(new MeasureHistoryChangeEvent(getCateGoryType(), MeasureHistoryChangeEvent.STATUS_DELETE, ((IcHistoryPanelContract.IFdWeightHistoryDataModel) getModel()).getMemberUserId()));

    }

    @Override
    public void delFail(String reason) {
        ((IFdWeightHistoryDataView) getView()).dismissLoading();
        // An empty reason dismisses loading without any message.
        if (!TextUtils.isEmpty(reason)) {
            ((IFdWeightHistoryDataView) getView()).showToastHint(reason);
        }
    }

    @Override
    public void delRequest() {
        ((IFdWeightHistoryDataView) getView()).showLoading();
    }

    public void setSelectMode(boolean isSelectMode) {
        // If the adapter has no provider list, nothing changes, not even mIsSelectMode. Otherwise
        // every provider that supports select mode is switched, and the list is redrawn so the
        // rows show the new mode.
        List<IViewProvider> providers = getDefaultAdapater().getProviders();
        if (providers != null) {
            mIsSelectMode = isSelectMode;
            ((IFdWeightHistoryDataView) getView()).showDelButton();
            for (IViewProvider provider : providers) {
                if (ISelectModeViewProvider.class.isInstance(provider)) {
                    ((ISelectModeViewProvider) provider).setSelectMode(isSelectMode);
                }
            }
            getDefaultAdapater().notifyDataSetChanged();
        }
    }

    /**
     * Opens the blood-sugar record page for the model's member, passing the chosen record in the
     * bundle under "bundle_measure_data".
     */
    private void gotoEditBloodSugar(MeasureData measureData) {
        StringBuffer urlBuf = new StringBuffer();
        urlBuf.append("selvodor://page.selvodor/bsRecord?");
        urlBuf.append("memberUserId=").append(((IFdWeightHistoryDataModel) getModel()).getMemberUserId());
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_measure_data", measureData);
        Util.openSelvodor(((IcHistoryPanelContract.IFdWeightHistoryDataView) getView()).getContext(), urlBuf.toString(), false ,bundle);
    }

    private void alertDel() {
        // The deletion itself is started only from the dialog's listener through delItems;
        // delRequest, delSuccess and delFail then drive the loading view.
        MessageUtils.showDialog(((IFdWeightHistoryDataView)getView()).getContext(), null, "亲，删除数据不可恢复，是否确认删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((IFdWeightHistoryDataModel) getModel()).delItems();
            }
        },true);
    }
    /**
     * Maps pageType to the category string sent with the delete event; a type outside 1 to 3 gives
     * an empty string.
     */
    private String getCateGoryType() {
        return pageType == 1 ?
                                                           "103"
                                                           : pageType == 2 ? "100" : pageType == 3 ? "101" : "";
    }

    /**
     * Logs the delete click under a name for each page kind; other types log nothing.
     */
    private void commitDelEventToUt(){
        if (pageType == 1) {
            UTHelper.ctrlClicked("WeightHisRecord_Delete_Button");
        } else if (pageType == 2) {
            UTHelper.ctrlClicked("SugarHisRecord_Delete_Button");
        } else if (pageType == 3) {
            UTHelper.ctrlClicked("BpressHisRecord_Delete_Button");
        }
    }
}
