/*
 * Callback for a record upload: success receives the server's response data, and failure carries
 * no details.
 */
package com.taobao.alijk.listener;

import com.taobao.selvodor.business.out.SugarPlusOutData;

public interface DeviceDiabetesPlusUploadListener {
    void onSuccess(SugarPlusOutData deviceDiabetesPlusOutData);

    void onError();
}
