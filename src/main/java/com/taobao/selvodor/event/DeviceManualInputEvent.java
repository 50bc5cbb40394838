/*
 * Manual-input event naming the member and, by eventType code, whether weight or blood pressure
 * was entered.
 */
package com.taobao.selvodor.event;

public class DeviceManualInputEvent {
	
	public static final int BODY_WEIGHT_INPUT_SUCCESS = 0;//手动录入 体重
	
	public static final int BLOOD_PRESSURE_INPUT_SUCCESS = 1;//手动录入 血压
	
	public int eventType;

    public String memberUserId;
    
    public DeviceManualInputEvent(String userId , int eventType) {
    	this.memberUserId = userId;
    	
    	this.eventType = eventType;
    }

}
