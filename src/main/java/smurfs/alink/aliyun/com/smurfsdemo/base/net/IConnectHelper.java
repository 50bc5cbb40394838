package smurfs.alink.aliyun.com.smurfsdemo.base.net;

/**
 * Connection helper defining. 一方面是解包数据，另一方面就是包装数据.
 */
public interface IConnectHelper {

    /**
     * 解析返回值.
     * @param data 返回值参数.
     */
    AResponse parse(Object data);

    /**
     * 得到请求上下文描述.
     * @param request 请求对象.
     */
    String getConnectContext(ARequest request);
}
