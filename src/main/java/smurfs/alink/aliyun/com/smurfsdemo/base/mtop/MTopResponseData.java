/*
 * Payload of an Alink response. code, description and msg carry the outcome, with "1000" meaning
 * success; the listener also fills local codes such as 101. toString leaves out deviceList and
 * result.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.mtop;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MTopResponseData implements IMTOPDataObject {
    public String code = null;

    public String description = null;

    public String msg = null;

    public String deviceList;

    public DummyDataResult result;

    public Object data;

    @Override
    public String toString() {
        return "MTopResponseData{" +
                "code='" + code + '\'' +
                ", description='" + description + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
