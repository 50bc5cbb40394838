/*
 * Lets H5 pages push pregnancy-related updates into native code. The only handled action,
 * updatePregnantInfo, turns the JSON params into a PeriodMessageEvent and posts it on the default
 * EventBus. Type "2" carries a tip and type "0" a nested temperature record. Any other action
 * returns false and leaves the callback unanswered.
 */
package com.taobao.alijk.plugin;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.selvodor.event.PeriodMessageEvent;
import com.taobao.diandian.util.TaoLog;

import de.greenrobot.event.EventBus;

/**
 * 数据格式：type = 0 时为温度数据 temprature：{ currDate：当前时间 measureValue: 测量值 status：检测状态 isLatest pkId ：数据业务id }；
 * type = 2 时为周期数据 tip
 */
public class SelvodorPregnantInfoBridge extends WVApiPlugin {

	public static final String PREGNANT_PLUGIN_NAME = "SelvodorPregnantInfoBridge";

	@Override
	public boolean execute(String action, String params, WVCallBackContext wvCallBackContext) {
		boolean bRet = false;
		TaoLog.Logd(PREGNANT_PLUGIN_NAME, PREGNANT_PLUGIN_NAME + " " + action + ":" + params);

		if ("updatePregnantInfo".equals(action)){
			updatePregnantInfo(params);
			bRet = true;
			// Reached only if updatePregnantInfo returns normally, since a JSON parse error
			// propagates out of execute.
			wvCallBackContext.success();
		}


		return bRet;
	}

	/**
	 * Empty params post nothing. An unknown type is logged but still posted, with only type set.
	 */
	public void updatePregnantInfo(String params){
		if (TextUtils.isEmpty(params)){
			return;
		}
		JSONObject jsonObject = JSON.parseObject(params);
		PeriodMessageEvent periodMessageEvent = new PeriodMessageEvent();
		// getString turns a numeric JSON type into text, so 2 and "2" both match below.
		periodMessageEvent.type = jsonObject.getString("type");
		if("2".equalsIgnoreCase(periodMessageEvent.type)){
			periodMessageEvent.tip = jsonObject.getString("tip");
		}else if("0".equalsIgnoreCase(periodMessageEvent.type)){
			// A type "0" message without a temprature object makes temperature null, and the reads
			// below then throw.
			JSONObject temperature = jsonObject.getJSONObject("temprature");
			periodMessageEvent.currDate = temperature.getString("currDate");
			periodMessageEvent.measureValue = temperature.getString("measureValue");
			periodMessageEvent.status = temperature.getString("status");
			periodMessageEvent.isLatest = temperature.getString("isLatest");
			periodMessageEvent.pkId = temperature.getString("pkId");
		}else {
			TaoLog.Loge(PREGNANT_PLUGIN_NAME,"Invalid argument");
		}
		EventBus.getDefault().post(periodMessageEvent);
	}
}
