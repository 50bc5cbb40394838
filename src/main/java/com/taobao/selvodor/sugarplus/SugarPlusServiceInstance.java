/*
 * Runs a blood-sugar meter session through DiebetesPlusService and reports to a single
 * SugarPlusReceiveListener. scanDevice resets the retry state and then calls doScan in a loop on
 * the calling thread. Each attempt initialises the service, scans, reads data, reports through the
 * listener and closes the connection. diff turns readings into DeviceData and keeps only those
 * whose "when,value" text is absent from a per-member history file. saveHistory writes the last
 * downloaded list to that same file, whose name diff sets, so it belongs after a scan.
 */
package com.taobao.selvodor.sugarplus;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.telnovan.diebetes.DiebetesPlus;
import com.telnovan.diebetes.DiebetesPlusData;
import com.telnovan.diebetes.DiebetesPlusException;
import com.telnovan.diebetes.DiebetesPlusService;
import com.telnovan.diebetes.DiebetesServiceExceptionCode;
import com.telnovan.diebetes.Listener;
import com.telnovan.diebetes.Status;
import com.taobao.alijk.plugin.DeviceEvent.DeviceData;
import com.taobao.selvodor.utils.MotuHelper;
import com.taobao.diandian.util.TaoLog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SugarPlusServiceInstance (single instance)
 */
public class SugarPlusServiceInstance {
    /**
     * Holds the readings from the latest successful readData call; they persist across scans and
     * are what saveHistory writes.
     */
    private List<DiebetesPlusData> diebetesPlusDataList;
    private String TAG = "diabetes";
    private static SugarPlusServiceInstance single = null;

    private DiebetesPlusService diebetesPlusService;
    private ProgressListener progressListener;
    private volatile SugarPlusReceiveListener mListener;

    private Context mContext;
    private String mMemberUserId;

    /**
     * Starts as sugar.log; diff replaces it when a member id is set, and saveHistory reuses
     * whatever value it holds.
     */
    private String mFileName = "sugar.log";
    private String mDeviceSn;

    /**
     * getAndSet lets only the first caller run the attempt loop; any call made while a scan runs
     * just logs and returns.
     */
    private AtomicBoolean isScanStarted = new AtomicBoolean(false);

    /**
     * mRetryCount counts attempts in the current scan, and mTotalRetryCount caps them. A value of
     * 2 allows at most two tries, and at least one attempt runs even with 0.
     */
    private int mRetryCount = 0;
    private int mTotalRetryCount = 2;

    /**
     * Lowest API level that checkSdkSupport accepts.
     */
    public final static int SUPPORT_SDK_MIN_VERSION = 18;

    /**
     * When false, a scan reports only the serial and model and skips diff entirely.
     */
    private boolean isNeedData = true;

    /**
     * Reset to true per scanDevice call and then replaced by each doScan result.
     */
    private boolean isNext = true;

    private SugarPlusServiceInstance() {

    }

    public synchronized static SugarPlusServiceInstance getInstance() {
        if (single == null) {
            single = new SugarPlusServiceInstance();
        }
        return single;
    }
    /**
     * With no member id, diff returns every reading without reading a history file.
     */
    public void scanDevice(SugarPlusReceiveListener listener, int retryCount, Context context) {
    	scanDevice(listener, null, true, retryCount, context);
	}
    /**
     * Uses a limit of two attempts and always requests the readings.
     */
    public void scanDevice(SugarPlusReceiveListener listener, String memberUserId,Context context) {
    	scanDevice(listener, memberUserId , true, 2, context);
	}
    /**
     * Blocks the caller until doScan asks for no further attempt. The finally clears isScanStarted
     * even if the loop exits abnormally, so later scans can start.
     */
    public void scanDevice(final SugarPlusReceiveListener listener, String memberUserId, boolean isNeedData, int retryCount, Context context) {
    	mRetryCount = 0;
    	mTotalRetryCount = retryCount;
    	mListener = listener;
    	mContext = context;
    	mMemberUserId = memberUserId;
    	this.isNeedData = isNeedData;
    	isNext = true;
		if (isScanStarted.getAndSet(true)) {
			TaoLog.Logi(TAG, "SCANNING_IS_ALREADY");
		} else {
			try {
				while (isNext) {
					isNext = doScan();
					TaoLog.Logi(TAG, "isNext = "+isNext);
				}
			} finally {
				isScanStarted.set(false);
			}
		}
	}

