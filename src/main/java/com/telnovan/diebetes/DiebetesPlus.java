/*
 * Runs one read of a Bluetooth glucose meter over an Android BluetoothGatt connection and returns
 * the collected records. readData holds lock, reads the serial number and writes the byte 0x05. It
 * then waits on datasReady, which other code must signal after appending records with addData and
 * reporting progress, or after setting an exception code. Progress goes to the Listener through
 * notifyProgress, and the last status sent is kept in preStatus, which readData checks. close
 * wakes any waiter and resets per-read state, so another read needs setGatt first.
 */
package com.telnovan.diebetes;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.telnovan.common.Flags;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DiebetesPlus {

    /**
     * Serial-number characteristic; readData stores its value as hex in sn, or "-" when no reply
     * comes within 5 seconds.
     */
    public final static  UUID DIEBETES_PLUS_SN_UUID =UUID.fromString("186bb418-5351-48b5-bf6d-2167639bc867");
    /**
     * 数据
     */
    private List datas = new ArrayList<>();
    /**
     * Held throughout readData; datasReady.await releases it while waiting, and code signalling
     * datasReady or scanReady must hold it.
     */
    public final Lock lock = new ReentrantLock();
    /**
     * 读属性的锁
     */
    public final Lock readPropertyLock =new ReentrantLock();
    /**
     * 读取condition
     */
    public final Condition readPropertyCondition = readPropertyLock.newCondition();
    /**
     * 防止用户重复读取 表示当前血糖的读的状态
     */
    private volatile int state = 0;
    /**
     * 读取datas不为空了
     */
    public final Condition datasReady = lock.newCondition();
    /**
     * 扫描
     */
    public final Condition scanReady = lock.newCondition();


    /**
     * Last status given to the listener. Besides being reset by close, it changes only through
     * notifyProgress with a listener set, or through setPreStatus. Otherwise it stays null and
     * readData fails as READING_INTERUPTTED.
     */
    private Status preStatus;
    private String sn;
    private Listener listener;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Set through setExceptionCode alongside errorMessage; readData checks it before the timeout,
     * so a reported error wins over READ_DATA_TOO_LONG.
     */
    private DiebetesServiceExceptionCode exceptionCode = null;
    private String errorMessage = null;
    private AtomicBoolean isReading = new AtomicBoolean(false);
    public AtomicInteger countNum = new AtomicInteger(0);

    private DiebetesPlusService service;

    private int maxWaitTime =120;

    /**
     * Makes a second close return early while one runs; cleared at the end so later closes run
     * again.
     */
    public AtomicBoolean isClosing  = new AtomicBoolean(false);
    public volatile boolean isConnected = false;
    private int count;




    public DiebetesPlus(BluetoothGatt mBluetoothGatt, DiebetesPlusService service) {
        gatt =mBluetoothGatt;
        this.service = service;
    }

    public DiebetesPlus(DiebetesPlusService service) {
        this.service = service;
    }

    /**
     * Each byte becomes two lowercase hex digits, so {0x0A, (byte) 0xFF} gives "0aff"; an empty
     * array gives "" and null gives "-".
     */
    private static String toHexString(byte[] value) {
        if (value == null) {
            return "-";
        }
        StringBuilder hexBuilder = new StringBuilder();
        for (byte v : value) {
            String hex = String.format("%02x", v);
            hexBuilder.append(hex);
        }
        return hexBuilder.toString();
    }

    /**
     * The listener gets the old preStatus and the new status, then the new one is stored. With no
     * listener nothing is stored, and an exception from the listener is logged and leaves
     * preStatus unchanged.
     */
    static void notifyProgress(DiebetesPlus diebetesPlus, Status status) {
        try {
            if (diebetesPlus.getListener() != null) {
                diebetesPlus.getListener().onProgress(diebetesPlus.getPreStatus(), status);
                diebetesPlus.setPreStatus(status);
            }
        } catch (Exception e) {
            Log.e("onProgress", "糖+回调进度监控函数出现异常", e);
        }
    }

    /**
     * Appends to the list readData returns, which stays the same object until close replaces it.
     */
    public void addData(DiebetesPlusData data) {
        datas.add(data);
    }


    /**
     * <关闭所有锁等待>
     */
    public void close() {
        // This runs before the isClosing check, so even an overlapping close calls it.
        service.closeOldConnectedDevices();
        if(isClosing.getAndSet(true)){
            Log.i("close","is already closing!");
            return;
        }
        try {
            if (gatt != null) {
                gatt.close();
            }
            service.getTryCloseBlueTooth().set(true);
            try {
                // Wakes a readData blocked on datasReady instead of letting it run out
                // maxWaitTime; signalAll needs the lock held.
                lock.lock();
                datasReady.signalAll();
            } finally {
                lock.unlock();
            }
            this.sn = null;
            this.datas = new ArrayList<>();
            this.errorMessage = null;
            this.exceptionCode = null;
            this.listener = null;
            this.preStatus = null;
            this.writeCharacteristic = null;
            state = 0;
            isReading.set(false);
            // With gatt null, readData throws READ_ERROR until setGatt supplies a connection.
            this.gatt = null;
            countNum.set(0);
        }finally {
            isClosing.set(false);
        }
    }


    public int getCount() {
        return count;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public DiebetesServiceExceptionCode getExceptionCode() {
        return exceptionCode;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public AtomicBoolean getIsReading() {
        return isReading;
    }

    public Listener getListener() {
        return listener;
    }

    public int getMAX_WAIT_TIME() {
        return maxWaitTime;
    }

    public String getMac() {
        return service.getMac();
    }

    public String getModel() {
        return service.getModel();
    }

    public Status getPreStatus() {
        return preStatus;
    }

    public String getSn() {
        return sn;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return "1.3.2";
    }

    public BluetoothGattCharacteristic getWriteCharacteristic() {
        return writeCharacteristic;
    }


    /**
     * <进度监控处理>
     */
    public void onProgress(Listener listener) {
        this.listener = listener;
    }

    /**
     * <读取血糖仪数据>
     *
     * @throws DiebetesPlusException
     */
    public List readData() throws DiebetesPlusException {
        if (gatt == null) {
            throw new DiebetesPlusException(DiebetesServiceExceptionCode.READ_ERROR,"读取异常,连接为空,重新scan获取DiebetesPlus实例");
        }
        // getAndSet returns the old flag, so of two overlapping calls only the first proceeds;
        // this throw sits before the try and leaves the running call's flag set.
        if (isReading.getAndSet(true)) {
            throw new DiebetesPlusException(DiebetesServiceExceptionCode.IS_ALREADY_READING,"已经正在读取中,请close后重试");
        }
        lock.lock();
        try {
            // state 1 means a read already succeeded. The switch then skips everything, so a
            // repeat call only reports DONE and returns the same list until close resets state to
            // 0.
            switch (state) {
                case 0:
                    BluetoothGattService diebetes6Service = gatt.getService(UUID.fromString("6ed025d2-622e-4b18-a14c-12999af2e0a0"));
                    if (diebetes6Service == null) {
                        throw new DiebetesPlusException(DiebetesServiceExceptionCode.READ_ERROR,"读取血糖仪过程中出现异常,血糖仪6ed025d2-622e-4b18-a14c-12999af2e0a0无法获取数据");
                    }
                    //获取sn
                    readPropertyLock.lock();
                    try {
                        BluetoothGattCharacteristic snCharacteristic = diebetes6Service.getCharacteristic(DIEBETES_PLUS_SN_UUID);
                        // The read completes through a GATT callback, so the thread waits on
                        // readPropertyCondition. Taking readPropertyLock before issuing the read
                        // keeps a signal sent under that lock from arriving before the await.
                        gatt.readCharacteristic(snCharacteristic);
                        boolean reuslt = readPropertyCondition.await(5, TimeUnit.SECONDS);
                        if(!reuslt){
                            sn = "-";
                        }else {
                            sn = "" + toHexString(snCharacteristic.getValue());
                        }
                    } finally {
                        readPropertyLock.unlock();
                    }
                    BluetoothGattCharacteristic ch3 = diebetes6Service.getCharacteristic(UUID.fromString("82d669f4-3b55-4b00-9241-7cb2c33b13b6"));
                    gatt.setCharacteristicNotification(ch3,true);//setNotification这个属性，
                    ch3.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                    writeCharacteristic = diebetes6Service.getCharacteristic(UUID.fromString("b22e4c83-3fe0-4ba4-be15-cafeb00fda79"));

                    if (writeCharacteristic != null) {
                        writeCharacteristic.setValue(new byte[]{0x05});
                        gatt.writeCharacteristic(writeCharacteristic);
                    }
                    // await returns false only when maxWaitTime seconds (120 by default) pass with
                    // no signal; lock is released meanwhile.
                    boolean reuslt = datasReady.await(maxWaitTime, TimeUnit.SECONDS);
                    if (this.exceptionCode != null) {
                        Log.e("readData()", "读取数据出现异常:" + exceptionCode.toString());
                        throw new DiebetesPlusException(this.exceptionCode, this.errorMessage);
                    }
                    if (!reuslt) {
                        throw new DiebetesPlusException(DiebetesServiceExceptionCode.READ_DATA_TOO_LONG,"读取时间过久,打断读取,重新尝试scan获取新的DiebetesPlus");
                    }
                    if (this.exceptionCode != null) {
                        throw new DiebetesPlusException(this.exceptionCode, this.errorMessage);
                    }
                    // A signal alone is not success: the last status must be READING_FINISHED. A
                    // wake-up before that was reported, such as one from close, ends as
                    // READING_INTERUPTTED.
                    if (preStatus == null || preStatus.getDiebetesPlusStatus() != DiebetesPlusStatus.READING_FINISHED) {
                        throw new DiebetesPlusException(DiebetesServiceExceptionCode.READING_INTERUPTTED,"读取被打断");
                    }
                    state = 1;
            }
        } catch (InterruptedException e) {
            throw new DiebetesPlusException(DiebetesServiceExceptionCode.READ_ERROR,"读取时间过久,打断读取,重新尝试scan获取新的DiebetesPlus");
        } catch (DiebetesPlusException e) {
            throw e;
        } catch (Exception e) {
            throw new DiebetesPlusException(DiebetesServiceExceptionCode.UNEXPECTED_EXCEPTION,"未知系统异常",e);
        } finally {
            // Runs on every exit, including failures, so the instance accepts another readData
            // afterwards.
            lock.unlock();
            isReading.set(false);
        }
        // DONE copies current and total from the last status, so a READING_FINISHED at 7 of 7
        // becomes DONE at 7 of 7.
        Status doneStatus = new Status(DiebetesPlusStatus.DONE);
        if (preStatus != null) {
            doneStatus.setCurrent(preStatus.getCurrent());
            doneStatus.setTotal(preStatus.getTotal());
        }
        notifyProgress(this, doneStatus);
        Log.w("log",Flags.FALSE_VALUE+"");

        service.writeLog();
        return datas;
    }


    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setExceptionCode(DiebetesServiceExceptionCode exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    /**
     * Closes the previous connection before replacing it.
     */
    public synchronized void setGatt(BluetoothGatt gatt) {
        if(this.gatt!=null){
            this.gatt.close();
        }
        this.gatt = gatt;
    }

    public void setIsReading(AtomicBoolean isReading) {
        this.isReading = isReading;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
    public void setMAX_WAIT_TIME(int MAX_WAIT_TIME) {
        this.maxWaitTime = MAX_WAIT_TIME;
    }

    public void setPreStatus(Status preStatus) {
        this.preStatus = preStatus;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setWriteCharacteristic(BluetoothGattCharacteristic writeCharacteristic) {
        this.writeCharacteristic = writeCharacteristic;
    }


}
