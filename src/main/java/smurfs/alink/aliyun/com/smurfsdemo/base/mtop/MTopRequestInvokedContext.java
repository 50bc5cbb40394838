/*
 * Carries the request and the caller's context from MTopBusiness.request to the finish listeners.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.mtop;

public class MTopRequestInvokedContext {
    public IMTopRequest request;
    public Object invokedContext;
}
