package com.taobao.selvodor.eventBus;

/**
 * A member's data changed; mEventType names what changed, mEventFrom where it came from.
 */
public class FamilyInfoEvent {
    private final String memberId;
    public int mEventType;
    public int mEventFrom;

    public FamilyInfoEvent(String memberId, int eventType) {
        this(memberId, eventType, 0);
    }

    public FamilyInfoEvent(String memberId, int eventType, int eventFrom) {
        this.memberId = memberId;
        this.mEventType = eventType;
        this.mEventFrom = eventFrom;
    }

    public String getMemberId() {
        return memberId;
    }
}
