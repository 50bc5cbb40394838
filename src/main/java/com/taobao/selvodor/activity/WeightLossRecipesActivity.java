/*
 * Shows a strip of seven date cells, from Sunday to Saturday of the current week, above a list of
 * the recipes for one chosen day, which it fetches through LoseWeightAndRecipesBusiness. onCreate
 * asks for today's recipes (type 0) and shows the loading indicator, then builds the date cells
 * and the views. The activity is its own request listener, so results arrive in onSuccess or
 * onError. onSuccess rebuilds mDataList as a flat sequence of meal items, each followed by its
 * food items, and a ProviderAdapter with two view providers renders that sequence. Tapping a date
 * cell moves the highlight, empties the list and requests that date through the same input object.
 */
package com.taobao.selvodor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.taobao.alijk.adapter.ProviderAdapter;
import com.taobao.alijk.adapter.RecipeDateAdapter;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.alijk.adapter.provider.IViewProvider;
import com.taobao.alijk.adapter.provider.WeightDateTitleProvider;
import com.taobao.alijk.adapter.provider.WeightRecipeProvider;
import com.taobao.alijk.base.DdtBaseActivity;
import com.taobao.selvodor.business.LoseWeightAndRecipesBusiness;
import com.taobao.selvodor.business.in.LoseWeightPlanInData;
import com.taobao.selvodor.business.out.DateItemData;
import com.taobao.selvodor.business.out.FoodInfoData;
import com.taobao.selvodor.business.out.LoseWeightRecipeOutData;
import com.taobao.selvodor.business.out.RecipeOutData;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.alijk.utils.DateTimeUtil;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

public class WeightLossRecipesActivity extends DdtBaseActivity implements IRemoteBusinessRequestListener, View.OnClickListener {
    private GridView mGridView;
    private ListView mLvRecipes;
    private View mLlReplaceData;
    private ProviderAdapter mAdapter;
    private RecipeDateAdapter mRecipeDateAdapter;
    private List<IItemBean> mDataList = new ArrayList<>();
    private List<DateItemData> mDateItemDataList;
    private LoseWeightAndRecipesBusiness mLoseWeightPlanBusiness;
    private LoseWeightPlanInData mLoseWeightPlanInData;
    private String[] titles = {"早饭", "午饭", "加餐", "晚饭"};

