/*
 * Response object holding an API name and a DummyDataResult, which getData returns through a
 * covariant override.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.mtop;

import mtopsdk.mtop.domain.BaseOutDo;

public class DummyDataOut extends BaseOutDo {
    public String api;
    public DummyDataResult data;

    @Override
    public DummyDataResult getData() {
        return data;
    }
}
