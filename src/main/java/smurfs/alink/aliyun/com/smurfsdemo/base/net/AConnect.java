package smurfs.alink.aliyun.com.smurfsdemo.base.net;

/**
 * This is an abstract class represents one connection that from client to the server.
 */
public abstract class AConnect {

    /**
     * request object.
     */
    protected final ARequest request;

    /**
     * response object.
     */
    protected AResponse response = null;

    /**
     * listener for connection.
     */
    protected final IConnectListener listener;

    /**
     * Send Status of this connection.
     */
    protected AConnect.Status status = null;

    /**
     * waitingToSend is set at construction and completed once a final outcome is delivered;
     * nothing here sets waitingToComplete.
     */
    public enum Status {
        waitingToSend,
        waitingToComplete,
        completed
    }

    /**
     * constructor
     * @param request Request object, after response returned, given response will be set to response property.
     * @param listener response listener of this connection.
     */
    public AConnect(ARequest request, IConnectListener listener) {
        this.request = request;
        this.listener = listener;
        status = Status.waitingToSend;
        // Created up front so listeners get a non-null response object; subclasses fill its data
        // field.
        response = new AResponse();
    }

    /**
     * request getter.
     * @return request object.
     */
    public ARequest getRequest() {
        return request;
    }

    /**
     * response getter.
     * @return response object.
     */
    public AResponse getResponse() {
        return response;
    }

    /**
     * listener getter.
     * @return listener object.
     */
    public IConnectListener getListener() {
        return listener;
    }

    /**
     * get current send status.
     * @return current status.
     */
    public Status getStatus() {
        return status;
    }
}
