/*
 * Reply to the code binding request, adding result flags and a message to the inherited basic
 * device fields.
 */
package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class IcCodeBindDeviceOutData extends DeviceBasicInfo implements IMTOPDataObject {
    public int needSetBlongUser;
    public int bindFlag;
    public int result;
    public String msgInfo;

}
