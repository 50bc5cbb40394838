package com.taobao.selvodor.business.out;

/**
 * One hot question with its answer session.
 */
public class DiagRecordDTO {
    public String sessionId;
    public String patientUserId;
    public String listenShowStatus;
}
