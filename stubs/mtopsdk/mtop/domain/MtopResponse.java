/*
 * Holds one response's api, version, ret code, message and body bytes; each is* check compares the
 * ret code with exactly one fixed string.
 */
package mtopsdk.mtop.domain;

/**
 * Stand-in for mtopsdk (outside framework code): one gateway answer, its ret code and message
 * and the whole JSON body.
 */
public class MtopResponse {
    public static final String SUCCESS = "SUCCESS";
    public static final String NETWORK_ERROR = "ANDROID_SYS_NETWORK_ERROR";
    public static final String SESSION_EXPIRED = "FAIL_SYS_SESSION_EXPIRED";
    public static final String ILLEGAL_SIGN = "FAIL_SYS_ILLEGAL_SIGN";
    public static final String RESULT_41X = "FAIL_SYS_41X";

    private final String api;
    private final String v;
    private final String retCode;
    private final String retMsg;
    private byte[] bytedata;

    public MtopResponse(String api, String v, String retCode, String retMsg) {
        this.api = api;
        this.v = v;
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    public String getApi() {
        return api;
    }

    public String getV() {
        return v;
    }

    public String getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public byte[] getBytedata() {
        return bytedata;
    }

    public void setBytedata(byte[] bytedata) {
        this.bytedata = bytedata;
    }

    public boolean isApiSuccess() {
        return SUCCESS.equals(retCode);
    }

    public boolean isNetworkError() {
        return NETWORK_ERROR.equals(retCode);
    }

    public boolean isSessionInvalid() {
        return SESSION_EXPIRED.equals(retCode);
    }

    public boolean isIllegelSign() {
        return ILLEGAL_SIGN.equals(retCode);
    }

    public boolean is41XResult() {
        return RESULT_41X.equals(retCode);
    }
}
