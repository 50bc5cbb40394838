/*
 * Loads one day's recipes for a seven-day date strip and flattens them into a list of section
 * headers and food rows. The strip is built lazily from the current clock on the first
 * getGridViewData call. changeGridViewData marks a day, remembers its date and asks the shared
 * business object for that day through requestSecendData. Responses land in
 * mLoseWeightRecipeOutData, either silently through saveRequestData or with a notifyDataChanged
 * through onSuccessForSecondaryRequest, and getListData rebuilds the flat list from it on each
 * call.
 */
package com.taobao.selvodor.mvp.model;

import android.os.Bundle;

import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.selvodor.business.LoseWeightAndRecipesBusiness;
import com.taobao.selvodor.business.in.LoseWeightPlanInData;
import com.taobao.selvodor.business.out.DateItemData;
import com.taobao.selvodor.business.out.FoodInfoData;
import com.taobao.selvodor.business.out.LoseWeightRecipeOutData;
import com.taobao.selvodor.business.out.RecipeOutData;
import com.taobao.selvodor.mvp.contract.FdWeightLossRecipesContract;
import com.taobao.alijk.utils.DateTimeUtil;
import com.taobao.alijk.utils.MessageUtils;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

public class FdWeightLossRecipesModel extends BaseModel<LoseWeightAndRecipesBusiness,FdWeightLossRecipesContract.IFdWeightLossRecipesDataListener,FdWeightLossRecipesContract.IFdWeightLossRecipesSessionListener,LoseWeightPlanInData> implements FdWeightLossRecipesContract.IFdWeightLossRecipesModel {
    private String mCurrentDate = "";
    private LoseWeightPlanInData mLoseWeightPlanInData;
    private LoseWeightAndRecipesBusiness mLoseWeightPlanBusiness;
    private List<IItemBean> mDataList = new ArrayList<>();
    /**
     * 根据当日显示的一周
     */
    private List<DateItemData> mDateItemDataList;
    /**
     * 一天的日期时间戳
     */
    private long mOneDate ;
    /**
     * 现在的日期时间戳
     */
    private long mNowDate;
    /**
     * 现在的一周星期几
     */
    private String mNowWeek;

    public FdWeightLossRecipesModel(FdWeightLossRecipesContract.IFdWeightLossRecipesDataListener dataListener, FdWeightLossRecipesContract.IFdWeightLossRecipesSessionListener sessionListener, Bundle bundle) {
        super(dataListener, sessionListener, bundle);
    }

    @Override
    protected LoseWeightPlanInData produceApiInData() {
        mLoseWeightPlanInData = new LoseWeightPlanInData();
        return mLoseWeightPlanInData;
    }

    protected boolean openMock() {
        return false;
    }

    protected Object mockData() {
        return null;
    }

    protected int mockData(RemoteBusiness remoteBusiness, Object o, int requestType, Object data) {
        return -1;
    }

    @Override
    protected int makeRequest(LoseWeightAndRecipesBusiness business, LoseWeightPlanInData inData) {
        if(business != null){
            // The first request always uses type 0 and sets no recipeDate here, unlike later day
            // requests. The request type is returned even when business is null, so the caller
            // records it either way.
            inData.type = 0;
            business.getRecipeByDay(inData);
        }
        // GET_RECIPE_BY_DAY_API_REQUEST is the request type that the success callbacks below
        // check for.
        return LoseWeightAndRecipesBusiness.GET_RECIPE_BY_DAY_API_REQUEST;
    }

    @Override
    protected LoseWeightAndRecipesBusiness produceBussiness() {
        mLoseWeightPlanBusiness = new LoseWeightAndRecipesBusiness();
        return mLoseWeightPlanBusiness;
    }

    protected void onSuccessForSecondaryRequest(RemoteBusiness remoteBusiness, Object o, int requestType, Object outData) {
        if (requestType==LoseWeightAndRecipesBusiness.GET_RECIPE_BY_DAY_API_REQUEST) {
            if(outData != null){
                // Keeps the response for getListData and, unlike saveRequestData, notifies the
                // listener so the list is rebuilt.
                mLoseWeightRecipeOutData = (LoseWeightRecipeOutData) outData;
                getDataListener().notifyDataChanged();
            }
        }
    }

    protected void onFailForSecondaryRequest(RemoteBusiness remoteBusiness, Object o, int requestType, MtopResponse mtopResponse) {
        // Only a toast of the response message is shown; the stored response is kept, so the list
        // still holds the previously loaded day.
        MessageUtils.showToast(mtopResponse.getRetMsg());
    }

    protected void saveRequestData(RemoteBusiness remoteBusiness, Object o, int requestType, Object outData) {
        if (requestType==LoseWeightAndRecipesBusiness.GET_RECIPE_BY_DAY_API_REQUEST) {
            if(outData != null){
                mLoseWeightRecipeOutData = (LoseWeightRecipeOutData) outData;
            }
        }
    }

    @Override
    public void setDataListener(FdWeightLossRecipesContract.IFdWeightLossRecipesDataListener dataListener) {
        super.setDataListener(dataListener);
    }

    private LoseWeightRecipeOutData mLoseWeightRecipeOutData;

    @Override
    public void request() {
        super.request();
    }

    /**
     * 展示一周的数据，首次访问时初始化
     * @return
     */
    @Override
    public List<DateItemData> getGridViewData() {
        if(mDateItemDataList == null){
            initDate();
        }
        return mDateItemDataList;
    }

    @Override
    public int getGridViewDataSize() {
        return mDateItemDataList!=null?mDateItemDataList.size():0;
    }

