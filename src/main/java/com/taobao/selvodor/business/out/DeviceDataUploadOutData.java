/*
 * MTOP response carrying a single boolean outcome of a curve upload.
 */
package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class DeviceDataUploadOutData implements IMTOPDataObject {

    /**
     * true - 曲线上传成功 false 曲线上传失败
     */
    public boolean result;
}
