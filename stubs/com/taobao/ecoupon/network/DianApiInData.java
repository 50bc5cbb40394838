package com.taobao.ecoupon.network;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Stand-in for the host's request data base (outside framework code): API name, version, the
 * session and ECODE flags and named string parameters. Fields of subclasses are sent too.
 */
public class DianApiInData implements IMTOPDataObject {
    private String API_NAME;
    private String VERSION = "1.0";
    private boolean NEED_ECODE;
    private boolean NEED_SESSION;
    private Map<String, String> dataParams = new HashMap<>();

    public void setAPI_NAME(String API_NAME) {
        this.API_NAME = API_NAME;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }

    public void setNEED_ECODE(boolean NEED_ECODE) {
        this.NEED_ECODE = NEED_ECODE;
    }

    public void setNEED_SESSION(boolean NEED_SESSION) {
        this.NEED_SESSION = NEED_SESSION;
    }

    public void addDataParam(String key, String value) {
        dataParams.put(key, value);
    }
}
