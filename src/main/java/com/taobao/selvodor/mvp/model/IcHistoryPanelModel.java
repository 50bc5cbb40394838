/*
 * Pages through weight, blood sugar or blood pressure history for one family member within a date
 * range, and deletes selected rows. pageType from the bundle picks which business call makeRequest
 * makes. Weight pages rely on the base list paging, while sugar and pressure pages collect raw
 * responses in mListData and flatten them into rows through HistoryUtils in reorgnizeData.
 * Selection lives on BaseSelectBean rows, delItems sends their ids in one request, and the
 * secondary request callbacks relay the outcome to the data listener.
 */
package com.taobao.selvodor.mvp.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.selvodor.business.BaseHistoryBusiness;
import com.taobao.selvodor.business.in.BaseHistoryInData;
import com.taobao.selvodor.business.out.BaseSelectBean;
import com.taobao.selvodor.business.out.BloodPressureHistoryOutData;
import com.taobao.selvodor.business.out.BloodSugarTrendOutData;
import com.taobao.selvodor.business.out.BodyWeightHistoryListOutData;
import com.taobao.selvodor.business.out.FamilyInfoOutData;
import com.taobao.selvodor.mvp.contract.BaseListContract;
import com.taobao.selvodor.mvp.contract.IcHistoryPanelContract;
import com.taobao.alijk.mvp.node.IcWeightHistoryPanelListNode;
import com.taobao.alijk.util.HistoryUtils;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MtopResponse;

public class IcHistoryPanelModel extends BaseListModel<IItemBean, BaseHistoryBusiness, IcHistoryPanelContract.IFdWeightHistoryDataDataListener, IcHistoryPanelContract.IFdWeightHistoryDataSessionListener, BaseHistoryInData> implements IcHistoryPanelContract.IFdWeightHistoryDataModel {
    private BaseHistoryBusiness mBusiness;
    private List<IItemBean> mListData;
    private String mStartTime;
    private String mEndTime;
    private FamilyInfoOutData mMember;
    private int pageType = 0;
    private String memberUserId;

    public IcHistoryPanelModel(IcHistoryPanelContract.IFdWeightHistoryDataDataListener dataListener, IcHistoryPanelContract.IFdWeightHistoryDataSessionListener sessionListener, Bundle bundle) {
        super(dataListener, sessionListener, bundle);
        initMember();
    }

    /**
     * Runs from the constructor. pageType defaults to 0 when the key is missing, and with that
     * value makeRequest issues no call.
     */
    private void initMember(){
        mListData = new ArrayList<>();
        mStartTime = "";
        mEndTime = "";
        if(getArguments() != null){
            pageType = getArguments().getInt("history_key", 0);
            memberUserId = getArguments().getString("bundle_memberUserId");
            mMember = (FamilyInfoOutData) getArguments().getSerializable("bundle_member");
            // When no serialized member is passed but tb_user_id is, a member is rebuilt from the
            // separate keys so that canEdit still has a member to check.
            if(mMember == null && getArguments().containsKey("tb_user_id")){
                mMember = new FamilyInfoOutData();
                mMember.relationCode = getArguments().getString("relation_code");
                mMember.memberUserId = memberUserId;
                mMember.tbUserId = getArguments().getInt("tb_user_id");
            }
        }
    }

    protected boolean openMock() {
        return false;
    }

    protected Object mockData() {
        BodyWeightHistoryListOutData outData = new BodyWeightHistoryListOutData();
        outData.totalNum = 5;
        List<IcWeightHistoryPanelListNode> listDatas = new ArrayList<>();
        for (int i = 0; i < outData.totalNum; i++) {
            IcWeightHistoryPanelListNode node = new IcWeightHistoryPanelListNode();
            node.bmiValue = "22.5";
            node.bmiStatus = "0";
            node.measureValue = "78";
            node.measureDate = "2016-12-14";
            node.measureTime = "17:31";
            listDatas.add(node);
        }
        outData.dataList = listDatas;
        return outData;
    }

    protected int getPageSize() {
        return 20;
    }

