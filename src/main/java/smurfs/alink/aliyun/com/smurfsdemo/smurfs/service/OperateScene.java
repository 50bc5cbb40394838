/*
 * Runs one Bluetooth LE session for a web page. Page commands arrive as CmdModel in cmdProcess,
 * which enters or exits, starts a connection through SmurfsCentralManager, or finds a GATT
 * characteristic to write, read or subscribe. Connection events come back through the
 * BluetoothGattCallback built in setDelegate. On connect it bonds first if needPair demands it,
 * then discovers services after 500 ms. Only a successful discovery sets isReady and tells the
 * page through ScriptHandler. The fields central, device, isReady and deviceServiceLock are
 * written both by command calls and by GATT callbacks, so characteristic commands work only after
 * connect and discovery have finished.
 */
package smurfs.alink.aliyun.com.smurfsdemo.smurfs.service;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.taobao.windvane.webview.IWVWebView;

import com.taobao.tao.log.TLog;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import smurfs.alink.aliyun.com.smurfsdemo.smurfs.base.SmurfsCentralManager;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.model.CmdModel;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.utils.BluetoothUtil;
import smurfs.alink.aliyun.com.smurfsdemo.smurfs.utils.DataConvertUitl;

@SuppressWarnings("deprecation")
public class OperateScene {
    /**
     * Set true only when service discovery succeeds. It is cleared on disconnect, on connect
     * failure and in exit. Characteristic commands need it, and "connect" only re-reports
     * readiness while it is true.
     */
    public boolean isReady = false;
    /**
     * Replaced on every connection-state callback and used for the name and address sent to the
     * page.
     */
    private BluetoothDevice device;
    /**
     * Set while createBond is running, so a repeated connected event does not start a second bond.
     */
    private boolean isPairing = false;
    private boolean isConnect = false;
    /**
     * When true, each successful characteristic write is followed by executeReliableWrite.
     */
    private boolean isReliableWrite = false;
    private boolean isReconnect = false;
    /**
     * GATT handle supplied by connectDeviceCallBack. closeBLEConenct disconnects, closes and nulls
     * it.
     */
    private BluetoothGatt central;
    private SmurfsCentralManager.SelvodorConnectDeviceCallBack connectDeviceCallBack;
    private BluetoothGattCallback gattCallback;
    private CmdHandler cmdHandler;
    private SmurfsCentralManager centralManager;
    private ScriptHandler mScriptHandler;
    /**
     * The Bluetooth standard Client Characteristic Configuration descriptor, written by the
     * "notify" command to turn on indications or notifications.
     */
    private static final UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * True while a discovery is scheduled or awaiting its result, so connectedDevice cannot queue
     * a second one. It is reset when the result arrives, on disconnect or failure, and in enter
     * and exit.
     */
    private boolean deviceServiceLock = false;
    private static final String Tag = "SmurfsOSalijk";
    private final boolean needPair;
    private String moudleName;
    private String mac;
    public Context context;

    public OperateScene(Context context,String moudleName, String mac, boolean needPair) {
        this.context = context;
        this.moudleName = moudleName;
        this.mac = mac;
        this.needPair = needPair;
        this.cmdHandler = new CmdHandler(this);
        this.centralManager = SmurfsCentralManager.getInstance();
        this.mScriptHandler = new ScriptHandler(this);
        // Must run before any connect, because cmdProcess hands gattCallback to
        // centralManager.connect.
        setDelegate();
        if (needPair) {
            BluetoothUtil.getSingleInstance().setTargetDeviceMac(mac);
        }

        // The manager reports the BluetoothGatt it opened through this callback, and that GATT is
        // the handle every later command uses.
        connectDeviceCallBack = new SmurfsCentralManager.SelvodorConnectDeviceCallBack() {
            @Override
            public void findDeviceToConnect(BluetoothGatt gatt) {
                OperateScene.this.central = gatt;
            }
        };
    }

    public String getMac(){
       return this.mac;
    }
    public void setMac(String mac){
        this.mac = mac;
    }
    public String getMoudleName() {
        return moudleName;
    }
    public void setMoudleName(String moudleName) {
        this.moudleName = moudleName;
    }

    public void injectWebView(IWVWebView webView){
        // ScriptHandler delivers all onMessage, onReady, onLog and onReceived notifications to
        // this page.
        mScriptHandler.setWebView(webView);
    }

