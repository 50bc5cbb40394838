/*
 * MTOP response with a check flag and the tip text that the flag gates.
 */
package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class TemperatureOutData implements IMTOPDataObject {

    /**
     * 检查标志，决定是否按照tip显示温馨提示
     */
    public int isCheck;
    public String tip;
}
