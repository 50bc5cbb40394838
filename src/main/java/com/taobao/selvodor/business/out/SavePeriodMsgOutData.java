/*
 * MTOP response whose single boolean tells whether the period settings were saved.
 */
package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class SavePeriodMsgOutData implements IMTOPDataObject {
    /**
     * 是否保存成功
     */
    public  boolean flag;
}
