package com.taobao.selvodor.event;

import java.util.List;

/**
 * The members a device's readings belong to.
 */
public class BelongUserEvent {
    public List<String> belongUserIds;

    public BelongUserEvent(List<String> belongUserIds) {
        this.belongUserIds = belongUserIds;
    }
}