    @Override
    protected BaseHistoryInData produceApiInData() {
        // A fresh in-data object takes the current start and end times, so setStartTime and
        // setEndTime only affect in-data produced after they are called.
        BaseHistoryInData mHistoryInData = new BaseHistoryInData();
        mHistoryInData.startDate = mStartTime;
        mHistoryInData.endDate = mEndTime;
        if(getArguments() != null){
            mHistoryInData.memberUserId = getArguments().getString("bundle_memberUserId");
        }
        return mHistoryInData;
    }

    @Override
    protected int makeRequest(BaseHistoryBusiness business, BaseHistoryInData inData) {
        int requestType = 0;
        // In mock mode no request is sent, and success is reported straight to the base onSuccess
        // with request type 1 and null data.
        if (isMock()) {
            super.onSuccess(null, null, 1, null);
        } else {
            if (business != null) {
                // pageType 1, 2 and 3 map to request types 1, 3 and 2; any other value, or a null
                // business, returns 0 without making a call.
                switch (pageType) {
                    case 1:
                        business.getWeightHistory(inData);
                        requestType = 1;
                        break;
                    case 2:
                        business.getBloodSugerHistory(inData);
                        requestType = 3;
                        break;
                    case 3:
                        business.queryBloodPressureHistory(inData);
                        requestType = 2;
                        break;
                }
            }
        }
        return requestType;
    }

    @Override
    protected BaseHistoryBusiness produceBussiness() {
        mBusiness = new BaseHistoryBusiness();
        return mBusiness;
    }

    protected int getInitPageNum() {
        return 1;
    }

    @Override
    public void setStartTime(String startDate) {
        mStartTime = startDate;
    }

    @Override
    public void setEndTime(String endDate) {
        mEndTime = endDate;
    }

    @Override
    public String getStartTime() {
        return mStartTime;
    }

    @Override
    public String getEndTime() {
        return mEndTime;
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object o, int requestType, Object outData) {
        // Weight pages and delete results (TYPE_DEL_MEASURE_DATA) use the base paging. Sugar and
        // pressure pages accumulate their list here.
        if (pageType == 1 || requestType == BaseHistoryBusiness.TYPE_DEL_MEASURE_DATA) {
            super.onSuccess(remoteBusiness, o, requestType, outData);
        } else {
            BaseListContract.IListApiOutData listApiOutData = (BaseListContract.IListApiOutData) outData;
            boolean hasNext = false;
            if (listApiOutData != null) {
                // The first page replaces the collected data, and later pages append to it.
                if (getApiInData().curPage == 1) {
                    mListData.clear();
                }
                if (listApiOutData.getListData() != null) {
                    mListData.addAll(listApiOutData.getListData());
                }
                // getDataTotal counts nested measurements, not list items, and compares that count
                // with the server total; e.g. 20 counted against a total of 45 gives hasNext true,
                // while 45 of 45 gives false.
                hasNext = getDataTotal() < listApiOutData.getTotalCount();
                // The page number advances only when a response body arrived, so after a null
                // response the next requestMoreData asks for the same page again.
                getApiInData().setPageNum(getApiInData().getPageNum() + 1);
            }
            // Runs even when outData is null, so the rows are rebuilt from whatever was collected
            // before.
            reorgnizeData();
            if (getCount() == 0) {
                getDataListener().notifyDataEmpty();
            } else {
                getDataListener().notifyListDataChange(hasNext);
            }
        }
    }

    /**
     * Sums the sizes of the nested measurement lists inside each collected response for the
     * current page type.
     */
    private int getDataTotal() {
        int total = 0;
        for (IItemBean item : mListData) {
            if (pageType == 3) {
                // Every collected item must be of the type that matches pageType, or the cast
                // throws ClassCastException.
                BloodPressureHistoryOutData bp = (BloodPressureHistoryOutData) item;
                if (bp.bloodPressureList != null) {
                    total += bp.bloodPressureList.size();
                }
            } else if (pageType == 2) {
                BloodSugarTrendOutData bs = (BloodSugarTrendOutData) item;
                if (bs.measureData != null) {
                    total += bs.measureData.size();
                }
            }
        }
        // A total of zero becomes Integer.MAX_VALUE, which makes hasNext false, so an empty result
        // stops paging instead of asking for more.
        if (total <= 0) {
            total = Integer.MAX_VALUE;
        }
        return total;
    }


