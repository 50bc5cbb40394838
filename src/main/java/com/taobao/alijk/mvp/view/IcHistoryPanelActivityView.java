/*
 * Shows a history list whose mode comes from the int extra "history_key". Values 1, 2 and 3 choose
 * the title and the analytics page name, and mode 1 also hides the date query bar. pageType is set
 * only in getActionBarTitle and read in getContentView, so the title must be fetched before the
 * content view is built; otherwise the query bar shows for mode 1. The date fields, query button
 * and delete menu forward to the presenter. The presenter calls back through the show and enable
 * methods here. The delete menu is created on the first enableDelButton call.
 */
package com.taobao.alijk.mvp.view;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.selvodor.mvp.contract.IcHistoryPanelContract;
import com.taobao.alijk.mvp.presenter.IcHistoryPanelPresenter;
import com.taobao.alijk.view.CustomActionBar;
import com.tmall.wireless.ui.widget.TMListView;

public class IcHistoryPanelActivityView extends BaseListActivityView<IcHistoryPanelContract.IFdWeightHistoryDataPresenter,
        TMPullToRefreshListView> implements IcHistoryPanelContract.IFdWeightHistoryDataView<BaseAdapter>, View.OnClickListener
, AdapterView.OnItemClickListener{
    private TMPullToRefreshListView mListView;
    private TextView mTvStartDate;
    private TextView mTvEndDate;
    private Button mBtnQuery;
    /**
     * Defaults to 0, which gets an empty title, the date query bar and the base class page name.
     */
    private int pageType = 0;
    /**
     * Null until enableDelButton first runs, which is why the other delete-button methods check
     * for null.
     */
    private TextView mDelButton;
    @Override
    protected TMPullToRefreshListView getListView() {
        return mListView;
    }

    @Override
    protected IcHistoryPanelContract.IFdWeightHistoryDataPresenter producePresenter() {
        return new IcHistoryPanelPresenter(this, getIntent().getExtras());
    }

    @Override
    protected String getActionBarTitle() {
        Bundle bundle = getIntent().getExtras();
        // Without extras pageType keeps its current value; with extras but no key, getInt resets
        // it to 0.
        if (bundle != null)
            pageType = bundle.getInt("history_key", 0);
        String title = "";
        switch (pageType) {
            case 1:
                title = getString(R.string.selvodor_weight_history_title);
                break;
            case 2:
                title = getString(R.string.blood_sugar_title);
                break;
            case 3:
                title = getString(R.string.selvodor_ic_blood_pressure_history_title);
                break;
            // Any value other than 1 to 3, including 0, yields an empty title.
            default:
                break;
        }
        return title;
    }

    @Override
    protected boolean requireLogin() {
        return true;
    }

    @Override
    protected boolean requireNetWorkAtLoaing() {
        return true;
    }

    @Override
    protected CustomActionBar.Style getActionBarType() {
        return null;
    }

    @Override
    protected View getContentView() {
        View view = getInflater().inflate(R.layout.selvodor_act_fd_history_data, null);
        // Only mode 1 hides the query bar; in that mode the date views and query button are never
        // looked up, so showStartTime and showEndTime rely on their null checks.
        switch (pageType) {
            case 1:
                view.findViewById(R.id.selvodor_ic_query_layout).setVisibility(View.GONE);
                break;
            default:
                mBtnQuery = (Button) view.findViewById(R.id.selvodor_ic_query_btn);
                mTvStartDate = (TextView) view.findViewById(R.id.selvodor_ic_start_date_tv);
                mTvEndDate = (TextView) view.findViewById(R.id.selvodor_ic_end_date_tv);
                view.findViewById(R.id.selvodor_ic_query_layout).setVisibility(View.VISIBLE);
                mTvStartDate.setOnClickListener(this);
                mTvEndDate.setOnClickListener(this);
                mBtnQuery.setOnClickListener(this);
                break;
        }
        mListView = (TMPullToRefreshListView) view.findViewById(R.id.selvodor_history_list);

        ((TMListView) mListView.getRefreshableView()).enableAutoLoadMore(getContext(), this);
        // Pulling works only from the top to refresh; further pages come from the auto-load-more
        // hook enabled above, and this activity is the listener for both.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
        return view;
    }

    private void initDelButton() {
        // Converts 8 dp to pixels for the side padding; at density 2.0 that is (int)(8 * 2.0) = 16
        // px.
        int horizontalPadding = (int) (8 * getDisplayMetrics().density);

        mDelButton = new TextView(this);
        mDelButton.setText("删除");
        mDelButton.setTextColor(getResources().getColor(R.color.selvodor_ui_color_gray_666666));
        // This id is what onClick matches to route taps on the menu view to clickDel.
        mDelButton.setId(R.id.menu_id_del);
        mDelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mDelButton.setGravity(Gravity.CENTER);
        mDelButton.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        mDelButton.setOnClickListener(this);
        // Installs the delete view as the only option menu view.
        setOptionMenus(new View[]{mDelButton});
    }

    @Override
    protected ViewGroup getExceptionalViewContainer() {
        // Error and empty-state views go into the list's container; the cast requires that id to
        // be a RelativeLayout in the layout.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.selvodor_history_list_layout);
        return relativeLayout;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The pickers pass 0 for the start field and 1 for the end field so
        // the presenter knows which TextView to fill. The query sends whatever text both fields
        // currently hold.
        int id = v.getId();
        if (id == R.id.selvodor_ic_query_btn) {
            ((IcHistoryPanelContract.IFdWeightHistoryDataPresenter) mPresenter).queryHistoryByDate(mTvStartDate.getText().toString(), mTvEndDate.getText().toString());
        } else if (id == R.id.selvodor_ic_start_date_tv) {
            ((IcHistoryPanelContract.IFdWeightHistoryDataPresenter) mPresenter).showDatePickerDialog(mTvStartDate, 0);
        } else if (id == R.id.selvodor_ic_end_date_tv) {
            ((IcHistoryPanelContract.IFdWeightHistoryDataPresenter) mPresenter).showDatePickerDialog(mTvEndDate, 1);
        } else if (id == R.id.menu_id_del) {
            ((IcHistoryPanelContract.IFdWeightHistoryDataPresenter) mPresenter).clickDel();
        }
    }

    @Override
    public void showStartTime(String startTime) {
        if (mTvStartDate != null) {
            mTvStartDate.setText(startTime);
        }
    }

    @Override
    public void showEndTime(String endTime) {
        if (mTvEndDate != null) {
            mTvEndDate.setText(endTime);
        }
    }

    @Override
    public void setRefreshing() {
        mListView.setRefreshing();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A tap flips the row's own checkbox and reports the new state, so a checked row becomes
        // false; rows without that checkbox ignore taps.
        CheckBox cb = (CheckBox) view.findViewById(R.id.history_item_checkbox);
        if (cb != null) {
            boolean isSelected = cb.isChecked();
            cb.setChecked(!isSelected);
            ((IcHistoryPanelContract.IFdWeightHistoryDataPresenter) getPresenter()).clickOnItem(position, !isSelected);
        }
    }

    @Override
    public void hideDelButton() {
        // Changes only the colour and label back to the gray delete text; the view's visibility is
        // left to enable and disable.
        if (mDelButton != null) {
            mDelButton.setTextColor(getResources().getColor(R.color.selvodor_ui_color_gray_666666));
            mDelButton.setText("删除");
        }
    }

    @Override
    public void showDelButton() {
        if (mDelButton != null) {
            // Switches the same view to a green done label without changing visibility.
            mDelButton.setTextColor(getResources().getColor(R.color.selvodor_ui_color_green_00caab));
            mDelButton.setText("完成");
        }
    }

    @Override
    public void enableDelButton() {
        // The first enable creates the view and installs it in the options menu; later calls only
        // make it visible again.
        if (mDelButton == null) {
            initDelButton();
        }
        mDelButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void disableDelButton() {
        if (mDelButton != null) {
            mDelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public String getPageName() {
        String name = "";
        switch (pageType) {
            case 1:
                name = "Page_Selvodor_WeightHisRecord";
                break;
            case 2:
                name = "Page_Selvodor_SugarHisRecord";
                break;
            case 3:
                name = "Page_Selvodor_BpressHisRecord";
                break;
            // Any unrecognised mode falls back to the base class page name.
            default:
                name = super.getPageName();
                break;
        }
        return name;
    }
}
