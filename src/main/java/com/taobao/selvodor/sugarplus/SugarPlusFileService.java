/*
 * Stores and loads whole text files in the app's private file area through the supplied Context.
 * save replaces a named file with a string's bytes, and read returns the file's full contents as a
 * string. Both methods catch their own failures: a missing file is logged, and other exceptions
 * are printed. Callers therefore see only a silent no-op or a null result. Both methods use the
 * platform default charset, so text written by save reads back unchanged on the same device.
 */
package com.taobao.selvodor.sugarplus;

import android.content.Context;

import com.taobao.diandian.util.TaoLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SugarPlusFileService {
	private Context context;
	private String TAG = "diabetes";

	public SugarPlusFileService(Context context) {
		this.context = context;
	}

	/**
	 * A null content returns without touching the file, but an empty string still creates the file
	 * or truncates it to zero bytes. Mode 0 replaces any existing content instead of appending to
	 * it.
	 */
	public void save(String fileName, String content) {
		if (content == null) {
			return;
		}
		FileOutputStream outputStream = null;
		try {
			outputStream = context.openFileOutput(fileName, 0);
			outputStream.write(content.getBytes());
		} catch (FileNotFoundException e) {
			TaoLog.Logd(TAG, "save FileNotFoundException: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// Closing in finally releases the stream even when the write throws.
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String read(String fileName) {
		FileInputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		byte[] results = null;
		try {
			// Copies in 1024-byte chunks into a growing buffer until end of stream, so a file of
			// any size comes back whole.
			inputStream = context.openFileInput(fileName);
			byte[] buffer = new byte[1024];
			int len = -1;
			outputStream = new ByteArrayOutputStream();
			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			results = outputStream.toByteArray();
		} catch (FileNotFoundException e) {
			TaoLog.Logd(TAG, "read FileNotFoundException: " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// results stays null on any failure, so a missing file yields null while an existing empty
		// file yields an empty string.
		if (results == null) {
			return null;
		}
		return new String(results);
	}

}
