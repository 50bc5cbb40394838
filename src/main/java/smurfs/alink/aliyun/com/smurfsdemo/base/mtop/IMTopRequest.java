/*
 * Request data object carrying a JSON request-context string, which MTopBusiness.request fills
 * just before sending.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.mtop;

import mtopsdk.mtop.domain.IMTOPDataObject;

public interface IMTopRequest extends IMTOPDataObject {
    public String getRequestContext();

    public void setRequestContext(String requestContext);
}
