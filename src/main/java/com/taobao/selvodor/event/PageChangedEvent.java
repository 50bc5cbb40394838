package com.taobao.selvodor.event;

/**
 * The member page shown in a category panel changed (type 1, with the member and page index), or
 * the panel left its member pages (type 2).
 */
public class PageChangedEvent {
    public int mType;
    public String mMemberUserId;
    public int mPageIndex;

    public PageChangedEvent(int type, String memberUserId, int pageIndex) {
        this.mType = type;
        this.mMemberUserId = memberUserId;
        this.mPageIndex = pageIndex;
    }

    public PageChangedEvent(int type, int pageIndex) {
        this(type, null, pageIndex);
    }
}
