package com.taobao.ecoupon.network.response;

/**
 * Stand-in for the host's answer helper (outside framework code): names the class the answer's
 * data is read into.
 */
public class DdtResponseHelper {
    private final Class<?> outClass;

    public DdtResponseHelper(Class<?> outClass) {
        this.outClass = outClass;
    }

    public Class<?> getOutClass() {
        return outClass;
    }
}
