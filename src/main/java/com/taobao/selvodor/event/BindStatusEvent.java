/*
 * Carries a bind outcome as an int status; the constructor stores any value without checking it
 * against the two constants.
 */
package com.taobao.selvodor.event;

public class BindStatusEvent {
    public static final int BIND_FINISHED = 1;
    public static final int BIND_FAIL = 2;
    public int status;

    public BindStatusEvent(int eventType) {
        status = eventType;
    }

}
