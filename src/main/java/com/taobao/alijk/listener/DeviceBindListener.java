/*
 * Callback for one bind attempt: success carries the server's bind response, and failure carries a
 * numeric code and a message.
 */
package com.taobao.alijk.listener;

import com.taobao.selvodor.business.out.DeviceBindResponseData;

public interface DeviceBindListener {
    void onSuccess(DeviceBindResponseData deviceBindResponseData);

    void onFail(int bindFailCode, String msg);
}