    protected void onSuccessForSecondaryRequest(RemoteBusiness remoteBusiness, Object o, int requestType, Object outData) {
        // TYPE_DEL_MEASURE_DATA is the delete request type.
        if (requestType == BaseHistoryBusiness.TYPE_DEL_MEASURE_DATA) {
            getDataListener().delSuccess();
        }
    }

    protected void onFailForSecondaryRequest(RemoteBusiness remoteBusiness, Object o, int requestType, MtopResponse mtopResponse) {
        if (requestType == BaseHistoryBusiness.TYPE_DEL_MEASURE_DATA) {
            getDataListener().delFail(mtopResponse.getRetMsg());
        }
    }

    @Override
    public void requestMoreData() {
        // Non-weight pages reissue the main request with the existing in-data, whose page number
        // onSuccess has already advanced, and record the returned request type.
        if (pageType != 1) {
            if (getApiInData() != null) {
                setMainRequestType(makeRequest(mBusiness, getApiInData()));
            }
        } else {
            super.requestMoreData();
        }
    }

    public void reorgnizeData() {
        // Copies the data into a List<Object> for the HistoryUtils helpers, whose result becomes
        // the row list; for any other page type the row list is left as the base model set it.
        List<Object> temp = new ArrayList<Object>();
        for (int i = 0; i < mListData.size(); i++) {
            temp.add(mListData.get(i));
        }
        if (pageType == 3) {
            setListData(HistoryUtils.objectDecompositionForBPHis(temp));
        } else if (pageType == 2) {
            setListData(HistoryUtils.objectDecompositionForBSHis(temp));
        }
    }

    @Override
    public String getMemberUserId() {
        return memberUserId;
    }

    @Override
    public boolean canEdit() {
        // Editing is allowed only for a known member who is either not a tb user or for whom
        // isSelf is true.
        return mMember != null && (!mMember.isTbUser() || mMember.isSelf());
    }

    @Override
    public void selectItem(int position, boolean selected) {
        IItemBean bean = getItem(position);
        // Only BaseSelectBean rows carry a selected flag, so taps on any other row type are
        // ignored.
        if(BaseSelectBean.class.isInstance(bean)){
            BaseSelectBean t = (BaseSelectBean) bean;
            t.selected = selected;
        }
    }

    @Override
    public int getSelectedCount() {
        int count = 0;
        for(IItemBean itemBean : getListData()){
            if(BaseSelectBean.class.isInstance(itemBean)){
                BaseSelectBean bean = (BaseSelectBean) itemBean;
                // Rows without an id are not counted, which matches what delItems would send.
                if(bean.selected && !TextUtils.isEmpty(bean.getId())){
                    count ++;
                }
            }
        }
        return count;
    }

    @Override
    public void delItems() {
        StringBuffer sb = new StringBuffer();
        for(IItemBean itemBean : getListData()){
            if(BaseSelectBean.class.isInstance(itemBean)){
                BaseSelectBean bean = (BaseSelectBean) itemBean;
                if(bean.selected && !TextUtils.isEmpty(bean.getId())){
                    // Ids are joined with a trailing comma, e.g. ids 7 and 9 give 7,9,.
                    sb.append(bean.getId()).append(",");
                }
            }
        }

        // Nothing is sent and the listener is not called when no selected row has an id.
        if(sb.length() > 0){
            int category = -1;
            // pageType 1, 2 and 3 map to categories 3, 1 and 2; any other page type sends -1.
            switch (pageType) {
                case 1:
                    category = 3;
                    break;
                case 2:
                    category = 1;
                    break;
                case 3:
                    category = 2;
                    break;
            }
            mBusiness.delMeasureData(memberUserId, category, sb.toString());
            // delRequest is raised after the call is issued, and delSuccess or delFail is raised
            // later from the secondary request callbacks.
            getDataListener().delRequest();
        }

    }
}
