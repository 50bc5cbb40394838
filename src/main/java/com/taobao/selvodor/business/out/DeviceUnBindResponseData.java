/*
 * MTOP response for unbinding a device. The outcome is a private boolean that is read through
 * isResult and written through setResult.
 */
package com.taobao.selvodor.business.out;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class DeviceUnBindResponseData implements IMTOPDataObject {
    /**
     * true-解绑成功 false解绑失败
     */
    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

}
