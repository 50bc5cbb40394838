package com.taobao.ecoupon.network.business;

import android.content.Context;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.ProtocolEnum;
import mtopsdk.mtop.intf.MtopBuilder;

/**
 * Stand-in for the host's remote call (outside framework code): a gateway call built from a
 * request object.
 */
public class RemoteBusiness extends MtopBuilder {

    private RemoteBusiness(IMTOPDataObject request) {
        super(request);
    }

    public static RemoteBusiness build(Context context, IMTOPDataObject request, String ttid) {
        return new RemoteBusiness(request);
    }

    public RemoteBusiness protocol(ProtocolEnum protocol) {
        return this;
    }
}
