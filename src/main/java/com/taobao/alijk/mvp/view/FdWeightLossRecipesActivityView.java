/*
 * Builds a screen with a date grid and a list, using a presenter made from the intent extras. The
 * presenter reaches both widgets through getListView and getGridView. Refresh requests from the
 * clickable text, the public button handler and onNewIntent all go to the presenter's
 * onRefreshDataClick. Taps pass 1 and a new intent passes 0. The change-plan text opens another
 * activity, named by class string, with an empty bundle.
 */
package com.taobao.alijk.mvp.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.selvodor.mvp.contract.FdWeightLossRecipesContract;
import com.taobao.alijk.mvp.presenter.FdWeightLossRecipesPresenter;
import com.taobao.alijk.view.CustomActionBar;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

public class FdWeightLossRecipesActivityView extends BaseActivityView<FdWeightLossRecipesContract.IFdWeightLossRecipesPresenter> implements FdWeightLossRecipesContract.IFdWeightLossRecipesView {
    private View mContentView;
    private GridView mGridView;
    private ListView mLvRecipes;
    /**
     * Kept as the concrete presenter type so the handlers can call onRefreshDataClick; it is set
     * only in producePresenter, so every handler here relies on that having run first.
     */
    private FdWeightLossRecipesPresenter mPresenter;
    private TextView mTvReplaceData;
    private TextView mTvChangePlan;//改变方案
    private View mFooterView;

    @Override
    protected void initCustomView() {

    }

    @Override
    protected FdWeightLossRecipesContract.IFdWeightLossRecipesPresenter producePresenter() {
        // getExtras returns null when the intent carries no extras, and that null is passed to the
        // presenter unchanged.
        mPresenter = new FdWeightLossRecipesPresenter(this, getIntent().getExtras());
        return mPresenter;
    }

    /**
     * The public (View) signature is the form Android's android:onClick layout attribute requires;
     * it triggers the same refresh as the clickable text.
     */
    public void onRefreshBtnClicked(View view){
        mPresenter.onRefreshDataClick(1);
    }

    @Override
    protected String getActionBarTitle() {
        return "饮食食谱";
    }
    @Override
    protected boolean requireLogin() {
        return false;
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
        mContentView = getInflater().inflate(R.layout.selvodor_activity_weight_loss_recipes, null);

        mGridView = (GridView)mContentView.findViewById(R.id.recipes_date_gridview);
        mLvRecipes = (ListView)mContentView.findViewById(R.id.recipes_list);
        mTvReplaceData = (TextView)mContentView.findViewById(R.id.not_interest);
        mTvReplaceData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onRefreshDataClick(1);

            }
        });

       mTvChangePlan = (TextView)mContentView.findViewById(R.id.change_plan);
        mTvChangePlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                ActivityJumpUtil jumpUtil = ActivityJumpUtil.getInstance();
                // The target activity is looked up by its class-name string, and the bundle is
                // empty, so no data from this screen is handed over.
                jumpUtil.switchPanel(FdWeightLossRecipesActivityView.this, "com.taobao.selvodor.activity.OpenWeightLossProgramActivity", bundle);
            }
        });
        addMintWaterMark();
        return mContentView;
    }

    private void addMintWaterMark() {
        // The footer is inflated with this activity as context and no parent, so the list sizes it
        // when it is attached.
        mFooterView = View.inflate(this, R.layout.selvodor_activity_mint_watermark_view, null);
        // The footer count check keeps a second call from stacking another watermark footer; a
        // null list is skipped.
        if(mLvRecipes != null && mLvRecipes.getFooterViewsCount()<1)
            mLvRecipes.addFooterView(mFooterView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes 0 where the tap handlers pass 1, so the presenter receives a different flag for a
        // re-delivered intent than for a user request.
        mPresenter.onRefreshDataClick(0);
    }

    @Override
    public ListView getListView() {
        return mLvRecipes;
    }

    @Override
    public GridView getGridView() {
        return mGridView;
    }
}
