package smurfs.alink.aliyun.com.smurfsdemo.base.net;

import java.io.Serializable;

/**
 * This class represents a request that will be sent to the
 * Server.
 */
public class ARequest implements Serializable {

    /**
     * request data.
     */
    public String data;

    /**
     * request context descriptor.
     */
    public Object context;

    /**
     * this flag value indicates the request needs to be forced to send.
     */
    public transient boolean force = false;

    /**
     * constructor.
     */
    public ARequest() {

    }

}
