/*
 * Same request shape as the auth-token request, with a different fixed API name. It uses version
 * "1.0" and requires login and session. The token, user id and device id stay null until set
 * through setRequestParams and the two setters.
 */
package app.auth;

import com.aliyun.alink.business.mtop.ApiRequestData;

public class AuthorizedCheckRequest implements ApiRequestData {
    private String apiName ="mtop.alink.uc.binding.authorized.is";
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
