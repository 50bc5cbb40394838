package com.taobao.selvodor.event;

/**
 * Blood-sugar readings of a member were imported or recorded.
 */
public class BloodSugarDataImportEvent {
    public int status;
    public String memberId;

    public BloodSugarDataImportEvent(int status, String memberId) {
        this.status = status;
        this.memberId = memberId;
    }
}
