/*
 * Request data object for the device data post API, version 1.0. Besides the request context that
 * MTopBusiness.request fills, it carries a deviceData string and a uuid. As with the bind and
 * unbind requests, its name, version and both flags (true by default) are mutable fields behind
 * getters and setters.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.mtop;

public class MtopAlinkAppDeviceDataPostRequest implements IMTopRequest {
    /**
     * Mutable per instance rather than a constant, so setAPI_NAME retargets only this object.
     */
    private String API_NAME = "mtop.alink.app.device.data.post";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = true;

    private boolean NEED_SESSION = true;

    /**
     * ALINK specific field
     */
    private String requestContext = null;

    /**
     * API specific field
     */
    private String deviceData = null;

    /**
     * Sent alongside deviceData; both stay null unless set.
     */
    private String uuid = null;

    public String getAPI_NAME() {
        return API_NAME;
    }

    public void setAPI_NAME(String API_NAME) {
        this.API_NAME = API_NAME;
    }

    public String getVERSION() {
        return VERSION;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }

    public boolean isNEED_ECODE() {
        return NEED_ECODE;
    }

    public void setNEED_ECODE(boolean NEED_ECODE) {
        this.NEED_ECODE = NEED_ECODE;
    }

    public boolean isNEED_SESSION() {
        return NEED_SESSION;
    }

    public void setNEED_SESSION(boolean NEED_SESSION) {
        this.NEED_SESSION = NEED_SESSION;
    }

    @Override
    public String getRequestContext() {
        return requestContext;
    }

    @Override
    public void setRequestContext(String requestContext) {
        this.requestContext = requestContext;
    }

    public String getDeviceData() {
        return deviceData;
    }

    public void setDeviceData(String deviceData) {
        this.deviceData = deviceData;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
