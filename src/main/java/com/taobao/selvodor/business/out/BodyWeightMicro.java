/*
 * One named parameter with a value, a unit and an int status, plus strings for description, status
 * and tip.
 */
package com.taobao.selvodor.business.out;

public class BodyWeightMicro {
    public String microDesc;
    public String microStatus;
    public String microTip;

    public String paramName;
    public String paramValue;
    public int status;
    public String unit;
}
