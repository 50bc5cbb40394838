/*
 * Queues device readings, stores them in a local SQLite table and uploads them one row at a time
 * on a dedicated looper thread. upload() adds an item to an in-memory list, then posts a save
 * message that writes the list into the table and an upload message that sends the first pending
 * row. Rows go out over the IoT uploader (source 0) or the mtop business (any other source), and
 * each result callback deletes, keeps or retries that row and schedules the next pass. mUploading
 * limits this to one row in flight, and mFirstRealTimeId makes rows saved by the current instance
 * go out before older leftovers.
 */
package com.taobao.selvodor.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.taobao.alijk.GlobalConfig;
import com.taobao.selvodor.business.DeviceUploadBusiness;
import com.taobao.selvodor.business.out.DeviceDataUploadOutData;
import com.taobao.alijk.model.UserInfo;
import com.taobao.diandian.util.TaoLog;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.mobile.dipei.login.LoginUtil;

import java.util.ArrayList;

import mtopsdk.mtop.domain.MtopResponse;

import smurfs.alink.aliyun.com.smurfsdemo.device.DeviceManagerUtil;
import smurfs.alink.aliyun.com.smurfsdemo.device.listener.IPostDeviceDataListener;

public class UploadDataBinder extends Binder implements IPostDeviceDataListener, IRemoteBusinessRequestListener{

    private static final String TAG = "UploadDataBinder";

    /**
     * Created lazily by getInstance and cleared by destroy, so each call after a destroy builds a
     * new instance with a fresh thread and database connection.
     */
    private static UploadDataBinder mInstance;

    private UploadDataListener mListener;

    private static final int INVALID_ID = -1;
    //最早的实时数据,因为进行bc数据上传时，可能存在bc数据上传到一半，然后跳到实时数据，
    //这样会使一部分bc数据看起来像实时数据。
    private int mFirstRealTimeId = INVALID_ID;

    /**
     * Id, count and source of the row in flight, read by uploadData from cursor columns 0, 3 and
     * 4; the result callbacks use them to pick the row to delete and the count given to the
     * listener.
     */
    private int mCurrentId = INVALID_ID;
    private int mCurrentCount = INVALID_ID;

    private int mCurrentDeviceSource = INVALID_ID;
    /**
     * Row removed by the next MESSAGE_DELETE_CACHE_DATA; deleteCache skips values not above zero,
     * so INVALID_ID deletes nothing.
     */
    private int mDeleteId = INVALID_ID;

    /**
     * Set when a row is sent and cleared on every outcome, so at most one request is outstanding;
     * volatile because the result callbacks write it as well as the upload thread.
     */
    private volatile boolean mUploading = false;

    private LoginUtil mLoginUtil;

    /**
     *  SQL语句==========================================
     */
    private IntelligentCareDbHelper mDBHelper;

    /**
     * 上传线程需要的变量==========================================
     */
    private volatile Handler mHandler = null;

    /**
     * Message codes for the upload thread's handler; doAction keeps at most one pending message
     * per code.
     */
    private static final int MESSAGE_UPLOAD_CACHE_DATA = 1;
    private static final int MESSAGE_SAVE_CACHE_DATA = 2;
    private static final int MESSAGE_READ_CACHE_DATA = 3;
    private static final int MESSAGE_DELETE_CACHE_DATA = 4;

    private UploadThread mUploadThread = null;

    /**
     * Filled by upload() on the caller's thread and drained by saveCache; each access locks the
     * list itself.
     */
    private ArrayList<DataItem> mCacheLst;

    private DeviceUploadBusiness mDeviceBusiness = null;

    /**
     * The first call blocks until the upload thread has created its handler, because the
     * constructor waits for it.
     */
    public static UploadDataBinder getInstance() {
        if (mInstance == null) {
            mInstance = new UploadDataBinder();
        }

        return mInstance;
    }

    /**
     * Flushes queued items into the table on the calling thread before the database closes, then
     * drops pending messages and quits the looper so the thread's loop returns. Rows left in the
     * table are picked up by the next instance's upload 5000 ms after it starts.
     */
    public static void destroy() {
        TaoLog.Logd(TAG, "destroy");
        if (mInstance != null) {
            //将上传缓冲区的数据保存起来
            mInstance.saveCache();
            mInstance.mDBHelper.close();

            //删除所有消息
            if (mInstance.mHandler != null) {
                mInstance.mHandler.removeCallbacksAndMessages(null);
                mInstance.mHandler.getLooper().quit();
            }

            mInstance.destroyBusiness();
            mInstance = null;
        }
    }

