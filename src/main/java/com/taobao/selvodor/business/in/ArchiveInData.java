/*
 * Carries request fields for archive queries: record and user ids, paging (page 1, ten rows by
 * default), blood sugar type, height and birthday.
 */
package com.taobao.selvodor.business.in;

import com.taobao.ecoupon.network.DianApiInData;

public class ArchiveInData extends DianApiInData{
	// 血糖档案记录id
	public long bloodSugarId;
	// 应用 user id
	public long userId;
	// 当前页
	public int currPage=1;
	// 每页条数
	public int pageSize=10;
	
	public long memberUserId;
	public String bloodSugarType;
	
	public int height;
	//体重档案记录id
	public long weightId;
	public String birthday;
}
