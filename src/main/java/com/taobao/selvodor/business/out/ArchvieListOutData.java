package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * 设备档案关联
 * Archvie list out data.
 */
public class ArchvieListOutData implements IMTOPDataObject {

    /**
     * Same archive payload as ArchiveWeightListOutData, but under the field name model.
     */
    public ArchiveOutData model;
}
