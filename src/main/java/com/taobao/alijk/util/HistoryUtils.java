/*
 * Flattens day-grouped health history records into one list of list items, where a date header
 * item is followed by that day's measurement items, ready for a mixed-type list adapter. Each
 * input element is cast to a concrete record type, so the lists must hold only that type. A header
 * is emitted only when the date differs from the previous kept record, so grouping depends on the
 * input already being in date order. The blood pressure variant also colours its measurement rows
 * alternately before adding them.
 */
package com.taobao.alijk.util;

import com.taobao.alijk.GlobalConfig;
import com.taobao.alijk.adapter.provider.IItemBean;
import com.taobao.selvodor.business.out.BloodPressureHistoryMeasureOutData;
import com.taobao.selvodor.business.out.BloodPressureHistoryOutData;
import com.taobao.selvodor.business.out.BloodSugarTrendOutData;
import com.taobao.selvodor.business.out.MeasureData;
import com.taobao.selvodor.fd.intelligent.care.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryUtils {

    /**
     * Example: records dated A, A, B give [A, A's measurements, second A record's measurements, B,
     * B's measurements]; the second A record becomes no header, but its measurements are still
     * appended under the first A header.
     */
    public static List<IItemBean> objectDecompositionForBSHis(List<Object> bloodSugerList) {
        List<IItemBean> dataList = new ArrayList<IItemBean>();
        String lastDate = null;
        for(int i = 0;i<bloodSugerList.size();i++) {
            BloodSugarTrendOutData data = (BloodSugarTrendOutData)bloodSugerList.get(i);
            // Records with a null measureDate are dropped entirely, including their measurements,
            // and do not change lastDate.
            if(data.measureDate!=null){
                // Only adjacent equal dates are merged; a date that reappears after a different
                // date gets a new header.
                if (i == 0 || !data.measureDate.equals(lastDate)) {
                    dataList.add(data);
                    lastDate = data.measureDate;
                }

                List<MeasureData> measureDatas = data.measureData;
                if(measureDatas!=null){
                    for (MeasureData measureData : measureDatas) {
                        dataList.add(measureData);
                    }
                }
            }
        }
        return dataList;
    }

    /**
     * Same grouping as objectDecompositionForBSHis: the record itself serves as the date header,
     * and the helpers below append its readings.
     */
    public static List<IItemBean> objectDecompositionForBPHis(List<Object> bloodPressureList) {
        List<IItemBean> datas = new ArrayList<IItemBean>();
        String lastDate = null;
        for (int i = 0; i < bloodPressureList.size(); i++) {
            BloodPressureHistoryOutData bloodPressureHistoryOutData = (BloodPressureHistoryOutData) bloodPressureList.get(i);
            if (bloodPressureHistoryOutData.measureDate != null) {
                if (i == 0 || !bloodPressureHistoryOutData.measureDate.equals(lastDate)) {
                    addTitleItemBean(datas, bloodPressureHistoryOutData);
                    lastDate = bloodPressureHistoryOutData.measureDate;
                }
                addMeasureDataItemBeanAndMoreItemBean(datas, bloodPressureHistoryOutData, i);
            }
        }
        return datas;
    }

    private static void addTitleItemBean(List<IItemBean> datas, BloodPressureHistoryOutData bloodPressureHistoryOutData) {
        datas.add(bloodPressureHistoryOutData);
    }

    /**
     * Adds each reading with an alternating background colour; the index restarts at 0 for each
     * record, so every day's first reading is grey, then white, then grey, and so on.
     */
    private static void addMeasureDataItemBeanAndMoreItemBean(List<IItemBean> datas,
                    BloodPressureHistoryOutData bloodPressureHistoryOutData, int position) {
        List<BloodPressureHistoryMeasureOutData> measureDatas = bloodPressureHistoryOutData.bloodPressureList;
        if (measureDatas != null && measureDatas.size() > 0) {
            int dataLength = measureDatas.size();
            for (int i = 0; i < dataLength; i++) {
                BloodPressureHistoryMeasureOutData measureData = measureDatas.get(i);
                // Writes the colour into the reading object itself, so the caller's input list is
                // changed as well as the returned list.
                measureData.backgroundColor = 0 == i % 2 ? GlobalConfig.getApplication().getResources().getColor(R.color.selvodor_ic_color_gray_fafafa) : GlobalConfig.getApplication().getResources().getColor(R.color.selvodor_ic_color_white_ffffff);
                datas.add(measureData);
            }
        }
    }

}
