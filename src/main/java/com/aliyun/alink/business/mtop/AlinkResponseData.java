/*
 * Body of an Alink reply. MtopFinishWrapper accepts only code "1000" as success and writes code
 * and messages itself for transport failures.
 */
package com.aliyun.alink.business.mtop;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class AlinkResponseData implements IMTOPDataObject {
    public String code = null;
    public String description = null;

    public String message = null;
    public Object data;

    @Override
    public String toString() {
        return "MTopResponseData{" +
                "code='" + code + '\'' +
                ", description='" + description + '\'' +
                ", msg='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