    /**
     * Detaches this listener before destroying the business object and nulls the field; uploadData
     * builds a new one if an mtop upload is needed later.
     */
    private void destroyBusiness() {
        if (mDeviceBusiness != null) {
            mDeviceBusiness.setRemoteBusinessRequestListener(null);
            mDeviceBusiness.destroy();

            mDeviceBusiness = null;
        }
    }

    private DeviceManagerUtil mUploader;
    /**
     * Waits for the upload thread's handler, so the first scheduled upload and the first upload()
     * calls are queued.
     */
    private UploadDataBinder() {
        // If the wait is interrupted, the interrupt flag is restored and the loop ends with
        // mHandler possibly still null, in which case doAction drops every message.
        mUploadThread = new UploadThread();
        mUploadThread.start();
        synchronized (this) {
            while (mHandler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // The helper ignores the name and version passed here and uses "care" and version 3;
        // open() gets the writable database up front.
        mDBHelper = new IntelligentCareDbHelper(GlobalConfig.getApplication(), null, null, 1);
        mDBHelper.open();
        mUploader = DeviceManagerUtil.getInstance();
        mCacheLst = new ArrayList<DataItem>();
        mDeviceBusiness = new DeviceUploadBusiness();
        mDeviceBusiness.setRemoteBusinessRequestListener(this);

        //做一次上传
        doAction(5000, MESSAGE_UPLOAD_CACHE_DATA);

    }

    /**
     * Called only for rows whose id is at least mFirstRealTimeId; count is the count column stored
     * with that row.
     */
    public interface UploadDataListener {
        public void onUploadSuccess(int count);

        public void onUploadFail(MtopResponse response);
    }

    public void setListener(UploadDataListener listener) {
        mListener = listener;
    }

    class UploadThread extends Thread {

        public UploadThread() {
            super("UploadDataBinderThread");
        }

        @Override
        public void run() {
            // The looper must be prepared on this thread before the handler binds to it; loop()
            // then blocks and runs handleMessage here until destroy quits it.
            Looper.prepare();

            // Save, delete and upload messages run one after another on this thread, so a save or
            // delete posted earlier has finished before a later upload queries the table.
            mHandler = new Handler(Looper.myLooper()) {
                public void handleMessage(Message msg) {
                    if (msg != null) {
                        switch (msg.what) {
                            case MESSAGE_UPLOAD_CACHE_DATA:
                                uploadData();
                                break;
                            case MESSAGE_SAVE_CACHE_DATA:
                                saveCache();
                                break;
                            case MESSAGE_DELETE_CACHE_DATA:
                                deleteCache();
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
            synchronized (UploadDataBinder.this) {
                UploadDataBinder.this.notifyAll();
            }

            Looper.loop();
        }

    }

    /**
     * Items with an empty device id or data are dropped without notice. The save is posted with no
     * delay and the upload 10 ms later on the same queue, so the new row is in the table before
     * uploadData queries it.
     */
    public void upload(String deviceId, String data, int count, int deviceSource) {
        TaoLog.Logd(TAG, "upload: deviceId=[" + deviceId + "] data=[" + data + "] deviceSource=[" + deviceSource + ")");
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(data)) {
            DataItem item = new DataItem(deviceId, data, count, deviceSource);
            synchronized (mCacheLst) {
                mCacheLst.add(item);
            }
            //将缓存数据保存起来
            doAction(0, MESSAGE_SAVE_CACHE_DATA);
            //触发上传数据
            doAction(10, MESSAGE_UPLOAD_CACHE_DATA);
        }
    }

    @Override
    public void onPostSuccess() {
        TaoLog.Logd(TAG, "onPostSuccess: mCurrentId=[" + mCurrentId +"]");

        // Captured before the upload scheduled below can start another row and overwrite
        // mCurrentId.
        mDeleteId = mCurrentId;

        //如果请求的id小于mFirstRealTimeId,则是一条bc数据，不发送upload成功
        if (mListener != null && mCurrentId >= mFirstRealTimeId) {
            mListener.onUploadSuccess(mCurrentCount);
        }
        //应先删除数据，避免在删除数据之前再次调用uploadData.
        doAction(0, MESSAGE_DELETE_CACHE_DATA);
        // Clearing the flag before scheduling lets the next pass go ahead; while the flag is set,
        // uploadData only postpones itself by 5000 ms.
        mUploading = false;
        doAction(10, MESSAGE_UPLOAD_CACHE_DATA);

    }

    @Override
    public void onPostFail(MtopResponse mtopResponse) {
        TaoLog.Logd(TAG, "onPostFail: mCurrentId=[" + mCurrentId +"]");
        //如果请求的id小于mFirstRealTimeId,则是一条bc数据，不发送upload失败
        if (mListener != null && mCurrentId >= mFirstRealTimeId) {
            mListener.onUploadFail(mtopResponse);
        }

        // An invalid session starts a relogin and schedules nothing here, because
        // LoginHandleMessage posts the upload once login succeeds. A network error keeps the row
        // and retries after 5000 ms, and any other failure deletes the row before moving on. A
        // null response only clears the flag, so nothing runs until the next upload() or login
        // callback.
        if (mtopResponse != null) {
            if (mtopResponse.isSessionInvalid()) {//session失效
                // try to re-login
                if (mLoginUtil == null) {
                    mLoginUtil = new LoginUtil(new LoginHandleMessage());
                }
                mLoginUtil.reLogin(false);
            } else if (mtopResponse.isNetworkError()) {
                //网络断开
                //做一次上传
                doAction(5000, MESSAGE_UPLOAD_CACHE_DATA);
            } else {
                //删除, 默认删除数据
                mDeleteId = mCurrentId;
                doAction(0, MESSAGE_DELETE_CACHE_DATA);
                doAction(5000, MESSAGE_UPLOAD_CACHE_DATA);
            }
        }

        mUploading = false;
    }

    /**
     * Sends only the first row of the cursor; the next row goes out when a result callback
     * schedules another pass. While a row is in flight, the call is postponed by 5000 ms rather
     * than dropped.
     */
    private void uploadData() {
        if (!mUploading) {
            mUploading = true;
            Cursor cursor = null;
            try {
                // Rows with _id at or above mFirstRealTimeId come first. With INVALID_ID every row
                // matches, because autoincrement ids start at 1. Example: leftover rows 1 to 4 and
                // a new row 5 give mFirstRealTimeId 5, so row 5 is sent and reported; once it is
                // deleted this query is empty, the fallback returns row 1, and its result is not
                // reported.
                cursor = mDBHelper.query(mFirstRealTimeId);

                if (cursor == null || cursor.getCount() <= 0) {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                    cursor = mDBHelper.query();
                }

                if (cursor != null && cursor.getCount() > 0) {
                    // When not logged in, the flag is cleared and the row stays; the finally block
                    // still closes the cursor after this return.
                    if (!UserInfo.getInstance().isLogin()) {
                        mUploading = false;
                        if (mLoginUtil == null) {
                            mLoginUtil = new LoginUtil(new LoginHandleMessage());
                        }
                        mLoginUtil.reLogin();
                        return;
                    }
                    // Column indexes follow the query projection: 0 _id, 1 deviceId, 2 data, 3
                    // count, 4 deviceSource.
                    cursor.moveToFirst();
                    TaoLog.Logd(TAG, "upload: mCurrentId=[" + cursor.getInt(0) + "] deviceId=[" + cursor.getString(1) + "] data=[" + cursor.getString(2) + "] count=[" + cursor.getInt(3) + "]");
                    mCurrentId = cursor.getInt(0);
                    mCurrentCount = cursor.getInt(3);
                    mCurrentDeviceSource = cursor.getInt(4);


                    // Source 0 goes through the IoT uploader, which calls
                    // onPostSuccess/onPostFail. Any other source (1, or -1 when the device's
                    // source is not known) goes through the mtop business, which calls
                    // onSuccess/onError.
                    if (mCurrentDeviceSource == 0) {
                        // 通过 iot 上传
                        mUploader.uploadData(cursor.getString(1), cursor.getString(2), UploadDataBinder.this);

                    } else {
                        // 通过mtop 接口上传
                        if (mDeviceBusiness == null) {
                            mDeviceBusiness = new DeviceUploadBusiness();
                            mDeviceBusiness.setRemoteBusinessRequestListener(this);
                        }
                        mDeviceBusiness.deviceDataUpload(cursor.getString(1), cursor.getString(2));
                    }
                }else {
                    mUploading = false;
                }
            }catch (Exception e) {
                mUploading = false;
                e.printStackTrace();
            }finally {
                // The cursor is closed before the send result arrives; the strings it passed on
                // were already read.
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
        else {
            //hack
            doAction(5000, MESSAGE_UPLOAD_CACHE_DATA);
        }
    }


    @Override
    public void onError(RemoteBusiness remoteBusiness, Object requestContext, int retType, MtopResponse response) {
        // Only retType 1 is an upload result; errors from other request types are ignored.
        if (retType == 1) { //上传数据
            onPostFail(response);
        }
    }

    @Override
    public void onSuccess(RemoteBusiness remoteBusiness, Object requestContext, int retType, Object outData) {
        // Only retType 1 is an upload. A refused upload (no answer or result false) fails like
        // any other refusal: the row is dropped.
        if (retType == 1) { //上传数据
            DeviceDataUploadOutData ret = (DeviceDataUploadOutData)outData;
            if (ret != null && ret.result) {
                onPostSuccess();
            } else {
                onPostFail(new MtopResponse(DeviceUploadBusiness.API_SMART_DEVICE_DATA_UPLOAD, "1.0", "FAIL_BIZ_UPLOAD_REFUSED", "数据上传失败"));
            }
        }
    }

    /**
     * Removes one item at a time under the lock and inserts it outside the lock, so upload()
     * callers wait only for the list removal, not for the database write. It runs on the upload
     * thread and also on the thread that calls destroy.
     */
    private void saveCache() {
        while (mCacheLst != null) {
            DataItem d;
            synchronized (mCacheLst) {
                if (mCacheLst.isEmpty()) {
                    break;
                }
                d = mCacheLst.remove(0);
            }

            TaoLog.Logd(TAG, "saveCache deviceId=[" + d.deviceId + "] data=[" + d.data + "] count=[" + d.count + "]");
            if (d != null && !TextUtils.isEmpty(d.deviceId) && !TextUtils.isEmpty(d.data)) {
                mDBHelper.insert(d.deviceId, d.data, d.count, d.deviceSource);

                // Set once per instance, on the first item saved. It takes the _id of the last row
                // returned by the unfiltered query; if that cursor lists ids 1 to 5, it becomes 5.
                if(mFirstRealTimeId < 0) {
                    Cursor c = mDBHelper.query();

                    if(c != null && c.getCount() > 0) {
                        c.moveToLast();
                        mFirstRealTimeId = c.getInt(0);
                    }

                    if(c != null) {
                        c.close();
                    }
                }
            }
        }
    }

    /**
     * mDeleteId is not reset afterwards, so repeating the delete for an id already removed affects
     * no rows.
     */
    private void deleteCache() {
        TaoLog.Logd(TAG, "deleteCache mDeleteId=[" + mDeleteId +"]");
        if (mDeleteId > 0) {
            mDBHelper.delete(mDeleteId);
        }
    }

    /**
     * Removing pending messages with the same code first merges repeated requests. An upload at
     * 5000 ms followed by one at 10 ms leaves only the 10 ms message, and the reverse order leaves
     * only the 5000 ms one. A time of 0 or below sends at once.
     */
    private void doAction(int time, int eventID) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(eventID);

            mHandler.removeMessages(eventID);
            if (time > 0) {
                mHandler.sendMessageDelayed(msg, time);
            } else {
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * One upload() call held in memory until saveCache writes it as a row.
     */
    private class DataItem {
        public String deviceId;
        public String data;
        public int count;
        public int deviceSource;

        public DataItem(String deviceId, String data, int count, int deviceSource) {
            this.deviceId = deviceId;
            this.data = data;
            this.count = count;
            this.deviceSource = deviceSource;
        }
    }

    /**
     * Given to LoginUtil, it acts only while mLoginUtil.loginState() is true. Message 1 starts an
     * upload at once, and messages 0 and 3 reset the login state. Returning true marks every
     * message as handled.
     */
    private class LoginHandleMessage implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (mLoginUtil.loginState()) {
                switch (msg.what) {
                    case 1: {
                        doAction(0, MESSAGE_UPLOAD_CACHE_DATA);
                        break;
                    }
                    case 0:
                    case 3: {
                        mLoginUtil.setLoginState(false);
                        break;
                    }
                    default:
                        break;
                }
            }

            return true;
        }
    }
    /**
     * Holds the pending rows in one table; the autoincrement _id sets the upload order and the
     * boundary compared with mFirstRealTimeId.
     */
    private class IntelligentCareDbHelper extends SQLiteOpenHelper{

            private static final int DATABASE_VERSION = 3;
            private static final String DATABASE_NAME = "care";
            private static final String DATABASE_TABLE = "uploadData";
            private static final String KEY_ID = "_id";
            private static final String KEY_DEVICE_ID = "deviceId";
            private static final String KEY_DATA = "data";
            private static final String KEY_COUNT = "count";
            private static final String KEY_DEVICE_SOURCE = "deviceSource"; // 0 iot 上传  1mtop 上传

            private static final String DATABASE_CREATE =
                    "create table uploadData (_id integer primary key autoincrement, "
                            + "deviceId text not null, data text not null, count integer,deviceSource integer);";

            private SQLiteDatabase mDB;

            public IntelligentCareDbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory,
                                           int version) {
                super(context, DATABASE_NAME, cursorFactory, DATABASE_VERSION);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                try {
                    db.execSQL(DATABASE_CREATE);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Runs when the stored version differs from DATABASE_VERSION; dropping and recreating
             * the table discards any rows not yet uploaded.
             */
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                try {
                db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
                onCreate(db);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Nulls mDB so later insert, delete and query calls reopen the database through
             * open().
             */
            public synchronized void close() {
                try {
                    if(mDB != null) {
                        mDB.close();
                        mDB = null;
                    }
                    super.close();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * On failure mDB stays null, and callers then return -1, false or a null cursor.
             */
            public synchronized void open() {
                try {
                mDB = this.getWritableDatabase();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * Returns the new row id, or -1 when the database can't be opened or the insert fails.
             */
            public long insert(String deviceId, String content, int count, int deviceSource) {
                long id = -1;
                try {
                    if(mDB == null) {
                        open();
                        if(mDB == null) {
                            return id;
                        }
                    }

                    ContentValues initialValues = new ContentValues();
                    initialValues.put(KEY_DEVICE_ID, deviceId);
                    initialValues.put(KEY_DATA, content);
                    initialValues.put(KEY_COUNT, count);
                    initialValues.put(KEY_DEVICE_SOURCE, deviceSource);

                    id = mDB.insert(DATABASE_TABLE, null, initialValues);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                return id;
            }

            public boolean delete(int id) {
                boolean ret = false;
                try {
                    if(mDB == null) {
                        open();
                        if(mDB == null) {
                            return ret;
                        }
                    }

                    // The id is an int, so the where clause holds only a number; the result is
                    // true only if a row was removed.
                    if (mDB.delete(DATABASE_TABLE, KEY_ID + "=" + id, null) > 0) {
                        ret = true;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                return ret;
            }

            public Cursor query() throws SQLException {
                Cursor mCursor = null;

                if(mDB == null) {
                    open();
                    if(mDB == null) {
                        return mCursor;
                    }
                }

                mCursor = mDB.query(DATABASE_TABLE, new String[] {
                        KEY_ID, KEY_DEVICE_ID, KEY_DATA, KEY_COUNT, KEY_DEVICE_SOURCE },null, null, null, null, null);

                return mCursor;
            }

            /**
             * Returns rows with _id at or above id; no sort order is given to the query.
             */
            public Cursor query(int id) throws SQLException {
                Cursor mCursor = null;

                if(mDB == null) {
                    open();
                    if(mDB == null) {
                        return mCursor;
                    }
                }

                mCursor = mDB.query(DATABASE_TABLE, new String[] {
                                KEY_ID, KEY_DEVICE_ID, KEY_DATA, KEY_COUNT, KEY_DEVICE_SOURCE }, KEY_ID + ">=?",
                        new String[] {
                                String.valueOf(id)
                        }, null, null, null);

                return mCursor;
            }
    }

}
