package com.taobao.selvodor.business.out;

import com.taobao.selvodor.domain.SmartDeviceInfo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 *  绑定设备
 **/
public class DeviceBindResponseData extends SmartDeviceInfo implements IMTOPDataObject{

   public String linkUrl;    //帮助中心地址
   /**
    * 0 means success, so an unset flag also reads as success.
    */
   public int bindFlag;      //绑定标识 0：绑定成功 1：绑定失败
   public int needSetBelongUser; //是否设置关联用户 0:否 1:是
   public String category;



}
