/*
 * Event carrying the member user id for which recipes are opened.
 */
package com.taobao.selvodor.event;

/**
 * @desc ：打开饮食小计监听
 */

public class OpenRecipesEvent {
    public String mMemberUserId;

    public OpenRecipesEvent(String memberUserId) {
        this.mMemberUserId = memberUserId;
    }
}
