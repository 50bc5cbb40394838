/*
 * Encodes the credentials into the shared frame and starts the send thread in mode 1. It then
 * alternates between mode 1 and mode 2 every interval (10 s each) until provisioning is cleared.
 * Packet spacing therefore switches between 20 ms with 200 ms cycle gaps and 100 ms with no gap.
 */
package com.aliyun.alink.business.devicecenter.deviceconfig.alisolution.broadcast;

class BroadcastSyncTask implements Runnable {
    final BroadcastProvision outer;
    final String ssid;
    final String password;

    BroadcastSyncTask(BroadcastProvision broadcastProvision, String ssid, String password) {
        this.outer = broadcastProvision;
        this.ssid = ssid;
        this.password = password;
    }

    public void run() {
        try {
            outer.encodeFrame(this.ssid, this.password);
            outer.setMode(1);
            outer.startSending();

            while (outer.provisioning) {
                outer.setMode(1);
                Thread.sleep(outer.interval);
                outer.setMode(2);
                Thread.sleep(outer.interval);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
