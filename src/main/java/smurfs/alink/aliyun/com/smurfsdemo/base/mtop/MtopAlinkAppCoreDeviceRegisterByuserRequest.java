package smurfs.alink.aliyun.com.smurfsdemo.base.mtop;

/**
 * Registers a device for the current user by model and mac or sn; needs a session and ECODE.
 */
public class MtopAlinkAppCoreDeviceRegisterByuserRequest implements IMTopRequest {

    private String API_NAME = "mtop.alink.app.core.device.registerbyuser";

    private String VERSION = "1.0";

    private boolean NEED_ECODE = true;

    private boolean NEED_SESSION = true;

    /**
     * ALINK specific field
     */
    private String requestContext = null;

    /**
     * API specific fields
     */
    private String model = null;

    private String mac = null;

    private String sn = null;

    private String tag = null;

    @Override
    public String getRequestContext() {
        return requestContext;
    }

    @Override
    public void setRequestContext(String requestContext) {
        this.requestContext = requestContext;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
