/*
 * Paged blood sugar trend reply exposed through the list contract: getTotalCount returns totalNum
 * and getListData returns bloodSugerList, one trend item for each date. Its page field is named
 * curPage, not currPage.
 */
package com.taobao.selvodor.business.out;

import com.taobao.selvodor.mvp.contract.BaseListContract;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class BloodSugarTrendListOutData implements IMTOPDataObject, BaseListContract.IListApiOutData {
    public String userId;
    public int totalNum;
    public int curPage;
    public List<BloodSugarTrendOutData> bloodSugerList;

    @Override
    public int getTotalCount() {
        return totalNum;
    }

    @Override
    public List getListData() {
        return bloodSugerList;
    }
}
