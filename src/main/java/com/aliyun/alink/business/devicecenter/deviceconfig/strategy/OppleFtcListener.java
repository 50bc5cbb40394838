/*
 * Receives FTC_Listener events for OppleConfigStrategy and only logs them: isSmallMTU logs its
 * integer and onFTCfinished logs its message, while the stored strategy is never read here.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.strategy;

import com.aliyun.alink.utils.ALog;
import com.mxchip.ftc_service.FTC_Listener;

class OppleFtcListener implements FTC_Listener{

    private static final String TAG = "AlinkDC_OppleConfigStrategy";

    final OppleConfigStrategy strategy;

    OppleFtcListener(OppleConfigStrategy strategy){
        this.strategy = strategy;
    }

    @Override
    public void isSmallMTU(int i) {
        ALog.d(TAG,"isSmallMTU(),i="+i);
    }

    @Override
    public void onFTCfinished(String s) {
        ALog.d(TAG,"onFTCfinished():"+s);
    }
}
