/*
 * Manages Bluetooth LE scanning and connecting as one lazily created instance, and reports scan
 * results to a listener and to web pages through WindVane events. Scans start in startScan, which
 * uses BluetoothLeScanner on API 22 and above and the older adapter LE scan otherwise; both
 * callbacks feed onScan. onScan derives a model id for each advertiser, either from the configured
 * name table or from manufacturer data in the advertisement. It then caches the device, reports
 * it, and opens GATT for any queued connect task whose MAC matches. connect tries bonded devices,
 * then the scan cache, and otherwise queues a task and scans; checkAndStopScan stops scanning once
 * no task is queued and pairing is not scanning.
 */
package smurfs.alink.aliyun.com.smurfsdemo.smurfs.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.standardmodal.WVStandardEventCenter;
import android.taobao.windvane.webview.IWVWebView;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.tao.log.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import smurfs.alink.aliyun.com.smurfsdemo.base.mtop.SelvodorDeviceConfig;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IGetDeviceSNListner;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.model.BLEDeviceModel;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.service.PairScene;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.service.ScriptHandler;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.service.listener.IScanBLECallBack;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.utils.BluetoothUtil;

public class SmurfsCentralManager {

    /**
     * Receives the BluetoothGatt that connectDevice gets back from connectGatt once a device for a
     * connect() call is found; it is called before any connection state is known.
     */
    public static interface SelvodorConnectDeviceCallBack{
        void findDeviceToConnect(BluetoothGatt gatt);
    }

    static final String TAG = "SmurfsCM";
    private BluetoothAdapter adapter;
    private ScanSettings scannerSettings;
    private ScanCallback scannerCallback;
    private BluetoothAdapter.LeScanCallback scanCallback;
    private BroadcastReceiver mReceiver;
    private IScanBLECallBack mFindBLECallBack;
    /**
     * When isBroadcase is true and this is set, onScan sends a log line for every scan result to
     * this web view through ScriptHandler.
     */
    public IWVWebView broadwebView;
    /**
     * Set by preload; getDeviceSN passes it to connect as the Context for connectGatt, so that
     * path uses whatever preload last stored.
     */
    public Activity context;
    public boolean isBroadcase = false;
    private BroadcastReceiver mPairReceiver;
    private BroadcastReceiver mBluetoothReceiver;
    /**
     * Starts as "powerOn"; preload sets "powerOff" when there is no adapter or it is disabled, and
     * the scan-time state receiver sets "powerOn" or "powerOff" on adapter STATE_ON and STATE_OFF.
     */
    public String centralStatus = "powerOn";
    /**
     * Devices seen by onScan, at most one per address compared without case, so connect can reach
     * them without a new scan; emptied when the adapter turns off.
     */
    private List<BluetoothDevice> cachedDevices;
    /**
     * This list and foundAllDevices only de-duplicate log lines: they hold addresses already
     * logged in the current scan session, and startScan clears both.
     */
    private List<BluetoothDevice> foundSelvodorDevices;
    private List<BluetoothDevice> foundAllDevices;
    /**
     * Pending scan-for-connect requests, added in scanForConnect and removed in onScan once a
     * matching device is seen, both under the instance lock; forceStopScan and clearScanTask empty
     * it. While it is non-empty, checkAndStopScan keeps the scan running.
     */
    private ArrayList<ConnectParam> scanForConnectTask = new ArrayList<>();


    /**
     * One connect() call that fell through to scanning: the arguments needed to call connectDevice
     * once a device with this MAC shows up.
     */
    public class ConnectParam{
        Context context;
        BluetoothGattCallback gattCallback;
        SelvodorConnectDeviceCallBack callBack;
        String mac;

        public  ConnectParam(Context context,BluetoothGattCallback gattCallback,SelvodorConnectDeviceCallBack callBack,String mac){
            this.context = context;
            this.gattCallback = gattCallback;
            this.callBack = callBack;
            this.mac = mac;
        }
    }


