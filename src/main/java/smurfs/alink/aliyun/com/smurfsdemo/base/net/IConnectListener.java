package smurfs.alink.aliyun.com.smurfsdemo.base.net;

/**
 * The listener interface for connection events.
 */
public interface IConnectListener {

    /**
     * This event fired when asyn-sending connection successfully.
     * @param request  The request that is be sent.
     * @param response The response of this connection.
     */
    void onSuccess(ARequest request, AResponse response);

    /**
     * This event fired when asyn-sending connection failed. No matter what reason is.
     * @param request The request that is be sent.
     * @param msg Error message.
     */
    void onFailed(ARequest request, String msg);

    /**
     * This event fired when network can't be used.
     * @param request The request that is be sent.
     */
    void onBadNetwork(ARequest request);

    /**
     * Return the connection-listener need to execute in UI-safety condition.
     * @return If return value is true, network-lib will mark execute according 'onSuccess' callback able to show UI-content safely.
     */
    boolean needUISafety();
}
