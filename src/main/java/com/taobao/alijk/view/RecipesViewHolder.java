/*
 * Drives the recipe panel inside an existing content view: it finds the views, routes their clicks
 * and shows recipe data for one family member. showData picks one of three states from the data:
 * everything hidden, an open-recipes entry, or the meal detail grid. It also keeps the data for
 * later clicks. The not_interest click shows loading and asks the business object for another
 * recipe; onSuccess or onError then clear loading, and only the by-day reply refills the title and
 * grid. Category "103" takes its own path in each step, and onDestroy releases the business
 * object.
 */
package com.taobao.alijk.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.alijk.adapter.PanelRecipesAdapter;
import com.taobao.alijk.base.BaseFragment;
import com.taobao.selvodor.business.LoseWeightAndRecipesBusiness;
import com.taobao.selvodor.business.in.DailyRecipesInData;
import com.taobao.selvodor.business.in.LoseWeightPlanInData;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.business.out.LoseWeightRecipeOutData;
import com.taobao.selvodor.business.out.MemberCommonOutData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.reslocator.Util;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.util.ActivityJumpUtil;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * 食谱信息
 */
public class RecipesViewHolder implements View.OnClickListener, IRemoteBusinessRequestListener {

    private Context mContext;
    private BaseFragment mBaseFragment;
    //分页数据
    private MemberCommonOutData mCurrentOutData;
    private FamilyInfoOutData mMember;
    private String mCategoryType;


    private View open_recipes_layout;

    private TextView open_recipe_title;
    private LinearLayout recipes_detail_layout;
    private RelativeLayout recipes_title_layout;
    private TextView recipes_title;
    private TextView not_interest;
    private TextView change_plan;
    private GridView recipes_grid_view;

    private View mContentView;
    private PanelRecipesAdapter mPanelRecipesAdapter;
    private LoseWeightAndRecipesBusiness mLoseWeightPlanBusiness;


    /**
     * The category and member are fixed here, and every later branch checks them.
     */
    public RecipesViewHolder(View contentView, BaseFragment baseFragment, FamilyInfoOutData userInfo, String categoryType) {
        mBaseFragment = baseFragment;
        mContext = mBaseFragment.getContext();
        mContentView = contentView;
        mMember = userInfo;
        mCategoryType = categoryType;

        open_recipes_layout = contentView.findViewById(R.id.open_recipes_layout);
        open_recipes_layout.setOnClickListener(this);
        open_recipe_title = (TextView) contentView.findViewById(R.id.open_recipes_title);
        // For "103" the layout's own title text is kept.
        if (!"103".equals(categoryType)) {
            open_recipe_title.setText(R.string.selvodor_recipes_open_title);
        }
        // 展开后的食谱信息
        recipes_detail_layout = (LinearLayout) contentView.findViewById(R.id.recipes_detail_layout);
        // 餐次
        recipes_title_layout = (RelativeLayout) contentView.findViewById(R.id.recipes_title_layout);
        recipes_title_layout.setOnClickListener(this);
        recipes_title = (TextView) contentView.findViewById(R.id.recipes_title);
        // 换一份
        not_interest = (TextView) contentView.findViewById(R.id.not_interest);
        not_interest.setOnClickListener(this);
        // 调整方案
        change_plan = (TextView) contentView.findViewById(R.id.change_plan);
        change_plan.setOnClickListener(this);
        // 餐次详情
        recipes_grid_view = (GridView) contentView.findViewById(R.id.recipes_grid_view);
        // The adapter starts with no list; showData or onSuccess supply one.
        mPanelRecipesAdapter = new PanelRecipesAdapter(mContext, null);
        recipes_grid_view.setAdapter(mPanelRecipesAdapter);

        mLoseWeightPlanBusiness = new LoseWeightAndRecipesBusiness();
        // Replies to requests made through this object come back to this holder's onSuccess and
        // onError.
        mLoseWeightPlanBusiness.setRemoteBusinessRequestListener(this);

    }

