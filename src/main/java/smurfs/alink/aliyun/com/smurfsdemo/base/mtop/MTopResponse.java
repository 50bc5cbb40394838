/*
 * Parsed Alink response body whose data comes from JSON; the finish listeners fill the transient
 * fields afterwards. isSuccess applies the same code "1000" rule. isNetworkError is false when no
 * original response is attached.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.mtop;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;

public class MTopResponse extends BaseOutDo {
    public MTopResponseData data;

    /**
     * request context
     */
    public transient Object reqContext;

    /**
     * mtop原始的返回报文
     */
    public transient MtopResponse originalMtopResponse = null;

    @Override
    public Object getData() {
        return data;
    }

    public boolean isSuccess() {
        return data != null && "1000".equals(data.code);
    }

    public boolean isNetworkError() {
        return originalMtopResponse != null && originalMtopResponse.isNetworkError();
    }
}
