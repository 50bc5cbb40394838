package com.taobao.alijk.adapter.provider;

/**
 * A provider that follows the life of the page showing it.
 */
public interface LifeCycleListener {
    void onResume();

    void onPause();

    void onDestroy();
}
