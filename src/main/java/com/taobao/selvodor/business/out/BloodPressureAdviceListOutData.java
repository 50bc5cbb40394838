/*
 * Paged advice response for a user: the total count, the current page and a list of advice
 * records.
 */
package com.taobao.selvodor.business.out;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class BloodPressureAdviceListOutData implements IMTOPDataObject {
    public long userId;
    public int totalNum;
    public int currPage;
    public List<BloodPressureAdviceOutData> bloodPressureAdviceList;
}
