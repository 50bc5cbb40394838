/*
 * Callback receiving the previous and the new Status on each progress change.
 */
package com.telnovan.diebetes;

/**
 * 状态监听
 */
public interface Listener {
    void onProgress(Status oldStatus, Status currentStatus);
}
