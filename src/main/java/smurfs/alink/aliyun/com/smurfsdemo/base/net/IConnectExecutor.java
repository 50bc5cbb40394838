package smurfs.alink.aliyun.com.smurfsdemo.base.net;

/**
 * Send hub define. This interface defining the essential functional set of sender.
 */
public interface IConnectExecutor {

    /**
     * Asyncchronously send the request to remote server.
     * @param connect AConnection object which wrap the request and response.
     **/
    void asyncSend(AConnect connect);
}
