/*
 * Request object with a fixed API name, version "1.0", login and session flags, and a token stored
 * by setRequestParams; it has no user or device id.
 */
package app.devices;

import com.aliyun.alink.business.mtop.ApiRequestData;

public class DevicesByUserRequest implements ApiRequestData {
    private String apiName ="mtop.alink.app.core.devices.getbyuser";
    private String apiVersion= "1.0";
    private boolean needLogin = true;
    private boolean needSession =true;
    private String sessionId =null;

    private String token = null;

    @Override
    public void setRequestParams(String token) {
        this.token=token;
    }
}
