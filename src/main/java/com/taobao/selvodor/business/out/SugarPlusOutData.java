/*
 * Wraps a device's glucose records in a private list. getResult returns that same list, not a
 * copy.
 */
package com.taobao.selvodor.business.out;

import java.util.List;

public class SugarPlusOutData {

    /**
     * 设备的记录列表
     */
    private List<SugarPlusRecord> result;

    public List<SugarPlusRecord> getResult() {
        return result;
    }

    public void setResult(List<SugarPlusRecord> result) {
        this.result = result;
    }
}