    public void enter(){
        mScriptHandler.checkAndConnectBLE();
        deviceServiceLock = false;
        // Paired with unregisterBondReceiver in exit, so enter and exit are expected to alternate.
        BluetoothUtil.getSingleInstance().registerBondRecevier();

    }

    public void exit(){

        // The BluetoothGatt API exists only from API 18, so on older systems only the page
        // detachment and lock reset below run.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            closeBLEConenct();
            if(centralManager != null)
            {
                centralManager.stopScan();
                centralManager.clearScanTask();
            }
            isReady = false;
            device = null;
            central = null;
        }
        if (mScriptHandler != null) {
            // Detaches the page so that later notifications are not tied to it.
            mScriptHandler.setWebView(null);
        }
        deviceServiceLock = false;
        BluetoothUtil.getSingleInstance().unregisterBondReceiver();

    }

    /**
     * Disconnect and close each sit in their own try, so close still runs if disconnect throws.
     * Nulling central makes a second call do nothing.
     */
    private void closeBLEConenct(){
        //close central and device
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            if(central != null){
                try{
                    central.disconnect();
                    TLog.logi(Tag,"gatt device disconnected");
                }catch (Exception e){
                    TLog.logi(Tag,"disconnect BLE connection error >>> " +e.toString());
                }

                try{
                    central.close();
                    TLog.logi(Tag,"gatt device closed");
                }catch (Exception e){
                    TLog.logi(Tag,"close BLE connection error >>> " +e.toString());
                }
                central = null;
            }
        }

    }
    @TargetApi(18)
    public void cmdProcess(CmdModel cmdModel){
        TLog.logi(Tag,"cmdProcess:" + cmdModel.toString());
        mScriptHandler.notifyJsOnLog(">>> native recived cmd:" + cmdModel.toString());
        String method = cmdModel.getMethod();
        if(method.equals("enter"))
        {
            enter();
        }else if(method.equals("exit"))
        {
            exit();
        }else if(method.equals("connect")){
            // Reports powerOff to the page but does not return, so the ready check and connect
            // step still run.
            if(SmurfsCentralManager.getInstance().centralStatus =="powerOff"){
                mScriptHandler.notifyJsOnMessage("powerOff","","","","");
            }
            if(isReady){
                mScriptHandler.notifyJsOnReady();
            }else{
                TLog.logi(Tag,"Start connect Device");
                if(central != null){
                    // Closes the previous handle before opening a new one. central is replaced
                    // only when connectDeviceCallBack fires.
                    central.close();
                }
                centralManager.connect(context,mac,gattCallback,connectDeviceCallBack);

            }

        }else if(method.equals("disconnect")){

            // Unlike exit, this leaves isReady unchanged. Later characteristic commands are still
            // refused because central is now null.
            closeBLEConenct();
            if(centralManager != null)
            {
                centralManager.stopScan();
            }
        }else if(method.equals("info")){

        }else {
            // All three must hold: device comes from a connection event, isReady from discovery,
            // and central from the manager callback.
            if(device != null && isReady && central != null){
                BluetoothGattCharacteristic targetCharacteristic = null;
                UUID targetUUID = cmdModel.get128UUID();
                // Matches on the string form of the UUID. The inner loop keeps scanning, so the
                // last match inside a service wins. The outer loop stops at the first service that
                // has a match, so if two services share a UUID, the earlier service's
                // characteristic is used.
                for(BluetoothGattService s : central.getServices()) {
                    for (BluetoothGattCharacteristic c : s.getCharacteristics()){
                        if(c.getUuid().toString().equals(targetUUID.toString())){
                            targetCharacteristic = c;
                            TLog.logi(Tag,"Target character found: " + targetUUID.toString());

                        }
                    }
                    if(targetCharacteristic != null){
                        break;
                    }
                }
                if(targetCharacteristic == null){
                    String log = "cannot find target character:" + cmdModel.getUUIDString() + "的characteristic";
                    TLog.loge(Tag,log);
                    // Returns silently after logging; the page gets no message for an unknown
                    // characteristic.
                    return;
                }
                if(method.equals("write")){

                    // Default write type asks the peripheral for a response, so
                    // onCharacteristicWrite reports the outcome as didWrite.
                    targetCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    byte[] value = DataConvertUitl.decodeBase64(cmdModel.getData());
                    targetCharacteristic.setValue(value);
                    central.writeCharacteristic(targetCharacteristic);
                    TLog.logi(Tag,"write characterristic: " +  targetCharacteristic.getUuid().toString() +
                            "|  Value: " + cmdModel.getData().toString() + "|  Byte: " + Arrays.toString(value));
                }else if(method.equals("pass")){
                    // "pass" writes the same base64-decoded data without a response and without
                    // logging.
                    targetCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    byte[] value = DataConvertUitl.decodeBase64(cmdModel.getData());
                    targetCharacteristic.setValue(value);
                    central.writeCharacteristic(targetCharacteristic);
                }else if(method.equals("read")){
                    // The value arrives asynchronously in onCharacteristicRead and is forwarded
                    // through decodeDataAndNotify.
                    central.readCharacteristic(targetCharacteristic);
                }else if(method.equals("notify")){
                    // monitorMethod is 1 for indicate, 2 for notify, and stays 0 when neither
                    // property bit is set. Indicate is checked first, so a characteristic
                    // supporting both gets indications. With neither bit set, result stays false
                    // and the failure log below runs.
                    int monitorMethod = 0;
                    BluetoothGattDescriptor descriptor = targetCharacteristic.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
                    boolean result = false;
                    if((targetCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0){
                        monitorMethod  = 1;
                        result = descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    }else if((targetCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0){
                        monitorMethod  = 2;
                        result = descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    }

                    if(result){
                        if(monitorMethod == 1){
                            TLog.logi(Tag,"indicate characteristic set value success:" + targetCharacteristic.getUuid().toString());
                        }else if(monitorMethod == 2){
                            TLog.logi(Tag,"notify characteristic set value success:" + targetCharacteristic.getUuid().toString());
                        }else {
                            TLog.loge(Tag,"Monitor characteristic set value fail:" + targetCharacteristic.getUuid().toString() +"<<< "+"Neithor notify nor indicate");
                        }

                        // The descriptor write tells the peripheral to send updates.
                        // setCharacteristicNotification lets Android route them to
                        // onCharacteristicChanged.
                        central.writeDescriptor(descriptor);
                        central.setCharacteristicNotification(targetCharacteristic,true);
                    }else{
                        TLog.loge(Tag,"Monitor characteristic set Value fail:" +targetCharacteristic.getUuid().toString() );
                    }
                }else if(method.equals("stopNotify")){
                    // Only turns off local delivery; the descriptor on the peripheral is not
                    // rewritten.
                    central.setCharacteristicNotification(targetCharacteristic,false);
                }

            }else{
                mScriptHandler.notifyJsOnLog(">>> Device not connected cmd:" + cmdModel.toString());
            }
        }
    }

    @TargetApi(18)
    private void connectedDevice(){
        mScriptHandler.notifyJsOnMessage("connected","","",device.getName(),device.getAddress());
        TLog.logi(Tag,"Device Connected-- mac:" + device.getAddress() + " ||  name:" + device.getName());
        discoverService();
    }
    @TargetApi(18)
    private void discoverService(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if(!deviceServiceLock){
                deviceServiceLock = true;
                TLog.logi(Tag,"start Discover services");
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // central may have been closed and nulled during the 500 ms wait, for
                        // example by a disconnect.
                        if(central != null){
                            central.discoverServices();
                        }
                        timer.cancel();
                    }
                },500);

                isConnect = true;
            }else{
                TLog.loge(Tag,"discover service in lock");
            }
        }
    }
    @TargetApi(18)
    private void setDelegate() {

        gattCallback = new BluetoothGattCallback() {
            @TargetApi(18)
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);

                // device is refreshed from every event, so the disconnect and failure branches can
                // name the device.
                device = gatt.getDevice();
                TLog.logi(Tag,"DeviceState-- status:" + status  + " ||  newState:" + newState);

                if(newState == BluetoothProfile.STATE_CONNECTED){

                    // Bonding runs only when needPair is set and the device is not yet bonded.
                    // While a bond is in progress, further connected events are ignored. Success
                    // continues into connectedDevice; failure only reports failToPair.
                    if(device.getBondState() != BluetoothDevice.BOND_BONDED  && needPair){
                        if(!isPairing){
                            TLog.logi(Tag,"Device need pair and not boned ,start Pair Process >>>>>> deviceName: " + device.getName() + "  deviceMac:" + device.getAddress());
                            isPairing = true;
                            BluetoothUtil.getSingleInstance().createBond(device, new BluetoothUtil.PairDeviceCallBack() {

                                @Override
                                public void onPairSuccess() {
                                    isPairing = false;
                                    connectedDevice();
                                }

                                @Override
                                public void onPairFail() {
                                    isPairing = false;
                                    // device may have been nulled by exit while bonding was in
                                    // progress.
                                    if(device != null) {
                                        TLog.loge(Tag,"Device pair fail >>>> deviceName:" + device.getName() + "  deviceMac: " + device.getAddress());
                                        mScriptHandler.notifyJsOnMessage("failToPair","","",device.getName(),device.getAddress());
                                    }
                                }
                            });
                        }
                    }else{
                        connectedDevice();
                    }

                }

                else if (newState == BluetoothProfile.STATE_DISCONNECTED){
                    // Releases the discovery lock first, then tells the page, closes the handle
                    // and clears the readiness flags.
                    deviceServiceLock = false;
                    TLog.loge(Tag,"Device disconnected-- mac:" + device.getAddress() + " ||  name:" + device.getName());
                    mScriptHandler.notifyJsOnMessage("disconnect","","",device.getName(),device.getAddress());
                    closeBLEConenct();
                    isReady = false;
                    isConnect = false;
                }else
                {
                    //连接失败
                    if(status != BluetoothGatt.GATT_SUCCESS){
                        deviceServiceLock = false;
                        TLog.loge(Tag,"Connect device failed！！！:" + device.getAddress() + " ||  name:" + device.getName());
                        isConnect = false;
                        isReady = false;
                        mScriptHandler.notifyJsOnMessage("failToConnect","","",device.getName(),device.getAddress());
                        closeBLEConenct();
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // The lock is released before any retry so discoverService can schedule again. A
                // failed discovery retries after another 500 ms, with no limit on attempts.
                deviceServiceLock = false;
                if(status == BluetoothGatt.GATT_SUCCESS){
                    isReady = true;
                    TLog.logi(Tag,">>>>> Services Found <<<<<");
                    mScriptHandler.notifyJsOnReady();
                }else{
                    TLog.loge(Tag,">>>>> Services Found error ,try discover server again<<<<<");
                    discoverService();
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                // The read status is not checked, so the characteristic's current value is
                // forwarded even after a failed read.
                decodeDataAndNotify(characteristic);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);

                if(status == BluetoothGatt.GATT_SUCCESS){

                    TLog.logi(Tag,"Character write success >>> uuid:" + DataConvertUitl.to16UUIDOr128UUID(characteristic.getUuid().toString()) + " | value:" + new String(characteristic.getValue()));
                    // The page receives the written bytes as base64 and the UUID in the form
                    // produced by to16UUIDOr128UUID, matching what onReceived uses.
                    mScriptHandler.notifyJsOnMessage("didWrite",
                            DataConvertUitl.encodeBase64(characteristic.getValue()),
                            DataConvertUitl.to16UUIDOr128UUID(characteristic.getUuid().toString())
                            ,"", "");

                    if(isReliableWrite)
                        gatt.executeReliableWrite();

                }else{
                    TLog.loge(Tag,"Character write fail >>> uuid:" + DataConvertUitl.to16UUIDOr128UUID(characteristic.getUuid().toString()));

                    mScriptHandler.notifyJsOnError("Character write fail >>> uuid:" + DataConvertUitl.to16UUIDOr128UUID(characteristic.getUuid().toString()));
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);

                decodeDataAndNotify(characteristic);
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
                TLog.logd(Tag,"Reliable Write " + ((status == BluetoothGatt.GATT_SUCCESS) ? "Success":"Fail"));
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
            }

            /**
             * 读到数据主动上报给js，read和changed时都会调用
             * @param characteristic
             */
            private void decodeDataAndNotify(BluetoothGattCharacteristic characteristic){
                // Values go to the page base64-encoded, keyed by the UUID from to16UUIDOr128UUID.
                mScriptHandler.notifyJsOnReceived(DataConvertUitl.to16UUIDOr128UUID(characteristic.getUuid().toString())
                        ,DataConvertUitl.encodeBase64(characteristic.getValue()));
            }
        };
    }
}
