/*
 * Response of the health tab request, turned into the flat row list the adapter renders.
 * getListData rebuilds dataList from cardList and deviceList, interleaving divider rows, a device
 * section title and an add-device row. getTotalCount counts that built list, so it reads 0 until
 * getListData has run.
 */
package com.taobao.alijk.business.out;

import android.graphics.Color;

import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.adapter.provider.DividerProvider;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.selvodor.fd.intelligent.care.R;
import com.taobao.selvodor.mvp.contract.BaseListContract;
import com.taobao.alijk.template.provider.CardTitleTemplateProvider;

import java.util.ArrayList;
import java.util.List;

public class HealthManagerOutData implements BaseListContract.IListApiOutData {

    private static final String TAG = "HealthManagerOutData";

    public List<HealthTabCardData> cardList;
    public List<HealthTabDeviceData> deviceList;
    public List<IItemBean> dataList = new ArrayList<>();

    @Override
    public int getTotalCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public List getListData() {
        // Cleared first so that repeated calls rebuild the list rather than append to it.
        dataList.clear();

        if (cardList != null && cardList.size() > 0) {
            for (int i = 0; i < cardList.size(); i++) {
                HealthTabCardData item = cardList.get(i);
                // The first card gets a (10, white) divider above it and later cards a (5, white)
                // one; after the cards come a (10, white) and a (9, light gray) divider.
                if (i == 0) {
                    dataList.add(new DividerProvider.DividerData(10, Color.WHITE));
                }
                else {
                    dataList.add(new DividerProvider.DividerData(5, Color.WHITE));
                }
                dataList.add(item);
            }
            dataList.add(new DividerProvider.DividerData(10, Color.WHITE));
            dataList.add(new DividerProvider.DividerData(9, 0xFFF2F2F2));
        }
        // With devices the section is a title row, the devices and a small add-device row; without
        // them it is one big add-device row. Example: two cards and no devices give eight rows,
        // ending in the big add row and a gray divider.
        if (deviceList != null && deviceList.size() > 0) {
            CardTitleTemplateProvider.CardTitleData titleData = new CardTitleTemplateProvider.CardTitleData(
                    GlobalConfig.getApplication().getString(R.string.selvodor_health_tab_device), Color.WHITE);
            ((List) dataList).add(titleData);
            dataList.addAll(deviceList);
            dataList.add(new HealthTabAddDeviceData(HealthTabAddDeviceData.VIEW_TYPE_SMALL));
        }else{
            dataList.add(new HealthTabAddDeviceData(HealthTabAddDeviceData.VIEW_TYPE_BIG));
        }
        dataList.add(new DividerProvider.DividerData(9, 0xFFF2F2F2));
        return dataList;
    }
}