    /**
     * A null table leaves the views as they are but still clears the stored data, so later clicks
     * that open extraInfoUrl or dailyRecipeUrl do nothing.
     */
    public void showData(MemberCommonOutData currentTable) {
        mCurrentOutData = currentTable;

        //更新食谱信息
        if (currentTable != null) {
            // The hide check runs first, so a case that both checks accept ends hidden. For
            // example, non-103 status 0 without an extraInfoUrl is hidden, while status 0 with a
            // url falls through to the open entry.
            if (showGoneAll(currentTable)) {
                open_recipes_layout.setVisibility(View.GONE);
                recipes_detail_layout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(currentTable.foodListTip)) {
                    // The tip alone is enough to hide the panel, and it is shown to the user as a
                    // toast.
                    MessageUtils.showToast(currentTable.foodListTip);
                }
            } else if (showOpenRecipes(currentTable)) {
                open_recipes_layout.setVisibility(View.VISIBLE);
                recipes_detail_layout.setVisibility(View.GONE);
            } else {
                //当前餐次饮食表
                if (currentTable.foodList != null) {
                    open_recipes_layout.setVisibility(View.GONE);
                    recipes_detail_layout.setVisibility(View.VISIBLE);
                    recipes_title.setText(currentTable.diningPeriod);
                    mPanelRecipesAdapter.setListData(currentTable.foodList);
                    mPanelRecipesAdapter.notifyDataSetChanged();
                } else {
                    // A null list hides both parts, even though no earlier check did.
                    open_recipes_layout.setVisibility(View.GONE);
                    recipes_detail_layout.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * 全部隐藏
     */
    private boolean showGoneAll(MemberCommonOutData data) {
        boolean result = false;
        // Any non-empty tip hides everything, and for "103" so does a member who is not the user
        // themself. The other three rules apply only outside "103": status 0 without an
        // extraInfoUrl, status 2 with no foods, and status 1.
        if (!TextUtils.isEmpty(data.foodListTip)
                || ("103".equals(mCategoryType) && !mMember.isSelf())) {
            result = true;
        } else if (!"103".equals(mCategoryType) && data.recipeStatus == 0 && TextUtils.isEmpty(data.extraInfoUrl)) {
            result = true;
        } else if (!"103".equals(mCategoryType) && (data.foodList == null || data.foodList.size() == 0) && data.recipeStatus == 2) {
            result = true;
        } else if (!"103".equals(mCategoryType) && data.recipeStatus == 1) {
            result = true;
        }
        return result;
    }

    /**
     * 显示开通食谱入口
     */
    private boolean showOpenRecipes(MemberCommonOutData data) {
        boolean result = false;
        // For "103" the open entry depends on lossFlag 0; otherwise it depends on recipeStatus 0,
        // which showData only reaches when extraInfoUrl is set.
        if ("103".equals(mCategoryType) && data.lossFlag == 0) {
            result = true;
        } else if (!"103".equals(mCategoryType) && data.recipeStatus == 0) {
            result = true;
        }
        return result;
    }

    /**
     * Releases the business object and drops the reference, so a second call does nothing.
     */
    public void onDestroy() {
        if (mLoseWeightPlanBusiness != null) {
            mLoseWeightPlanBusiness.destroy();
            mLoseWeightPlanBusiness = null;
        }
    }

    @Override
    public void onClick(View v) {
        // For "103" the open entry starts the weight-loss program screen with the member's id;
        // otherwise it opens the extraInfoUrl kept from showData, if there is one.
        if (v.getId() == R.id.open_recipes_layout) {
            if ("103".equals(mCategoryType)) {
                Bundle bundle = new Bundle();
                bundle.putString("bundle_memberUserId", mMember.memberUserId);
                ActivityJumpUtil.getInstance().switchPanel(mContext, "com.taobao.selvodor.activity.OpenWeightLossProgramActivity", bundle);
            } else {
                if (mCurrentOutData != null && !TextUtils.isEmpty(mCurrentOutData.extraInfoUrl)) {
                    Util.openSelvodor(mContext, mCurrentOutData.extraInfoUrl, false);
                }

            }
        } else if (v.getId() == R.id.recipes_title_layout) {
            // For "103" the title opens the recipes screen with an empty bundle; other categories
            // open dailyRecipeUrl when it is present.
            if ("103".equals(mCategoryType)) {
                Bundle bundle = new Bundle();
                ActivityJumpUtil.getInstance().switchPanel(mContext, "com.taobao.alijk.mvp.view.FdWeightLossRecipesActivityView", bundle);
            } else {
                if (mCurrentOutData != null && !TextUtils.isEmpty(mCurrentOutData.dailyRecipeUrl)) {
                    Util.openSelvodor(mContext, mCurrentOutData.dailyRecipeUrl, false);
                }
            }


        } else if (v.getId() == R.id.not_interest) {
            // Loading is shown before the request and cleared in onSuccess or onError.
            mBaseFragment.showLoading(mContentView);
            if ("103".equals(mCategoryType)) {

                LoseWeightPlanInData inData = new LoseWeightPlanInData();
                inData.type = 2;
                mLoseWeightPlanBusiness.getRecipeByDay(inData);
            } else {
                DailyRecipesInData inData = new DailyRecipesInData();
                // Outside "103", category "101" asks with type 2 and every other category with
                // type 1, always for this member.
                if ("101".equals(mCategoryType)) {
                    inData.type = 2;
                } else {
                    inData.type = 1;
                }
                inData.memberUserId = mMember.memberUserId;
                mLoseWeightPlanBusiness.getDailyRecipes(inData);
            }

        } else if (v.getId() == R.id.change_plan) {
            // Goes to the same targets as the open entry: the program screen for "103", and
            // extraInfoUrl otherwise.
            if ("103".equals(mCategoryType)) {
                Bundle bundle = new Bundle();
                bundle.putString("bundle_memberUserId", mMember.memberUserId);
                ActivityJumpUtil.getInstance().switchPanel(mContext, "com.taobao.selvodor.activity.OpenWeightLossProgramActivity", bundle);
            } else {
                if (mCurrentOutData != null && !TextUtils.isEmpty(mCurrentOutData.extraInfoUrl)) {
                    Util.openSelvodor(mContext, mCurrentOutData.extraInfoUrl, false);
                }
            }
        }
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object requestContext, int what, MtopResponse response) {
        mBaseFragment.dismissLoading();
        mBaseFragment.hideAllExceptionView();
        // Only the recipe request shows the server message; other failures just clear the loading
        // state.
        if (what == LoseWeightAndRecipesBusiness.GET_RECIPE_BY_DAY_API_REQUEST) {
            MessageUtils.showToast(response.getRetMsg());
        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int what, Object data) {
        mBaseFragment.dismissLoading();
        mBaseFragment.hideAllExceptionView();
        // Only the by-day reply, which "103" requests, refreshes the panel, and only from its
        // first result. A daily-recipes reply just clears the loading state.
        if (what == LoseWeightAndRecipesBusiness.GET_RECIPE_BY_DAY_API_REQUEST && data != null) {
            LoseWeightRecipeOutData loseWeightRecipeOutData = (LoseWeightRecipeOutData) data;
            if (loseWeightRecipeOutData.result != null && loseWeightRecipeOutData.result.size() > 0) {
                recipes_title.setText(loseWeightRecipeOutData.result.get(0).diningPeriod);
                mPanelRecipesAdapter.setListData(loseWeightRecipeOutData.result.get(0).foodList);
                mPanelRecipesAdapter.notifyDataSetChanged();
            }
        }

    }
}
