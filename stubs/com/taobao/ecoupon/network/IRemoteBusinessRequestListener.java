package com.taobao.ecoupon.network;

import com.taobao.ecoupon.network.business.RemoteBusiness;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Stand-in for the host's request listener (outside framework code).
 */
public interface IRemoteBusinessRequestListener {
    void onSuccess(RemoteBusiness business, Object requestContext, int requestType, Object outData);

    void onError(RemoteBusiness business, Object requestContext, int requestType, MtopResponse response);
}
