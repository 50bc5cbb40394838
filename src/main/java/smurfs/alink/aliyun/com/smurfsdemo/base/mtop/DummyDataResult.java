/*
 * Holds one result string; MTopResponseData carries one in its result field.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.mtop;

public class DummyDataResult {
    public String result;
}
