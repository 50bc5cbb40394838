package com.taobao.selvodor.event;

/**
 * A member's signed doctors changed.
 */
public class SignedDoctorEvent {
    public String memberId;

    public SignedDoctorEvent(String memberId) {
        this.memberId = memberId;
    }
}
