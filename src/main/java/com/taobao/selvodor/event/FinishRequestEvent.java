package com.taobao.selvodor.event;

/**
 * Asks the screens of a finished add-device flow to close; status names the flow that finished.
 */
public class FinishRequestEvent {
    public int status;

    public FinishRequestEvent(int status) {
        this.status = status;
    }
}
