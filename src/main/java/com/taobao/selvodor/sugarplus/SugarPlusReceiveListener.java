/*
 * Callback contract for one meter scan: success with readings, serial and model; failure with a
 * code and message; and status transitions while the device is read.
 */
package com.taobao.selvodor.sugarplus;

import com.telnovan.diebetes.DiebetesServiceExceptionCode;
import com.telnovan.diebetes.Status;
import com.taobao.alijk.plugin.DeviceEvent.DeviceData;

import java.util.List;

public interface SugarPlusReceiveListener {
	public void onSuccess(List<DeviceData> listModel, String sn, String name);
	public void onError(DiebetesServiceExceptionCode exceptionCode, String msg);
	public void onProgress(Status oldStatus, Status nowStatus);
}
