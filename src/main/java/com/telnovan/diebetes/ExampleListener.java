/*
 * Listener that logs each progress change at info level; the old status is skipped when null, as
 * on the first callback.
 */
package com.telnovan.diebetes;

import android.util.Log;

public class ExampleListener implements Listener {
    @Override
    public void onProgress(Status oldStatus, Status currentStatus) {
        if(oldStatus!=null){
            Log.i("listener","old status:"+oldStatus.toString());
        }
        Log.i("listener","now status:"+currentStatus.toString());
    }
}
