/*
 * Response wrapper that holds an ArchiveOutData in the field data.
 */
package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ArchiveWeightListOutData implements IMTOPDataObject {
	public ArchiveOutData data;
}
