/*
 * Paged weight history reply whose items are IcWeightHistoryPanelListNode objects; getTotalCount
 * returns totalNum and getListData returns dataList, declared with a raw List type.
 */
package com.taobao.selvodor.business.out;

import com.taobao.selvodor.mvp.contract.BaseListContract;
import com.taobao.alijk.mvp.node.IcWeightHistoryPanelListNode;

import java.util.List;

public class BodyWeightHistoryListOutData implements BaseListContract.IListApiOutData<IcWeightHistoryPanelListNode> {

    public int currPage;
    public int totalNum;

    public List<IcWeightHistoryPanelListNode> dataList;

    @Override
    public int getTotalCount() {
        return totalNum;
    }

    @Override
    public List getListData() {
        return dataList;
    }
}