    @Override
    public int getNowGridViewItem() {
        if(mDateItemDataList != null){
            int size = mDateItemDataList.size();
            // Returns the index of the first cell flagged isChange; it returns 0 both when no cell
            // is flagged and when the strip has not been built yet.
            for(int i = 0;i < size;i++){
                DateItemData data = mDateItemDataList.get(i);
                if(data.isChange){
                    return i;
                }
            }
            return 0;
        }
        return 0;
    }

    @Override
    public void changeGridViewData(int position) {
        if(mDateItemDataList != null){
            int size = mDateItemDataList.size();
            // Every flag is cleared and only the matching one is set, so exactly one cell stays
            // selected; a position outside 0..size-1 leaves no cell selected and sends no request.
            for(int i = 0;i < size;i++){
                DateItemData data = mDateItemDataList.get(i);
                data.isChange = false;
                if(i == position){
                    data.isChange = true;

                    //////////调用一次数据请求
                    mCurrentDate = data.date;//保存改变后的日期
                    // Requires produceApiInData and produceBussiness to have run first, because
                    // requestSecendData reuses the fields they set.
                    requestSecendData(data.date,0);
                }
            }
        }
    }

    @Override
    public List<IItemBean> getListData() {
        if (mDataList != null) {
            // The same list instance is cleared and refilled on each call, so a reference held by
            // an adapter changes along with it.
            mDataList.clear();
        }
        if(mLoseWeightRecipeOutData != null){
            List<RecipeOutData> recipeDateDatas = mLoseWeightRecipeOutData.result;
            if(recipeDateDatas != null){
                int recipeDatasSize = recipeDateDatas.size();
                for (int i = 0; i < recipeDatasSize; i++) {
                    RecipeOutData recipeOutData = recipeDateDatas.get(i);
                    // A null recipe ends the walk and drops every later recipe; a recipe with a
                    // null foodList is skipped together with its header.
                    if(recipeOutData == null){
                        break;
                    }
                    if(recipeOutData.foodList != null){
                        // Each recipe is added as a header row followed by its foods, e.g. recipes
                        // A with 2 foods and B with 1 food give A, a1, a2, B, b1.
                        mDataList.add(recipeOutData);
                        List<FoodInfoData> recipeInfoDatas = recipeOutData.foodList;
                        for (int j = 0; j < recipeInfoDatas.size(); j++) {
                            FoodInfoData recipeInfoData = recipeInfoDatas.get(j);
                            mDataList.add(recipeInfoData);
                        }
                    }
                }
                return mDataList;
            }
        }
        // Returns null, not an empty list, when there is no response or its result is null, so
        // callers must check for null.
        return null;
    }

    @Override
    public void requestSecendData(String date,int type) {
        // Mutates the shared in-data object, so this date and type stay set for any later request
        // that reuses it.
        mLoseWeightPlanInData.type = type;
        mLoseWeightPlanInData.recipeDate = date;
        mLoseWeightPlanBusiness.getRecipeByDay(mLoseWeightPlanInData);
    }


    @Override
    public String getCurrentDate() {
        return mCurrentDate;
    }

    /**
     * 初始化日期
     */
    private void initDate(){
        // Milliseconds in one day: 24*60*60*1000 = 86,400,000.
        mOneDate = 24 * 60 * 60 * 1000;
        mNowDate = System.currentTimeMillis();
        mDateItemDataList = new ArrayList<>();
        mNowWeek = DateTimeUtil.getWeekByTime(DateTimeUtil.getNowString("yyyy-MM-dd"),"yyyy-MM-dd");

        // The strip starts on the day labelled 日, which is index 0 of getWeek; when today is 三,
        // firstDate is three days back and today lands at index 3.
        long firstDate = getFirstDate(mNowWeek);
        for (int i = 0; i < 7; i++) {
            DateItemData dateItemData = new DateItemData();
            // Days are stepped by whole 24-hour multiples from the current instant, so each entry
            // keeps the current time of day before it is formatted.
            dateItemData.date = DateTimeUtil.date2String(firstDate + (i * mOneDate));
            // Takes the characters from index 8 onward, which in a yyyy-MM-dd string is the
            // two-digit day of month.
            dateItemData.day = dateItemData.date.substring(8);
            dateItemData.week = getWeek(i);
            // Today's cell starts out selected because its label equals the weekday computed for
            // the current date.
            if(mNowWeek.equals(getWeek(i))){
                dateItemData.isChange = true;
            }
            mDateItemDataList.add(dateItemData);
        }
    }

    /**
     * 获取周
     * @param index
     * @return
     */
    private String getWeek(int index){
        // Labels follow week order starting at 日; an index outside 0..6 throws
        // ArrayIndexOutOfBoundsException.
        String weeks[] = {"日","一","二","三","四","五","六"};
        return  weeks[index];
    }

    /**
     * 获取一周的第一天时间戳
     * @return
     */
    private long getFirstDate(String nowWeak){
        long first;
        if("一".equals(nowWeak)){
            first = mNowDate - (1 * mOneDate);
        }else if("二".equals(nowWeak)){
            first = mNowDate - (2 * mOneDate);
        }else if("三".equals(nowWeak)){
            first = mNowDate - (3 * mOneDate);
        }else if("四".equals(nowWeak)){
            first = mNowDate - (4 * mOneDate);
        }else if("五".equals(nowWeak)){
            first = mNowDate - (5 * mOneDate);
        }else if("六".equals(nowWeak)){
            first = mNowDate - (6 * mOneDate);
        }else{
            // 日 and any unrecognised value take today as the first day, so today sits at index 0.
            first = mNowDate;
        }
        return first;
    }

}
