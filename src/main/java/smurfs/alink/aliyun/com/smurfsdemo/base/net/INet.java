package smurfs.alink.aliyun.com.smurfsdemo.base.net;

/**
 * Net-module defining.
 */
public interface INet {

    /**
     * Asychronously sending request.
     * @param request  The request that described every detail of this connection.
     * @param callback Connection listener.
     * @return This connection will be return.
     */
    AConnect asyncSend(ARequest request, IConnectListener callback);

    /**
     * Retry the connect after already sending.
     * @param connect Connect.
     */
    void retry(AConnect connect);

}
