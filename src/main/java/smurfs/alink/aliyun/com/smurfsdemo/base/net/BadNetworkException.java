package smurfs.alink.aliyun.com.smurfsdemo.base.net;

/**
 * Simple Network exception definition.
 */
public class BadNetworkException extends Exception {
}
