/*
 * One weight record from a device that can be selected through BaseSelectBean. getId turns the
 * numeric weightId into a string; for example, 42 becomes "42".
 */
package com.taobao.selvodor.business.out;

public class WeightDetailOutData extends BaseSelectBean {

    public String deviceId;

    public String measureDateTime;
    public String deviceModel;
    public String deviceName;
    public float weightValue;
    public long weightId;

    @Override
    public String getId() {
        return String.valueOf(weightId);
    }
}
