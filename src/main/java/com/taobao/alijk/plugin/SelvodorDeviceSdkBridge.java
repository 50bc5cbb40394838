/*
 * Exposes device operations to H5 pages as a WindVane plugin. execute finds a declared method
 * named after the action, with a (String, WVCallBackContext) signature, and calls it reflectively.
 * Each handler parses JSON params with fastjson and then hands the work to a manager singleton or
 * posts an EventBus event. It answers with callback.success or error, or with repeated fireEvent
 * calls for results that arrive over time. The latest callback is kept so that the Bluetooth
 * receiver, registered by openBluetooth and unregistered in onDestroy, can push state changes to
 * the page.
 */
package com.taobao.alijk.plugin;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.text.TextUtils;

import com.telnovan.diebetes.DiebetesPlusStatus;
import com.telnovan.diebetes.DiebetesServiceExceptionCode;
import com.telnovan.diebetes.Status;
import com.alibaba.fastjson.JSON;
import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.business.out.DeviceBindResponseData;
import com.taobao.selvodor.business.out.MemberDeviceBasePageOutData;
import com.taobao.selvodor.business.out.SugarPlusOutData;
import com.taobao.selvodor.business.out.SugarPlusRecord;
import com.taobao.selvodor.domain.JKBlueStateInfo;
import com.taobao.selvodor.domain.JKUserInfo;
import com.taobao.selvodor.domain.SmartDeviceInfo;
import com.taobao.selvodor.event.BarColorChangeEvent;
import com.taobao.selvodor.event.BaseDataChangeEvent;
import com.taobao.selvodor.event.DeviceChangeEvent;
import com.taobao.alijk.listener.DeviceBindListener;
import com.taobao.alijk.listener.DeviceDiabetesPlusUploadListener;
import com.taobao.alijk.listener.DevicePairingListener;
import com.taobao.alijk.listener.DeviceScanListener;
import com.taobao.alijk.listener.DeviceUnBindListener;
import com.taobao.alijk.manager.DeviceBindManager;
import com.taobao.alijk.manager.DeviceDiabetesPlusManager;
import com.taobao.alijk.manager.DevicePairingManager;
import com.taobao.alijk.manager.DeviceScanManager;
import com.taobao.alijk.smart.care.sdk.R;
import com.taobao.selvodor.sugarplus.SugarPlusReceiveListener;
import com.taobao.selvodor.sugarplus.SugarPlusServiceInstance;
import com.taobao.diandian.util.TaoLog;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelvodorDeviceSdkBridge extends WVApiPlugin {

	private static final String TAG = "SelvodorDeviceSdkBridge";

	/**
	 * Overwritten on every execute call, so broadcast-driven events go to whichever page call came
	 * last.
	 */
	private WVCallBackContext mCallback;//用于存储全局的回调
	public static final String EVENT_DATA_UPLOAD_SUCCESS = "SelvodorDeviceSdkBridge_onDataUploadSuccess";
	public static final String EVENT_DATA_UPLOAD_Fail = "SelvodorDeviceSdkBridge_onDataUploadFail";

    public static final String PARAM_MEMBERIDS = "memberIds";
    public static final String PARAM_DATA = "data";
	public static final String PARAM_ERR_MSG = "errorMsg";
	public static final String PARAM_ERR_CODE = "errorCode";
	public static final String PARAM_COUNT = "count";

	/**
	 * Compared with Build.VERSION.SDK_INT. Below this level, getBluetoothState reports 2 (not
	 * supported).
	 */
	public static final int SUPPORT_SDK_MIN_VERSION = 18;

	/**
	 * Kept across calls, so scanDiabetesPlus reuses an earlier id when its params omit one.
	 */
	private String memberUserId = null;

	/**
	 * Stops openBluetooth from registering the receiver twice. It also lets onDestroy unregister
	 * only a registered receiver, because unregistering one that isn't registered throws
	 * IllegalArgumentException.
	 */
	private boolean mBlueToothRegistered = false;

	@Override
	public boolean execute(String action, String params, WVCallBackContext callback) {
		boolean bRet = false;
		TaoLog.Logd(TAG, TAG+" "+action);
        mCallback = callback;
		try {
			Method method = this.getClass().getDeclaredMethod(action, String.class, WVCallBackContext.class);
			// Handlers are private, so reflection must be allowed to bypass access checks first.
			if (!method.isAccessible()) method.setAccessible(true);
			bRet = (Boolean) method.invoke(this, params, callback);
		} catch (Exception e) {
			TaoLog.Loge(TAG, "execute()", e);
		}

		return bRet;
	}

	/**
	 * Params are optional. Without them, or without a deviceModel, null is passed as the model.
	 * Each device found fires a separate SelvodorDeviceSdkBridge_ScanResult event carrying
	 * deviceMac, deviceModel and deviceSource.
	 */
	private boolean scanDevice(String params,final WVCallBackContext callback) {
		SmartDeviceInfo deviceInfo = null;
		if(!TextUtils.isEmpty(params)){
			deviceInfo = JSON.parseObject(params,SmartDeviceInfo.class);
		}
		String devicemodel = null;
		if(deviceInfo != null){
			devicemodel = deviceInfo.deviceModel;
		}
		// Ends any earlier scan before starting the new one.
		DeviceScanManager.getInstance().stopScan();
		DeviceScanManager.getInstance().scan(GlobalConfig.getApplication().getApplicationContext(), devicemodel, new DeviceScanListener() {
			@Override
			public void onSuccess(String deviceModel, String deviceMac,int deviceSource) {
				TaoLog.Logi(TAG,"scanDevice deviceModel="+deviceModel+",deviceMac="+deviceMac);
				SmartDeviceInfo deviceInfoRes = new SmartDeviceInfo();
				deviceInfoRes.deviceMac = deviceMac;
				deviceInfoRes.deviceModel = deviceModel;
				deviceInfoRes.deviceSource = deviceSource;
				String result = JSON.toJSONString(deviceInfoRes);
				callback.fireEvent("SelvodorDeviceSdkBridge_ScanResult", result);
			}
		});
		// Returns at once. Results only ever arrive as events, and the callback's success/error is
		// not used.
		return true;
	}
	private boolean stopScanDevice(String params,final WVCallBackContext callback) {
		doStopScan();
		callback.success();
		return true;
	}

	private void doStopScan(){
		DeviceScanManager.getInstance().stopScan();
	}

	/**
	 * On success, replies with {"deviceId": ...}. On failure, replies with {"errorCode": code as a
	 * string, "errorMsg": msg}, so code 3 becomes "3". Empty params give an error with no payload.
	 */
	private boolean bindDevice(String params,final WVCallBackContext callback) {
		SmartDeviceInfo deviceInfo = null;
		if(!TextUtils.isEmpty(params)){
			deviceInfo = JSON.parseObject(params, SmartDeviceInfo.class);
		}
		if(deviceInfo != null){
			DeviceBindManager.getInstance().bindDevice(deviceInfo, new DeviceBindListener() {
				@Override
				public void onSuccess(DeviceBindResponseData data) {
					TaoLog.Logi(TAG,"bindDevice onSuccess");
					Map map = new HashMap<String,String>();
					map.put("deviceId",data.deviceId);
					String result = JSON.toJSONString(map);
					callback.success(result);
				}

				@Override
				public void onFail(int code, String msg) {
					TaoLog.Logi(TAG,"bindDevice onFail");
					Map map = new HashMap<String,String>();
					map.put("errorCode", String.valueOf(code));
					map.put("errorMsg",msg);
					String result = JSON.toJSONString(map);
					callback.error(result);
				}
			});
		}else {
			callback.error();
		}
		return true;
	}

    /**
     * Both empty params and a manager failure give an error with no payload. The manager's
     * errorCode is not passed on.
     */
    private boolean unBindDevice(String params,final WVCallBackContext callback) {
        SmartDeviceInfo deviceInfo = null;
        if(!TextUtils.isEmpty(params)){
            deviceInfo = JSON.parseObject(params, SmartDeviceInfo.class);
        }
        if(deviceInfo == null){
            callback.error();
        }else {
            DeviceBindManager.getInstance().unBindDevice(deviceInfo.deviceSource,deviceInfo.deviceId,new DeviceUnBindListener() {

                @Override
                public void onSuccess() {
                    TaoLog.Logi(TAG,"unBindDevice onFail");
                    callback.success();
                }

                @Override
                public void onFail(String errorCode) {
                    callback.error();
                }
            });
        }
        return true;
    }

	/**
	 * Always answers success with bluetoothState set: 1 when on, 0 when off, and 2 when there is
	 * no adapter or the API level is below SUPPORT_SDK_MIN_VERSION.
	 */
	private boolean getBluetoothState(String params,final WVCallBackContext callback) {
		// 1、获取系统蓝牙管理器
		BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
		JKBlueStateInfo blueStateInfo = new JKBlueStateInfo();
		if ((Build.VERSION.SDK_INT >= SUPPORT_SDK_MIN_VERSION) && blueToothAdapter != null) {
			if (!blueToothAdapter.isEnabled()) {
				blueStateInfo.bluetoothState = 0;
				callback.success(JSON.toJSONString(blueStateInfo));
			} else {
				// 蓝牙开启
				blueStateInfo.bluetoothState = 1;
				callback.success(JSON.toJSONString(blueStateInfo));
			}
		} else {
			// 设备不支持
			blueStateInfo.bluetoothState = 2;
			callback.success(JSON.toJSONString(blueStateInfo));
		}
		return true;
	}

	/**
	 * Only a missing adapter gets an immediate reply. Otherwise enable() works asynchronously, and
	 * the page learns the outcome from the BTStateChanged events fired by mBlueToothReceiver.
	 */
	private boolean openBluetooth(String params,final WVCallBackContext callback) {
		// 1、获取系统蓝牙管理器
		BluetoothAdapter blueToothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (blueToothAdapter == null) {
			callback.error();
			return true;
		}
		// 2、打开蓝牙
		blueToothAdapter.enable();
		// This literal is the value of BluetoothAdapter.ACTION_STATE_CHANGED, which the receiver
		// switches on.
		IntentFilter blueToothFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
		if (!mBlueToothRegistered) {
			GlobalConfig.getApplication().getApplicationContext().registerReceiver(mBlueToothReceiver , blueToothFilter);
			mBlueToothRegistered = true;
		}
		return true;
	}

	/**
	 * 扫描血糖仪
	 */
	private boolean scanDiabetesPlus(String params,final WVCallBackContext callback){
		// Checked first, so an unsupported SDK fails with a localized errorMsg before any user id
		// is required.
		boolean isSupport = SugarPlusServiceInstance.getInstance().checkSdkSupport();
		if(!isSupport){
			Map map = new HashMap<String,String>();
			map.put("errorMsg",GlobalConfig.getApplication().getResources().getString(R.string.selvodor_diabetes_plus_sdk_not_support));
			callback.error(JSON.toJSONString(map));
			return true;
		}
		JKUserInfo userInfo = null;
		if(!TextUtils.isEmpty(params)){
			userInfo = JSON.parseObject(params,JKUserInfo.class);
		}
		if(userInfo!= null){
			memberUserId = userInfo.memberUserId;
		}
		// The id from these params, or else the one kept from an earlier call, is required.
		// Without either, the call fails with a localized errorMsg.
		if(TextUtils.isEmpty(memberUserId)){
			Map map = new HashMap<String,String>();
			map.put("errorMsg",GlobalConfig.getApplication().getResources().getString(R.string.selvodor_scan_no_member_id));
			callback.error(JSON.toJSONString(map));
			TaoLog.Loge(TAG,"memberUserId is null");
			return true;
		}
		// Records from the meter are closed out, uploaded as a JSON string, and answered with
		// {"data": records the server returned}. No records, or an empty server result, gives a
		// plain success.
		SugarPlusReceiveListener listener = new SugarPlusReceiveListener() {
			@Override
			public void onSuccess(List<DeviceEvent.DeviceData> records,String diabetesPlusSn,String diabetesPlusModel) {
				// Closes the meter service as soon as records arrive, before the upload starts.
				SugarPlusServiceInstance.getInstance().close();
				if(records != null && records.size() >0){
					String jsonData = JSON.toJSONString(records);
					TaoLog.Logi(TAG,"[success]diabetes plus diff result: " + jsonData );
					DeviceDiabetesPlusManager.getInstance().uploadDiabetesPlusRecords(memberUserId, diabetesPlusSn, jsonData, diabetesPlusModel, new DeviceDiabetesPlusUploadListener() {
						@Override
						public void onSuccess(SugarPlusOutData result) {
							if(result != null){
								if(result.getResult() != null && result.getResult().size() >0 ){
									TaoLog.Logi( TAG,"[success]diabetes plus upload after size = " + result.getResult().size());
									Map map = new HashMap<String,List<SugarPlusRecord>>();
									map.put(PARAM_DATA,result.getResult());
									callback.success(JSON.toJSONString(map));
								}else {
									TaoLog.Logi(TAG,"[success]diabetes plus upload after no data[success]");
									callback.success();
								}
							}
						}

						@Override
						public void onError() {
							TaoLog.Logi(TAG, "[error]diabetes plus");
							callback.error();
						}
					});
				}else{
					TaoLog.Logi( TAG,"[success] diabetes plus diff result size=0");
					callback.success();
				}
			}

			@Override
			public void onError(DiebetesServiceExceptionCode code,String message) {
				// Skipped so that a call made while a scan is already running does not report an
				// error to the page.
				if(code != DiebetesServiceExceptionCode.SCANNING_ALREADY_STARTED){
					TaoLog.Loge(TAG, "SDk's onError Load suger record exception code: " + code );
					callback.error();
				}
			}

			@Override
			public void onProgress(Status oldStatus, Status nowStatus) {
				TaoLog.Logi(TAG, "SDk's onProgress oldStatus: " + oldStatus +", nowStatus: "+ nowStatus );
				if(oldStatus == null || nowStatus == null){
					return;
				}
				DiebetesPlusStatus oldDiebetesPlusStatus = oldStatus.getDiebetesPlusStatus();
				DiebetesPlusStatus nowDiebetesPlusStatus = nowStatus.getDiebetesPlusStatus();
				// Fires state 1 only on the transition into READING_DATA, not on every progress
				// callback that stays there.
				if (nowDiebetesPlusStatus == DiebetesPlusStatus.READING_DATA && oldDiebetesPlusStatus != DiebetesPlusStatus.READING_DATA) {
					//开始读取数据
					Map map = new HashMap<String,Integer>();
					map.put("state",1);
					callback.fireEvent("SelvodorDeviceSdkBridge_Scan_Diabetes_Plus_Progress",JSON.toJSONString(map));
				}
			}
		};
		// The page first sees state 0 here, as scanning starts, then state 1 when reading begins.
		Map map = new HashMap<String,Integer>();
		map.put("state",0);
		callback.fireEvent("SelvodorDeviceSdkBridge_Scan_Diabetes_Plus_Progress",JSON.toJSONString(map));
		// The SDK scan runs on its own named thread, so this handler returns without waiting for
		// it.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				SugarPlusServiceInstance.getInstance().scanDevice(listener,memberUserId, GlobalConfig.getApplication().getApplicationContext());
			}
		},"SugarPlusLoadingThread");
		thread.start();
		return true;
	}

	/**
	 * 停止扫描血糖仪
	 */
	private boolean stopScanDiabetesPlus(String params,final WVCallBackContext callback){
		// Tears the meter service down instead of only pausing it.
		SugarPlusServiceInstance.getInstance().onDestroy();
		callback.success();
		return true;
	}

	/**
	 * Answers only through the return value. Any exception, such as invalid JSON or a null parse
	 * result, is swallowed and yields false.
	 */
	private boolean notifyDeviceInfos(String params,final WVCallBackContext callback) {
		TaoLog.Logi(TAG,"notifyDeviceInfos: "+params);
		boolean bRet = false;
		try{
			MemberDeviceBasePageOutData jkDeviceInfo = JSON.parseObject(params,MemberDeviceBasePageOutData.class);
            EventBus.getDefault().post(new BaseDataChangeEvent(jkDeviceInfo.blueToothDeviceList,jkDeviceInfo.otherDeviceList));
			bRet = true;
		}catch(Exception e){

		}
		return bRet;
	}

	/**
	 * Like notifyDeviceInfos: a parse failure yields false, and the callback is never used.
	 */
	private boolean selectDevice(String params,final WVCallBackContext callback) {
		TaoLog.Logi(TAG,"selectDevice: "+params);
		boolean bRet = false;
		try{
			SmartDeviceInfo smartDeviceInfo = JSON.parseObject(params,SmartDeviceInfo.class);
			EventBus.getDefault().post(new DeviceChangeEvent(smartDeviceInfo));
			bRet = true;
		}catch(Exception e){

		}
		return bRet;
	}

	/**
	 * Turns the "0x" prefix into "#" for Color.parseColor. For example, "0xff00aa00" becomes
	 * "#ff00aa00", an opaque green. Every "0x" in the string is replaced, and an unparsable colour
	 * is swallowed and yields false.
	 */
	private boolean setStateColor(String params,final WVCallBackContext callback) {
		boolean bRet = false;
		if(!TextUtils.isEmpty(params)){
			try{
				String colortxt = params.replace("0x", "#");
				int color = Color.parseColor(colortxt);
				EventBus.getDefault().post(new BarColorChangeEvent(color));
				bRet = true;
			}catch(Exception e){

			}
		}
		return bRet;
	}
	
	/**
	 * A probe: success means this plugin is registered.
	 */
	private boolean isAvailable(String params,final WVCallBackContext callback) {
        TaoLog.Logd(TAG, "isAvailable called");
        callback.success();
        return true;
	}

	/**
	 * Replies with {"ssid": ...} from the pairing manager.
	 */
	private boolean getSSID(String params,final WVCallBackContext callback) {
		Map map = new HashMap<String,String>();
		map.put("ssid", DevicePairingManager.getInstance().getSSID());
		callback.success(JSON.toJSONString(map));
		return true;
	}

	private boolean pairingNetwork(String params,final WVCallBackContext callback) {
		// params carry the Wi-Fi password, so they are not logged
		TaoLog.Logi(TAG,"pairingNetwork");
		boolean bRet = false;
		// Empty params return false without answering the callback.
		if(!TextUtils.isEmpty(params)){
			SmartDeviceInfo smartDeviceInfo = JSON.parseObject(params, SmartDeviceInfo.class);
			// Success and failure both fire SelvodorDeviceSdkBridge_PairingResult. The page tells
			// them apart by whether deviceId or errorCode/errorMsg is present.
			DevicePairingManager.getInstance().pairingNetwork(smartDeviceInfo.ssid, smartDeviceInfo.password, smartDeviceInfo.deviceModel, new DevicePairingListener() {
				@Override
				public void onSuccess(String message) {
					Map map = new HashMap<String,String>();
					map.put("deviceId", message);
					callback.fireEvent("SelvodorDeviceSdkBridge_PairingResult", JSON.toJSONString(map));
				}

				@Override
				public void onFail(int errorCode, String errorMessage) {
					Map map = new HashMap<String,String>();
					map.put("errorCode", String.valueOf(errorCode));
					map.put("errorMsg",errorMessage);
					callback.fireEvent("SelvodorDeviceSdkBridge_PairingResult", JSON.toJSONString(map));
				}
			}, mContext);
			bRet = true;
		}
		return bRet;
	}

	@Override
	public void onDestroy() {
		// The flag keeps unregisterReceiver from running for a receiver that was never registered.
		if (mBlueToothRegistered) {
			GlobalConfig.getApplication().getApplicationContext().unregisterReceiver(mBlueToothReceiver);
			mBlueToothRegistered = false;
		}
		super.onDestroy();
	}

	/**
	 * Uses the same codes as getBluetoothState: STATE_ON sends 1 and STATE_OFF sends 0. Turning
	 * states are ignored, and a missing EXTRA_STATE defaults to 0, which matches no case.
	 */
	private BroadcastReceiver mBlueToothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case BluetoothAdapter.ACTION_STATE_CHANGED:
					int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
					switch (blueState) {
						case BluetoothAdapter.STATE_TURNING_ON:
							break;
						case BluetoothAdapter.STATE_ON:
							//蓝牙已开启
							if( mCallback != null) {
								JKBlueStateInfo blueStateInfo = new JKBlueStateInfo();
								blueStateInfo.bluetoothState = 1;
								mCallback.fireEvent("SelvodorDeviceSdkBridge_BTStateChanged", JSON.toJSONString(blueStateInfo));
							}
							break;
						case BluetoothAdapter.STATE_TURNING_OFF:
							break;
						case BluetoothAdapter.STATE_OFF:
							//蓝牙已关闭
							if( mCallback != null){
								JKBlueStateInfo blueStateInfo = new JKBlueStateInfo();
								blueStateInfo.bluetoothState = 0;
								mCallback.fireEvent("SelvodorDeviceSdkBridge_BTStateChanged", JSON.toJSONString(blueStateInfo));
							}
							break;
					}
					break;
			}
		}
	};
}
