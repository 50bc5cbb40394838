package com.taobao.selvodor.event;

/**
 * Unowned blood-sugar readings were given to a member.
 */
public class MemberDiabetesArchiveEvent {
    public String mMemberUserId;

    public MemberDiabetesArchiveEvent(String memberUserId) {
        this.mMemberUserId = memberUserId;
    }
}
