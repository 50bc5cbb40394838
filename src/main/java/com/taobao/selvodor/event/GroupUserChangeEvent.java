package com.taobao.selvodor.event;

/**
 * The owners of a category's devices changed.
 */
public class GroupUserChangeEvent {
    public int status;
    public String categoryType;

    public GroupUserChangeEvent(int status, String categoryType) {
        this.status = status;
        this.categoryType = categoryType;
    }
}
