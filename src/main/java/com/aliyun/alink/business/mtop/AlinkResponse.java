/*
 * MTOP output object whose data holds the parsed reply, and MtopFinishWrapper fills the transient
 * context and mtopResponse fields after parsing.
 */
package com.aliyun.alink.business.mtop;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;

public class AlinkResponse extends BaseOutDo {

    public AlinkResponseData data;

    public transient Object context;

    public transient MtopResponse mtopResponse = null;

    @Override
    public Object getData() {
        return data;
    }
}
