/*
 * Hosts the health home list as a pull-to-refresh fragment: it inflates the layout, sends list
 * taps to the presenter, and asks for data again on every resume. Its switches turn refresh on and
 * load-more off, and drop the network and login needs for loading.
 */
package com.taobao.alijk.mvp.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.TMPullToRefreshListView;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.mvp.contract.HealthManageFragmentContract;
import com.taobao.alijk.mvp.presenter.HealthManageFragmentPresenter;

/**
 * 首页“我的健康”
 */
public class HealthManagerFragmentView extends BaseListFragmentView<HealthManageFragmentContract.IHealthManageFragmentPresenter, TMPullToRefreshListView>
  implements HealthManageFragmentContract.IHealthManageFragmentView<BaseAdapter>, AdapterView.OnItemClickListener  {

    private TMPullToRefreshListView mListView;

    @Override
    protected TMPullToRefreshListView getListView() {
        // Stays null until getContentView has inflated the layout.
        return mListView;
    }

    @Override
    public boolean openRefresh() {
        return true;
    }

    @Override
    protected HealthManageFragmentContract.IHealthManageFragmentPresenter producePresenter() {
        // The presenter gets this view and no bundle.
        return new HealthManageFragmentPresenter(this, null);
    }

    @Override
    public boolean openLoadMore() {
        return false;
    }

    @Override
    protected boolean requireNetWorkAtLoaing() {
        return false;
    }

    @Override
    protected boolean requireLogin() {
        return false;
    }

    @Override
    protected View getContentView() {
        View view = getInflater().inflate(R.layout.selvodor_frg_health_manage_fragment, null);
        mListView = (TMPullToRefreshListView) view.findViewById(R.id.list);
        // This fragment is the listener and passes each tap straight on to the presenter.
        mListView.setOnItemClickListener(this);
        return view;
    }



    private boolean isLogined;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getPresenter().onItemClick(parent, view, position, id);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume before the presenter exists; reloading on each resume
        // means changes made on a page opened from here show on return.
        if(getPresenter()!=null){
            getPresenter().requestData();
        }
    }


}
