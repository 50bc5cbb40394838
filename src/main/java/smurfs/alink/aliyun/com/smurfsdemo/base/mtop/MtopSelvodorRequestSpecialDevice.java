/*
 * Request data object for the getalijkdeviceconfig API, version 1.0. Its only field of its own is
 * the request context that MTopBusiness.request fills. Unlike the Alink request objects,
 * NEED_SESSION defaults to false, while NEED_ECODE stays true.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.mtop;

public class MtopSelvodorRequestSpecialDevice implements IMTopRequest {

    private String API_NAME = "mtop.selvodor.fmhealth.smart.device.getalijkdeviceconfig";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = true;

    private boolean NEED_SESSION = false;

    /**
     * Filled by MTopBusiness.request just before the call is built.
     */
    private String requestContext = null;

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
}