    private long oneDate;//一天的毫秒
    private String nowWeek;//今天星期
    private long nowDate;//现在几号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selvodor_activity_weight_loss_recipes);
        showActionBar("饮食食谱");
        // 1000*60*60*24 = 86,400,000 ms. It is computed in int arithmetic and fits below
        // Integer.MAX_VALUE before it is widened to long.
        oneDate = 1000 * 60 * 60 * 24;
        // Captured once, so the week shown is anchored to the moment the activity was created,
        // including its time of day.
        nowDate = System.currentTimeMillis();
        mLoseWeightPlanBusiness = new LoseWeightAndRecipesBusiness();
        mLoseWeightPlanBusiness.setRemoteBusinessRequestListener(this);
        mLoseWeightPlanInData = new LoseWeightPlanInData();
        mLoseWeightPlanInData.recipeDate = DateTimeUtil.getNowString("yyyy-MM-dd");
        mLoseWeightPlanInData.type = 0;
        mLoseWeightPlanBusiness.getRecipeByDay(mLoseWeightPlanInData);
        showLoading();
        // initDate must run before initView, because initView hands mDateItemDataList to
        // RecipeDateAdapter and the list would still be null otherwise.
        initDate();
        initView();
    }

    /**
     * Appends to mDataList, so callers clear it first. It then gives the whole list to mAdapter,
     * which must already exist.
     */
    private void initListDate(LoseWeightRecipeOutData loseWeightRecipeOutData) {
        if (loseWeightRecipeOutData == null) return;
        List<RecipeOutData> recipeOutList = loseWeightRecipeOutData.result;
        if (recipeOutList == null) return;
        for (int i = 0; i < recipeOutList.size(); i++) {
            RecipeOutData recipeOutData = recipeOutList.get(i);
            // A null meal stops the walk, so later meals are dropped. A meal with a null foodList
            // is skipped on its own, header included.
            if (recipeOutData == null) break;
            if (recipeOutData.foodList == null) continue;
            mDataList.add(recipeOutData);
            List<FoodInfoData> foodDatas = recipeOutData.foodList;
            for (int j = 0; j < foodDatas.size(); j++) {
                FoodInfoData recipeInfoData = foodDatas.get(j);
                mDataList.add(recipeInfoData);
            }

        }
        mAdapter.setItemBeanList(mDataList);
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.recipes_date_gridview);
        mLvRecipes = (ListView) findViewById(R.id.recipes_list);
        mLlReplaceData = findViewById(R.id.not_interest);
        mLlReplaceData.setOnClickListener(this);
        List<Class<? extends IViewProvider>> providers = new ArrayList<>();
        providers.add(WeightDateTitleProvider.class);
        providers.add(WeightRecipeProvider.class);
        mAdapter = new ProviderAdapter(this, providers);
        mLvRecipes.setAdapter(mAdapter);
        mRecipeDateAdapter = new RecipeDateAdapter(this, mDateItemDataList);
        mGridView.setAdapter(mRecipeDateAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes exactly seven date cells. Only the tapped cell keeps isChange set, and its
                // day's recipes are requested.
                for (int i = 0; i < 7; i++) {
                    DateItemData dateItemData = mDateItemDataList.get(i);
                    dateItemData.isChange = false;
                    if (i == position) {
                        dateItemData.isChange = true;
                    }
                }
                mRecipeDateAdapter.notifyDataSetChanged();
                // The same input object is reused for every request, so type stays 0 and only
                // recipeDate changes.
                mLoseWeightPlanInData.recipeDate = mDateItemDataList.get(position).date;
                // Emptying the rows before the request keeps the previous day's recipes from
                // showing while the new day's are loading.
                mDataList.clear();
                mAdapter.notifyDataSetChanged();
                mLoseWeightPlanBusiness.getRecipeByDay(mLoseWeightPlanInData);
            }
        });
    }

    /**
     * Builds seven cells starting at getFirstDate and stepping one day at a time. Cell i gets the
     * weekday label getWeek(i), so index 0 is Sunday.
     */
    private void initDate() {
        mDateItemDataList = new ArrayList<>();
        nowWeek = DateTimeUtil.getWeekByTime(DateTimeUtil.getNowString("yyyy-MM-dd"), "yyyy-MM-dd");
        long fisrtDate = getFirstDate(nowWeek);
        for (int i = 0; i < 7; i++) {
            DateItemData dateItemData = new DateItemData();
            dateItemData.date = DateTimeUtil.date2String(fisrtDate + oneDate * i);
            // Takes the characters from index 8 on. For a yyyy-MM-dd string that is the day of the
            // month.
            dateItemData.day = dateItemData.date.substring(8);
            dateItemData.week = getWeek(i);
            // Today's cell is highlighted only when getWeekByTime returns the same
            // single-character labels that getWeek uses.
            if (nowWeek.equals(getWeek(i)))
                dateItemData.isChange = true;
            mDateItemDataList.add(dateItemData);
        }

    }

    /**
     * Maps 0..6 to Sunday-first labels. Any other index gives an empty string.
     */
    private String getWeek(int i) {
        String week = "";
        switch (i) {
            case 0:
                week = "日";
                break;
            case 1:
                week = "一";
                break;
            case 2:

                week = "二";
                break;
            case 3:
                week = "三";
                break;
            case 4:
                week = "四";
                break;
            case 5:
                week = "五";
                break;
            case 6:
                week = "六";
                break;
        }
        return week;
    }

    /**
     * Steps back to the Sunday of the current week. For example, with label 三 the result is
     * nowDate - 3 * 86,400,000, which is the same time of day three days earlier. 日 and any
     * unmatched label leave nowDate, so today becomes the first cell.
     */
    private long getFirstDate(String nowWeek) {
        long firstDate = nowDate;
        if ("一".equals(nowWeek)) {
            firstDate = nowDate - (oneDate * 1);
        } else if ("二".equals(nowWeek)) {
            firstDate = nowDate - (oneDate * 2);
        } else if ("三".equals(nowWeek)) {
            firstDate = nowDate - (oneDate * 3);
        } else if ("四".equals(nowWeek)) {
            firstDate = nowDate - (oneDate * 4);
        } else if ("五".equals(nowWeek)) {
            firstDate = nowDate - (oneDate * 5);
        } else if ("六".equals(nowWeek)) {
            firstDate = nowDate - (oneDate * 6);
        }
        return firstDate;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.not_interest) {
            // Only shows a toast. No request is sent.
            MessageUtils.showToast("刷新数据");
        }
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object o, int i, MtopResponse mtopResponse) {
        dismissLoading();
        MessageUtils.showToast(mtopResponse.getRetMsg());
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object o, int type, Object data) {
        dismissLoading();
        // Only GET_RECIPE_BY_DAY_API_REQUEST responses are turned into recipe rows. Other types
        // only hide the loading indicator.
        if (type == LoseWeightAndRecipesBusiness.GET_RECIPE_BY_DAY_API_REQUEST) {
            // A null payload returns early and leaves mDataList as it was.
            if (data == null) return;
            LoseWeightRecipeOutData loseWeightRecipeOutData = (LoseWeightRecipeOutData) data;
            // Clearing before the rebuild stops a repeated response from appending a second copy
            // of the rows.
            mDataList.clear();
            initListDate(loseWeightRecipeOutData);
        }
    }
}
