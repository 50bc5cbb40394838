/*
 * Reports a device data post: success, or failure with the raw MTop response.
 */
package smurfs.alink.aliyun.com.smurfsdemo.device.listener;

import mtopsdk.mtop.domain.MtopResponse;

public interface IPostDeviceDataListener {

    void onPostSuccess();
    void onPostFail(MtopResponse response);
}