    // Returns whether another scan attempt should follow.
    private boolean doScan(){
    	// Only DiebetesPlusException and a null scan result count toward mTotalRetryCount. With retryCount 2, attempt 1
    	// fails and retries, then attempt 2 fails and stops. Any other exception ends the loop
    	// with UNEXPECTED_EXCEPTION.
    	boolean isCanNext = false;
    	mRetryCount = mRetryCount +1;
		TaoLog.Logi(TAG, "scanDevice retryCount="+mRetryCount);
		// A new ProgressListener is made per attempt. It looks up mListener at callback time, so a
		// listener cleared by onDestroy stops receiving progress.
		progressListener = new ProgressListener();
		try {
		    if (diebetesPlusService == null) {
		    	diebetesPlusService = new DiebetesPlusService();
		    	TaoLog.Logi(TAG, "new DiebetesPlusService");
		    }
		    // init is called on every attempt, including retries that follow close() from the
		    // previous attempt's finally, while the service object itself is reused.
		    diebetesPlusService.init(mContext); 
		    DiebetesPlus diebetesPlus = diebetesPlusService.scan();
		    // A null scan result asks for another attempt while mRetryCount is below the limit;
		    // the last one tells the listener that no meter was found.
		    if (diebetesPlus == null) {
		    	if (mRetryCount >= mTotalRetryCount && mListener != null) {
		    		mListener.onError(DiebetesServiceExceptionCode.DIEBETES_PLUS_NOT_FOUND, "DiebetesPlus not found");
		    	}
		    	return mRetryCount < mTotalRetryCount;
		    }

		    diebetesPlus.setMAX_WAIT_TIME(300);

		     if (progressListener != null) {
		    	 diebetesPlus.onProgress(progressListener);
		     }

		     diebetesPlusDataList = diebetesPlus.readData();

		     // The serial is upper-cased before it names files and reaches the listener. An empty
		     // serial leaves the previous scan's value in place.
		     if (!TextUtils.isEmpty(diebetesPlus.getSn())) {
		         mDeviceSn = diebetesPlus.getSn().toUpperCase();
		     }

		     // Both this branch and the next report success with a null list: here because the
		     // caller asked for no data, below because the meter returned nothing. Neither updates
		     // the history file name.
		     if (!isNeedData && mListener != null) {
		    	 MotuHelper.getInstance().commitSuccess("IntelligentCare", "DiabetesPlus", "");
		    	 mListener.onSuccess(null, mDeviceSn, diebetesPlusService.getModel());
		    	 return false;
		     }
		     if ((diebetesPlusDataList == null || diebetesPlusDataList.size() == 0) && mListener != null) {
		    	 MotuHelper.getInstance().commitSuccess("IntelligentCare", "DiabetesPlus", "");
		    	 mListener.onSuccess(null, mDeviceSn, diebetesPlusService.getModel());
		    	 return false;
		     }

		     // Only readings missing from the stored history reach the listener; the history file
		     // itself is updated only by saveHistory.
		     List<DeviceData> listDiff = diff(mDeviceSn, diebetesPlusDataList, mContext);
		     MotuHelper.getInstance().commitSuccess("IntelligentCare", "DiabetesPlus", "");
		     if (mListener != null) {
		    	 mListener.onSuccess(listDiff, mDeviceSn, diebetesPlusService.getModel());
		     }
		} catch (DiebetesPlusException e) {
			DiebetesServiceExceptionCode exceptionCode = e.getCode();

			MotuHelper.getInstance().commitFail("IntelligentCare", "DiabetesPlus", "", exceptionCode.toString(), e.getMessage());

			TaoLog.Logi(TAG, "DiebetesPlusException: exceptionCode = " + exceptionCode + ",message="+e.getMessage()+",mRetryCount="+mRetryCount);
			// Every library error is reported, even when another attempt follows, so one scan can
			// produce several onError calls before it ends.
			if (mListener != null) {
				mListener.onError(e.getCode(),e.getMessage());
			}

			if (mRetryCount < mTotalRetryCount) {
				isCanNext = true;
			} else {
				isCanNext = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			TaoLog.Logi(TAG, "Exception: " + e.getMessage());

			MotuHelper.getInstance().commitFail("IntelligentCare", "DiabetesPlus", "", "", e.getMessage());
			if (mListener != null) {
				mListener.onError(DiebetesServiceExceptionCode.UNEXPECTED_EXCEPTION, e.getMessage());
			}
		} finally {
			TaoLog.Logi(TAG, "finally");
			// Runs after every attempt, including early returns. isScanStarted stays set until
			// the loop in scanDevice ends.
			close();
		}
		return isCanNext;
    }

    /**
     * Closes the service, then the device object it holds. Any Throwable is caught and logged, so
     * cleanup does not propagate errors to doScan's finally or to callers.
     */
    public void close() {
    	TaoLog.Logi(TAG, "close");
		try {
			if (diebetesPlusService != null) {
				diebetesPlusService.close();
				DiebetesPlus diebetesPlus = diebetesPlusService.getDiebetesPlus();
				if (diebetesPlus != null) {
					diebetesPlus.close();
				}
			}
		} catch (Exception e) {
			TaoLog.Logi(TAG, "close Exception: " + e.getMessage());
		} catch (Throwable e) {
			TaoLog.Logi(TAG, "close Exception: " + e.getMessage());
		}
    }

    /**
     * Setting the limit to 0 makes a running loop stop after its current attempt, since
     * mRetryCount is at least 1 by then. Dropping the listener stops further callbacks.
     */
    public void onDestroy(){
    	TaoLog.Logi(TAG, "destroy");
        mTotalRetryCount = 0;
        close();

        isScanStarted.set(false);
        if (mListener != null) {
        	mListener = null;
        }
        if (progressListener != null) {
        	progressListener = null;
        }
    }

    //progress listener
    class ProgressListener implements Listener {

        @Override
        public void onProgress(Status oldStatus, Status nowStatus) {

        	// A null status skips only the log line; the pair is still forwarded to the listener.
        	if (oldStatus != null && nowStatus != null) {
        		TaoLog.Logi(TAG, "oldStatus= "+oldStatus.getDiebetesPlusStatus() + ",nowStatus= "+nowStatus.getDiebetesPlusStatus());
        	}

        	if (mListener != null) {
        		mListener.onProgress(oldStatus, nowStatus);
        	}
        }
    }

    /**
     * The result is part of the history key, so changing this pattern would stop old history lines
     * from matching. It uses the default locale and time zone, with a new formatter per call.
     */
    private String getStringDate(Date time) {
        if (time == null){
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(time);
    }

    /**
     * Scales an integer by 100 to two decimals with US symbols: 567 becomes "5.67" and 5 becomes
     * "0.05". The fixed dot keeps history keys identical across locales.
     */
    public String ftos(int value) {
        float num = value/100f;
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        return df.format(num);
    }

    /**
     * Returns values in HashMap iteration order, so the list is not sorted by time.
     */
    private List<DeviceData> mapToList(HashMap<String, DeviceData> map) {
    	List<DeviceData> listModel = new ArrayList<DeviceData>();
    	Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
        	Object key = it.next();
        	DeviceData sModel = map.get(key);
        	listModel.add(sModel);
        }
    	return listModel;
    }

    /**
     * Parses the string form of the API level. If parsing fails, it falls back to 17, which is
     * below the minimum and so reports unsupported.
     */
    public boolean checkSdkSupport() {
        //default SDK_INT 17
        int sdkVersion = 17;
        try {
            sdkVersion = Integer.valueOf(Build.VERSION.SDK);
        } catch (Exception e) {
        	TaoLog.Loge(TAG, e.toString());
        }

        if (sdkVersion < SUPPORT_SDK_MIN_VERSION) {
            return false;
        }

        return true;
    }

    /**
     * Without a member id, every reading is returned with trd set and no file is read. With one,
     * readings are keyed by "when,value", trd stays unset, and keys found in the history file are
     * removed.
     */
    private List<DeviceData> diff(String deviceSn, List<DiebetesPlusData> diabetesPlusDataList,Context context) {
    	List<DeviceData> listModel = new ArrayList<DeviceData>();
    	if (TextUtils.isEmpty(mMemberUserId)) {
    		for (DiebetesPlusData diebetesPlusData: diabetesPlusDataList){
    			DeviceData sModel = new DeviceData();
    			sModel.when = getStringDate(diebetesPlusData.getTime());
    			String sugar = ftos(diebetesPlusData.getValue());
    			sModel.value = sugar;
    			sModel.trd = "Blood_Sugar";
    			listModel.add(sModel);
    		}
    		return listModel;
		}
    	if (!TextUtils.isEmpty(deviceSn)) {
    		// Takes the last 12 serial characters, so a 14-character serial "ABCDEFGHIJKLMN" gives
    		// "CDEFGHIJKLMN". Shorter serials fall back to a per-member name, and an empty serial
    		// leaves mFileName unchanged.
    		if (deviceSn.length() >= 12) {
    			String newSn = deviceSn.substring(deviceSn.length()-12, deviceSn.length());
    			mFileName = "sugar" + mMemberUserId + newSn + ".log";
			}else {
				if (!TextUtils.isEmpty(mMemberUserId)) {
					mFileName = "sugar" + mMemberUserId + ".log";
				}
			}
		}
    	TaoLog.Logi(TAG, "sugar fileName"+mFileName);
    	// Keying by "when,value" also collapses readings with the same time and value within one
    	// download into a single entry.
    	HashMap<String, DeviceData> map = new HashMap<String, DeviceData>();
		for (DiebetesPlusData diebetesPlusData: diabetesPlusDataList){
			DeviceData sModel =new DeviceData();
			String when = getStringDate(diebetesPlusData.getTime());
			sModel.when = when;
			String value = ftos(diebetesPlusData.getValue());
			sModel.value = value;
			String keyStr = when +"," + value;
			map.put(keyStr, sModel);
		}
		TaoLog.Logi(TAG, "去重前数据 total="+map.size());
		try {
			SugarPlusFileService service = new SugarPlusFileService(context);
			String json = service.read(mFileName);
			// A missing or empty history file means every unique reading counts as new.
			if (TextUtils.isEmpty(json)) {
				listModel = mapToList(map);
				return listModel;
			}
			String line ="\n";
			// saveHistory ends each line with \r\n, so splitting on \n and stripping \r recovers
			// each "when,value" key exactly.
			String[] contents = json.split(line);

			for (int i = 0; i < contents.length; i++) {
				String temp = contents[i];
				if (!TextUtils.isEmpty(temp)) {
					temp = temp.replace("\r", "");
					if (map.containsKey(temp)) {
						//删掉原文件内的
						map.remove(temp);
					}
				}
			}

			//求出差集
			listModel = mapToList(map);

		} catch (Exception e) {
			// If reading or parsing throws before reassignment, listModel is still the empty list
			// created at the top, so the listener receives no readings.
			e.printStackTrace();
		}
		if (listModel != null) {
			TaoLog.Logi(TAG, "去重后数据 total="+listModel.size());
		}
		return listModel;
    }

    /**
     * Overwrites the file with the whole last download rather than appending, so the file mirrors
     * the meter's most recent full list under the current mFileName.
     */
    public void saveHistory(Context context) {
        if (diebetesPlusDataList == null || diebetesPlusDataList.size() == 0) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        String line ="\r\n";
        for (int i = 0; i < diebetesPlusDataList.size(); i++) {
            DiebetesPlusData diebetesPlusData = diebetesPlusDataList.get(i);
            stringBuilder.append(getStringDate(diebetesPlusData.getTime()));
            stringBuilder.append(",");
            stringBuilder.append(ftos(diebetesPlusData.getValue()));
            stringBuilder.append(line);
        }
        try {
			String content = stringBuilder.toString();
			SugarPlusFileService service = new SugarPlusFileService(context);
			service.save(mFileName, content);
		} catch (Exception e) {
			e.printStackTrace();
		}

    }

    /**
     * Deletes every file in the package's /data/data files directory whose name contains "sugar",
     * which covers every name diff can produce.
     */
    public void testDeleteFile(Context context) {
        String path = "/data/data/" + context.getPackageName() + "/files";
        File file = new File(path);
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }
        File []array = file.listFiles();
        for (File item:array) {

            TaoLog.Logd(TAG, "item: " + item.getName());
            if (item.getName().contains("sugar")) {
                item.delete();
            }
        }
    }

    /**
     * Truncates each matching file to zero bytes instead of deleting it. read then returns an
     * empty string, and diff treats all readings as new.
     */
    public void testClearFile(Context context) {
        String path = "/data/data/" + context.getPackageName() + "/files";
        File file = new File(path);
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }
        File []array = file.listFiles();
        for (File item:array) {

            if (item.getName().contains("sugar")) {
                String fileName = item.getName();
                TaoLog.Logd(TAG, "fileName: " + fileName);
                try {
                	String content = "";
        			SugarPlusFileService service = new SugarPlusFileService(context);
        			service.save(fileName, content);
        		} catch (Exception e) {
        			e.printStackTrace();
        			TaoLog.Logd(TAG, "fileName: "+ e.getMessage());
        		}
            }
        }
    }

}
