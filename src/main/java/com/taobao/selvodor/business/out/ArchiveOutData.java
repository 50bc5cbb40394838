/*
 * Archive response holding a total count, the current page, and lists of device users, blood sugar
 * records and weight records.
 */
package com.taobao.selvodor.business.out;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ArchiveOutData implements IMTOPDataObject {
	public List<DeviceUseUsersOutData> deviceUserBelongs;
	public int totalNum;
	public int currPage;
    public List<BloodSugarTempDetailOutData> bloodSugarTempDetailList;
    public List<WeightDetailOutData> weightTempDetailList;
}
