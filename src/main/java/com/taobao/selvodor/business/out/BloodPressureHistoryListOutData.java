/*
 * Paged history response that fits the shared list contract: getTotalCount returns totalNum and
 * getListData returns dataList, with one entry for each day.
 */
package com.taobao.selvodor.business.out;

import com.taobao.selvodor.mvp.contract.BaseListContract;

import java.util.List;

public class BloodPressureHistoryListOutData implements BaseListContract.IListApiOutData {
    public int totalNum;
    public int currPage;
    public List<BloodPressureHistoryOutData> dataList;


    @Override
    public int getTotalCount() {
        return totalNum;
    }

    @Override
    public List getListData() {
        return dataList;
    }
}
