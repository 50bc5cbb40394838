/*
 * Parameter object for the imported ApiRequestData interface. It fixes an API name, version "1.0"
 * and the login and session flags. setRequestParams stores the token, and setters fill the user
 * and device ids; all three start null.
 */
package app.auth;

import com.aliyun.alink.business.mtop.ApiRequestData;

public class AuthTokenRequest implements ApiRequestData {
    private String apiName ="mtop.alink.uc.binding.authtoken.get";
    private String apiVersion= "1.0";
    private boolean needLogin = true;
    private boolean needSession =true;
    private String sessionId =null;

    private String token = null;
    private String userId =null;
    private String deviceId =null;

    @Override
    public void setRequestParams(String token) {
        this.token =token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
