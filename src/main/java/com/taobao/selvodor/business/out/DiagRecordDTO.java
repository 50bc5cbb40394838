package com.taobao.selvodor.business.out;

/**
 * One hot question with its answer session.
 */
public class DiagRecordDTO {
    public String sessionId;
    public String patientUserId;
    public String listenShowStatus;
    /** The question, the answering doctor and the start of the answer, as the list shows them. */
    public String question;
    public String doctorName;
    public String answer;
}
