package com.taobao.alijk.device;

import android.view.View;

/**
 * A panel fragment hosted by a device container: the container hands it the clicks on its device
 * bar and the results of the readings it uploaded.
 */
public interface IDeviceFragment {

    void onDeviceViewClick(View view);

    /** count readings reached the backend (0: the device sent nothing new). */
    void onDataUploadSuccess(int count);

    void onDataUploadFailed();
}
