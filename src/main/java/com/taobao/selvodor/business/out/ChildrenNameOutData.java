/*
 * Reply to a device naming request, holding only a boolean result.
 */
package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ChildrenNameOutData implements IMTOPDataObject{
	/**
	 * 是否设置成功
	 */
    public boolean result;
}