    private static SmurfsCentralManager smurfsCentralManagerInstance;


    /**
     * Maps a model id to a name-matching rule; getSelvodorOwnDevice returns a key from here when a
     * device name matches its entry's bleName. While null, every device falls back to
     * advertisement parsing.
     */
    private HashMap<String, SelvodorDeviceConfig> selvodorSpecialDevice;



    /**
     * Replaces the whole table; it takes effect from the next scan result.
     */
    public void setSelvodorSpecialDevice(HashMap<String, SelvodorDeviceConfig> data){
        selvodorSpecialDevice = data;
    }


    @TargetApi(18)
    private SmurfsCentralManager() {
        // Below API 18 the constructor returns early, leaving the adapter, callbacks and device
        // lists unset; startScan, stopScan, connect and getDeviceSN repeat this version check.
        if (Build.VERSION.SDK_INT < 18) {
            TLog.logi(TAG, "SCM init error >>>>> SDK version too low : API" + String.valueOf(Build.VERSION.SDK_INT));
            return;
        }

        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.scanCallback = getLeScanCallback();


        // The newer scanner objects are built only on API 22 and above, the same range in which
        // startScan and stopScan take the BluetoothLeScanner branch; startScan builds them if they
        // are still null.
        if (Build.VERSION.SDK_INT > 21) {
            this.scannerSettings = getScannerSettings();
            this.scannerCallback = getScannerCallback();
        }

        cachedDevices = new ArrayList<BluetoothDevice>();
        foundSelvodorDevices = new ArrayList<BluetoothDevice>();
        foundAllDevices = new ArrayList<BluetoothDevice>();

        // 初始化配对监听 receiver
        mPairReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                }
            }
        };

        // 初始化BLE断开监听 receiver
        IntentFilter filter = new IntentFilter();
        // This receiver is registered once here for the life of the instance, while mReceiver is
        // registered and unregistered with each scan.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mBluetoothReceiver =   new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,-1);
                    if (state == BluetoothAdapter.STATE_OFF) {

                        // 蓝牙总开关 关闭时清空 当前缓存的所有设备
                        cachedDevices.clear();
                    }
                }
            }
        } ;

        // A failed registration is only logged; the cache is then not emptied when Bluetooth turns
        // off.
        try {
            GlobalConfig.context.registerReceiver(mBluetoothReceiver, filter);
        } catch (Exception e) {
            TLog.logi(TAG,"register BLE ACTION_STATE_CHANGED receiver fail >> " + e.toString());
        }

        // Only builds mReceiver; it is registered in startScan.
        setBLEStateListener();
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards, so the
     * constructor's receiver registration happens once.
     */
    public static SmurfsCentralManager getInstance() {
        if (smurfsCentralManagerInstance == null) {
            smurfsCentralManagerInstance = new SmurfsCentralManager();
        }
        return smurfsCentralManagerInstance;
    }


    @TargetApi(18)
    private BluetoothAdapter.LeScanCallback getLeScanCallback() {
        return new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Legacy scan path: the callback already carries the raw advertisement bytes.
                SmurfsCentralManager.this.onScan(device, rssi, scanRecord);
            }
        };
    }

    @TargetApi(21)
    private ScanCallback getScannerCallback() {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                // Results are forwarded only on API 22 and above, the range in which startScan
                // uses this callback; getBytes gives the raw advertisement, so onScan parses it
                // the same way as on the legacy path.
                if (Build.VERSION.SDK_INT > 21) {
                    SmurfsCentralManager.this.onScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                }
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // Only calls super; no report delay is set in the settings below, so results
                // arrive one by one through onScanResult.
                super.onBatchScanResults(results);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                // The listener receives the platform error code; the scan is not retried here.
                if (mFindBLECallBack != null) {
                    mFindBLECallBack.onScanFail(errorCode);
                }
                TLog.loge(TAG, "api21+ fail to start scan,error:" + errorCode);
            }
        };
    }

    @TargetApi(21)
    private ScanSettings getScannerSettings() {
        // Low-latency mode scans continuously for the fastest discovery, at a higher power cost.
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    }


    /**
     * Stores the activity for later GATT connections and, if Bluetooth is missing or off, asks the
     * user to enable it with request code 1; the result is not handled in this class.
     */
    public void preload(Activity context) {
        this.context = context;
        if (adapter == null || !adapter.isEnabled()) {
            centralStatus = "powerOff";
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            context.startActivityForResult(enableBtIntent, 1);
        }
    }


    /**
     * Builds the receiver that turns adapter power changes into "powerOn" and "powerOff" events
     * for JavaScript and keeps centralStatus in step.
     */
    private void setBLEStateListener() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR);

                    Log.i(TAG, "onReceive,state=" + state);
                    String event = "";
                    // Transitional states such as STATE_TURNING_ON leave event empty, so nothing
                    // is posted for them.
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            event = "powerOff";
                            centralStatus = "powerOff";
                            break;
                        case BluetoothAdapter.STATE_ON:
                            event = "powerOn";
                            centralStatus = "powerOn";
                            break;
                    }

                    if (!event.equals("")) {
                        JSONObject jsonObj = new JSONObject();
                        // Web pages receive, for example, {"event":"powerOff","data":"","uuid":""}
                        // through the onMessage notification.
                        jsonObj.put("event", event);
                        jsonObj.put("data", "");
                        jsonObj.put("uuid", "");
                        WVStandardEventCenter.postNotificationToJS("onMessage", jsonObj.toString());

                        // Only power-off also reaches the scan listener, through onBLEStateClose.
                        if(event.endsWith("powerOff")) {
                            if (mFindBLECallBack != null){
                                mFindBLECallBack.onBLEStateClose();
                            }
                        }
                    }
                }
            }
        };
    }


    @TargetApi(18)
    public void connect(Context context, String mac, BluetoothGattCallback gattCallback,SelvodorConnectDeviceCallBack callBack) {
        if (Build.VERSION.SDK_INT >= 18) {
            // getBondedDevices can return null, hence the check before iterating.
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            if(devices != null) {
                for (BluetoothDevice item : devices) {
                    if (item.getAddress().toUpperCase().equals(mac.toUpperCase())) {
                        TLog.logi(TAG, "Try to connect device directly");
                        connectDevice(context,item,gattCallback,callBack);
                        return;
                    }
                }
            }

            for(BluetoothDevice item : cachedDevices) {
                if (item.getAddress().toUpperCase().equals(mac.toUpperCase())) {
                    TLog.logi(TAG, "Try to connect device via cache");
                    connectDevice(context,item,gattCallback,callBack);
                    return;
                }
            }

            // Nothing matched: the request is queued and a scan started, and the connection is
            // then opened from onScan when the device advertises.
            scanForConnect(context,gattCallback,callBack,mac);
            TLog.logi(TAG,"-- Try to connect device by scan");

        } else {
            TLog.logi(TAG, "SCM connect Device error >>>>> SDK version too low : API" + String.valueOf(Build.VERSION.SDK_INT));
            return;
        }
    }


    /**
     * Opens GATT with autoConnect false and hands the handle to the callback of the connect() call
     * it serves. One connect() call opens at most one connection: a scan task is removed once its
     * device is seen.
     */
    @TargetApi(18)
    private void connectDevice(Context context, BluetoothDevice device, BluetoothGattCallback gattCallback, SelvodorConnectDeviceCallBack callBack) {

        // A null device or gattCallback drops the request without notice; with a null callBack,
        // connectGatt is not called.
        if (device == null || gattCallback == null) {
            return;
        }

       if(callBack != null){
           callBack.findDeviceToConnect(device.connectGatt(context, false, gattCallback));
       }
    }


    /**
     * Queues one connect request per MAC string: an earlier task with an equal MAC, compared as an
     * exact string, is replaced, so only the newest callbacks are served. startScan runs on every
     * call.
     */
    private void scanForConnect(Context context,BluetoothGattCallback gattCallback,SelvodorConnectDeviceCallBack callBack,String mac) {
        if (TextUtils.isEmpty(mac)) {
            TLog.loge(TAG, "mac address is empty,cannot start scanforconnect");
            return;
        }
        // Uses the same lock as onScan, which walks and trims this list from scan callbacks.
        synchronized (this) {
            ArrayList<ConnectParam> deletes = new ArrayList<>();
            for (ConnectParam param : scanForConnectTask) {
                if (param != null && !TextUtils.isEmpty(param.mac) && param.mac.equals(mac)) {
                    deletes.add(param);
                }
            }
            scanForConnectTask.removeAll(deletes);

            ConnectParam param = new ConnectParam(context,gattCallback,callBack,mac);
            scanForConnectTask.add(param);
        }
        startScan();
    }


    /**
     * Reads the advertisement as length-prefixed AD structures (one length byte, then type and
     * data) to find the first manufacturer-specific one, type 0xFF, then reads a model id at fixed
     * offsets counted from its end. Returns null when there is no such structure, when it holds
     * fewer than 11 bytes, or when the marker bytes do not read "1168".
     */
    private String generateModeId(byte[] scanRecord) {
        boolean validFlag = false;
        byte[] validByte = null;

        for(int i = 0; i < scanRecord.length; i++) {
            // A zero length byte is padding; the loop steps one byte past it.
            int length = scanRecord[i] & 0xff;

            if (length != 0) {
                if (i + 1 >= scanRecord.length) {
                    break;
                }
                int type = (scanRecord[i + 1]) & 0xff;

                if (type == 0XFF) {
                    // The copy of length bytes starting at the type byte must fit in the record; a
                    // truncated structure ends the search.
                    if (length > scanRecord.length - i - 1) {
                        break;
                    }
                    // 发现有效byte
                    validByte = new byte[length];
                    // validByte[0] is the 0xFF type byte and the rest is its data, so a structure
                    // with length 12 gives 12 bytes.
                    System.arraycopy(scanRecord, i + 1, validByte, 0, length);
                    validFlag = true;
                    break;
                } else {
                    // Skips this structure's type and data bytes; the loop's i++ then lands on the
                    // next length byte. For example, length 2 at i=0 moves on to i=3.
                    i += length;
                }
            }
        }

        String modelId = null;
        // At least 11 bytes are needed because indexes 6 to 10 of the reversed copy are read.
        if (validFlag && validByte != null && validByte.length >= 11) {
            // 数据为倒序，故在这里需要倒过来
            byte[] finalByte = new byte[validByte.length];
            // After reversal finalByte[k] is validByte[n-1-k], so indexes count back from the end
            // of the data and the type byte ends up last.
            for(int i = 0; i < validByte.length; i++) {
                finalByte[i] = validByte[validByte.length - 1 - i];
            }

            // Both marker bytes become unsigned decimal strings and are joined with no separator;
            // for example, bytes 1 and 23 give "123".
            String front = "" + (finalByte[9] & 0xff) + (finalByte[10] & 0xff);
            if (front.equals("1168")) {
                // Each id byte becomes two lowercase hex digits, left-padded with zero, so 0x0A
                // gives "0a".
                String tmpName1 = Integer.toHexString(finalByte[7] & 0xff);
                if (tmpName1.length() < 2) {
                    tmpName1 = "0" + tmpName1;
                }
                String tmpName2 = Integer.toHexString(finalByte[6] & 0xff);
                if (tmpName2.length() < 2) {
                    tmpName2 = "0" + tmpName2;
                }
                // Byte 8 sets the order: with finalByte[7]=0x0A and finalByte[6]=0x3C, the value 2
                // gives "3c0a" and any other value gives "0a3c".
                if ((finalByte[8] & 0xff) == 0X02) {
                    // big edian, 高位在后
                    modelId = tmpName2 + tmpName1;
                } else {
                    // little edian
                    modelId = tmpName1 + tmpName2;
                }
            }
        }
        return modelId;
    }


    /**
     * Returns the table key whose entry matches the advertised name: matchType "1" needs the exact
     * name and "0" a prefix. HashMap order is unspecified, so when several entries match, which
     * key is returned is not fixed.
     */
    private String getSelvodorOwnDevice(String deviceName) {
        if (TextUtils.isEmpty(deviceName)
                || selvodorSpecialDevice == null
                || selvodorSpecialDevice.size() == 0) {
            return null;
        }

        String selvodorOwnDeviceModeId = null;
        if(selvodorSpecialDevice != null && selvodorSpecialDevice.size() != 0){
            Iterator<Map.Entry<String, SelvodorDeviceConfig>> iter = selvodorSpecialDevice.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, SelvodorDeviceConfig> entry = iter.next();
                final String key = entry.getKey();
                SelvodorDeviceConfig val = entry.getValue();
                if(val != null){
                    if("1".equals(val.matchType) && deviceName.equals(val.bleName)){
                        selvodorOwnDeviceModeId = key;
                        TLog.logi(TAG, "Found Selvodor Own Device FullMatch>>>> " + val.bleName);
                        return selvodorOwnDeviceModeId;
                    }
                    else if("0".equals(val.matchType) && deviceName.startsWith(val.bleName)){
                        selvodorOwnDeviceModeId = key;
                        TLog.logi(TAG, "Found Selvodor Own Device PreMatch>>>> " + val.bleName);
                        return selvodorOwnDeviceModeId;
                    }
                }
            }
        }
        else{
            TLog.loge(TAG, "alijkspecialDevice map is null or empty");
            return null;
        }
        return null;
    }

    @TargetApi(18)
    private void onScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        filterNormalLog(device);

        // 首先，过滤部分无效数据
        if (scanRecord == null || scanRecord.length <= 11) {
            return;
        }

        if (device == null) {
            return;
        }


        boolean isSelvodorDevice = false;
        String modelId = null;

        // Names can be null; getSelvodorOwnDevice returns null for them, so such devices go to
        // advertisement parsing.
        String deviceName = device.getName();

        // 如果在配置中能找到该名字，则说明是阿里自己的设备
        String ifSelvodorOwnDevice = getSelvodorOwnDevice(deviceName);
        if(!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(ifSelvodorOwnDevice)){
            modelId = ifSelvodorOwnDevice;
            isSelvodorDevice = true;
        }
        else{
            // 否则从广播数据生成modeId
            modelId = generateModeId(scanRecord);
        }
        filterDeviceLog(device,modelId);

        // 向设备列表中添加，供主动连接使用
        boolean foundDeviceInCache = false;
        // Walks the whole cache; the flag only keeps a second entry for the same address out.
        for(BluetoothDevice item : cachedDevices) {
            if (item.getAddress().toUpperCase().equals(device.getAddress().toUpperCase())) {
                foundDeviceInCache = true;
            }
        }

        if (!foundDeviceInCache) {
            cachedDevices.add(device);
        }


        // 上报该信息的外设扫描信息
        BLEDeviceModel model = new BLEDeviceModel();
        model.mac = device.getAddress();
        model.model = modelId;
        model.name = deviceName;
        // 1 only for a name-table match; a model id parsed from the advertisement still gives 0.
        model.deviceSource = isSelvodorDevice ? 1 : 0;

        // Sent for every advertisement that passes the filters, so the listener may see the same
        // device many times; model can be null.
        if (mFindBLECallBack != null){
            mFindBLECallBack.onScanResult(model);
        }

        if (isBroadcase) {
            if (broadwebView != null) {
                ScriptHandler.notifyJsOnLog(broadwebView, ">>> 扫描到设备-- mac:" + device.getAddress() + " ||  name:" + deviceName );
            }
        }


        // Every queued task for this MAC is served, then all of them are removed after the loop,
        // so the list is not changed while it is being iterated.
        synchronized (this) {
            List<ConnectParam> targetParam = new ArrayList<>();
            for(ConnectParam param : scanForConnectTask) {
                if(param != null && param.mac.toUpperCase().equals(device.getAddress().toUpperCase())) {
                    TLog.logi(TAG,"Start Connect to device during scan-- mac:" + device.getAddress() + " ||  name:" + deviceName  );
                    targetParam.add(param);
                    connectDevice(param.context,device,param.gattCallback,param.callBack);

                }
            }
            scanForConnectTask.removeAll(targetParam);
        }

        // 检查是否需要主动停止扫描
        checkAndStopScan();
    }


    /**
     * Logs each address once per scan session, compared without case; startScan empties the list.
     */
    private void filterNormalLog(BluetoothDevice device) {
        boolean found = false;
        for(BluetoothDevice d : foundAllDevices) {
            if (d.getAddress().equalsIgnoreCase(device.getAddress())) {
                found = true;
                break;
            }
        }
        if (!found) {
            TLog.logi(TAG, "Found BLE device mac:" + device.getAddress() + "| name:" + device.getName());
            foundAllDevices.add(device);
        }
    }


    /**
     * The same one-time logging as filterNormalLog with the derived model id added; it runs for
     * every device that passed onScan's filters.
     */
    private void filterDeviceLog(BluetoothDevice device,String modelId) {
        boolean found = false;
        for(BluetoothDevice d : foundSelvodorDevices) {
            if (d.getAddress().equalsIgnoreCase(device.getAddress())) {
                found = true;
                break;
            }
        }
        if (!found) {
            TLog.logi(TAG, "Found Selvodor BLE device mac:" + device.getAddress() + "| name:" + device.getName() + " |modelId:" + modelId);
            foundSelvodorDevices.add(device);
        }
    }


    /**
     * Drops all pending connect requests without calling their callbacks, then stops the scan.
     */
    public void forceStopScan() {
        scanForConnectTask.clear();
        stopScan();
    }

    /**
     * Runs after each scan result; the scan stops only when the pairing scene is not scanning and
     * no connect task is waiting.
     */
    public void checkAndStopScan() {
        // 如果配网模式已经开启，则不必停止
        if(PairScene.getInstance().isPairScaning) {
            return;
        }

        if(scanForConnectTask != null && scanForConnectTask.size() > 0) {
            // 还有扫描队列中任务，则暂不停止
        } else {
            stopScan();
        }
    }


    @TargetApi(18)
    public void startScan() {
        if (Build.VERSION.SDK_INT < 18) {
            TLog.logi(TAG, "SCM startScan error >>>>> SDK version too low : API" + String.valueOf(Build.VERSION.SDK_INT));
            return;
        }

        try {
            //注册
            if(GlobalConfig.context != null) {
                // Registered here and unregistered in stopScan, so power events reach web pages
                // only between the two; a failed registration is printed and ignored.
                GlobalConfig.context.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        TLog.logi(TAG,"-- start scan");
        foundSelvodorDevices.clear();
        foundAllDevices.clear();

        //打开发现
        if (Build.VERSION.SDK_INT > 21) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                if (scannerSettings == null) {
                    scannerSettings = getScannerSettings();
                }
                if (scannerCallback == null) {
                    scannerCallback = getScannerCallback();
                }
                // A null filter list means no filtering.
                scanner.startScan(null, scannerSettings, scannerCallback);
            }
        } else {
            if (scanCallback == null) {
                scanCallback = getLeScanCallback();
            }
            adapter.startLeScan(scanCallback);
        }
    }


    /**
     * Unlike forceStopScan, this leaves the scan running.
     */
    public void clearScanTask() {
        scanForConnectTask.clear();
    }


    @TargetApi(18)
    public void stopScan() {
        if (Build.VERSION.SDK_INT < 18) {
            TLog.logi(TAG, "SCM stop Scan error >>>>> SDK version too low : API" + String.valueOf(Build.VERSION.SDK_INT));
            return;
        }

        try {
            if(GlobalConfig.context != null) {
                GlobalConfig.context.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TLog.logi(TAG,"-- stop scan");
        if (Build.VERSION.SDK_INT > 21) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(scannerCallback);
            }
        } else {
            adapter.stopLeScan(scanCallback);
        }
    }

    /**
     * Holds a single listener: a later call replaces the earlier one, and null stops the reports.
     */
    public void setFindBLECallback(IScanBLECallBack callback) {
        mFindBLECallBack = callback;
    }


    @TargetApi(18)
    public void getDeviceSN(String mac, final IGetDeviceSNListner deviceSNListner) {
        if (Build.VERSION.SDK_INT >= 18) {

            // 连接
            connect(context, mac, new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    super.onConnectionStateChange(gatt, status, newState);
                    // Any other new state is reported as CONNECT_DEVICE_FAIL and the handle is
                    // released.
                    if (newState == BluetoothGatt.STATE_CONNECTED) {
                        gatt.discoverServices();
                    }
                    else {
                        TLog.logi(TAG, "Get Device SN Fail >> connect device fail");
                        deviceSNListner.getSNFail(IGetDeviceSNListner.ERROR_CODE.CONNECT_DEVICE_FAIL);
                        gatt.disconnect();
                        gatt.close();
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicRead(gatt, characteristic, status);
                    if (status != BluetoothGatt.GATT_SUCCESS || characteristic.getValue() == null) {
                        TLog.logi(TAG, "Get Device SN Fail >> read characteristic fail, status:" + status);
                        deviceSNListner.getSNFail(IGetDeviceSNListner.ERROR_CODE.NO_CHARACTER_FOUND);
                        gatt.disconnect();
                        gatt.close();
                        return;
                    }
                    // The bytes are decoded with the platform default charset and passed on
                    // without trimming.
                    String stringValue = new String(characteristic.getValue());

                    deviceSNListner.getSNSuccess(stringValue);

                    gatt.disconnect();
                    gatt.close();
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    super.onServicesDiscovered(gatt, status);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        BluetoothGattCharacteristic characteristic = null;
                        // Matching uses the full 128-bit UUID string, ignoring case, against what
                        // BluetoothUtil builds from "2A25".
                        UUID targetUUID = BluetoothUtil.getSingleInstance().get128uuid("2A25");

                        for (BluetoothGattService s : gatt.getServices()) {
                            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                                if (c.getUuid().toString().equalsIgnoreCase(targetUUID.toString())) {
                                    TLog.logi(TAG, "Found target characterisic: " + "2a25");
                                    characteristic = c;
                                }
                            }
                            // Stops at the first service that holds a match; within that service a
                            // later match replaces an earlier one.
                            if (characteristic != null) {
                                break;
                            }
                        }

                        if (characteristic == null) {
                            deviceSNListner.getSNFail(IGetDeviceSNListner.ERROR_CODE.NO_CHARACTER_FOUND);
                            gatt.disconnect();
                            gatt.close();
                        }
                        else {
                            gatt.readCharacteristic(characteristic);
                        }
                    }
                    else {
                        deviceSNListner.getSNFail(IGetDeviceSNListner.ERROR_CODE.GET_SERVICE_FAIL);
                        gatt.disconnect();
                        gatt.close();
                    }
                }
            }, new SelvodorConnectDeviceCallBack() {
                @Override
                public void findDeviceToConnect(BluetoothGatt gatt) {
                    // The returned gatt is not kept here; the callbacks above close it themselves.
                    TLog.logi(TAG, "Vendor GetSN start to connect");
                }
            });



        } else {
            return;
        }
    }
}
