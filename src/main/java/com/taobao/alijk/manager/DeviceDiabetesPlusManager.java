/*
 * Uploads blood-sugar records through DeviceSdkBusiness and reports the outcome to one pending
 * listener. The singleton registers itself as the business listener, so uploadDiabetesPlusRecords
 * stores the caller's callback and the reply arrives later in onSuccess or onError. On success the
 * local sugar-plus history is saved before the caller is notified. Each callback fires at most
 * once and is then cleared.
 */
package com.taobao.alijk.manager;

import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.business.DeviceSdkBusiness;
import com.taobao.selvodor.business.out.SugarPlusOutData;
import com.taobao.alijk.listener.DeviceDiabetesPlusUploadListener;
import com.taobao.selvodor.sugarplus.SugarPlusServiceInstance;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;

import mtopsdk.mtop.domain.MtopResponse;

public class DeviceDiabetesPlusManager implements IRemoteBusinessRequestListener {

    private static final String TAG = "DeviceDiabetesPlusManager";

    private DeviceSdkBusiness mDeviceScanBusiness = new DeviceSdkBusiness();
    private DeviceDiabetesPlusUploadListener mDeviceDiabetesListener;

    public static DeviceDiabetesPlusManager getInstance() {
        if (instance == null) {
            synchronized (DeviceDiabetesPlusManager.class) {
                if (instance == null) {
                    instance = new DeviceDiabetesPlusManager();
                }
            }
        }
        return instance;
    }

    private DeviceDiabetesPlusManager() {
        // Registering here sends every reply from this manager's DeviceSdkBusiness back to its
        // onSuccess and onError.
        mDeviceScanBusiness.setRemoteBusinessRequestListener(this);
    }

    private static volatile DeviceDiabetesPlusManager instance;

    public void uploadDiabetesPlusRecords(String memberId, String deviceCode, String bloodSugarList, String deviceSupply, DeviceDiabetesPlusUploadListener deviceDiabetesPlusUploadListener) {
        // A second upload sent before the first is answered replaces this listener, so only the
        // latest caller hears back.
        mDeviceDiabetesListener = deviceDiabetesPlusUploadListener;
        mDeviceScanBusiness.uploadDiabetesPlusRecords(memberId, deviceCode, bloodSugarList, deviceSupply);
    }

    @Override
    public void onError(RemoteBusiness remoteBusiness, Object o, int requestType, MtopResponse mtopResponse) {
        // Errors for any other request type are ignored.
        if (requestType == DeviceSdkBusiness.TYPE_API_UPLOAD_DIABETES_PLUS_RECORDS) {
            if (mDeviceDiabetesListener != null) {
                mDeviceDiabetesListener.onError();
                mDeviceDiabetesListener = null;
            }
        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object o, int requestType, Object data) {
        // Null data produces no callback and leaves the listener pending.
        if (data != null) {
            if (requestType == DeviceSdkBusiness.TYPE_API_UPLOAD_DIABETES_PLUS_RECORDS) {
                SugarPlusOutData sugarPlusOutData = (SugarPlusOutData) data;
                //更新数据
                SugarPlusServiceInstance.getInstance().saveHistory(GlobalConfig.getApplication().getApplicationContext());

                if (mDeviceDiabetesListener != null) {
                    mDeviceDiabetesListener.onSuccess(sugarPlusOutData);
                    mDeviceDiabetesListener = null;
                }
            }
        }
    }
}
