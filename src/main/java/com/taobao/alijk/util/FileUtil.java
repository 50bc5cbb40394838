/*
 * Saves and loads whole text files in the app's private internal storage through the Context given
 * to the constructor. save overwrites the named file with the string's bytes and read returns the
 * entire file back as a String. Both use the platform default charset, so text survives a round
 * trip only when it is written and read on the same device setup. Errors are logged or printed
 * rather than thrown, so callers learn about a failure only from read returning null.
 */
package com.taobao.alijk.util;

import android.content.Context;

import com.taobao.diandian.util.TaoLog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FileUtil {
    private Context context;
    private String TAG = "FileUtil";

    public FileUtil(Context context) {
        this.context = context;
    }

    /**
     * 文件存储
     */
    public void save(String fileName, String fileDetailStr) {
        // A null string leaves any existing file unchanged; an empty string still creates or
        // truncates the file.
        if (fileDetailStr == null) {
            return;
        }

        FileOutputStream fos = null;

        try {
            // Context.MODE_PRIVATE = 0
            // 步骤1： 打开文件输出流
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // 步骤2：将数据写入到文件中
            fos.write(fileDetailStr.getBytes());

        } catch (FileNotFoundException e) {
            TaoLog.Loge(TAG, "save FileNotFoundException: " + e.getMessage());
        } catch (Exception e) {
            // Any other I/O error is printed and swallowed, so the caller cannot tell whether the
            // file was written completely.
            e.printStackTrace();
        } finally {
            // 步骤3：关闭文件输出流
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the whole file decoded as a String, or null if the file does not exist or reading
     * fails; an existing empty file returns "".
     */
    public String read(String fileName) {

        ByteArrayOutputStream baos = null;
        FileInputStream fis = null;
        byte[] data = null;

        try {
            // 步骤1：打开文件输入流
            fis = context.openFileInput(fileName);
            // 步骤2：读取文件内容
            byte[] buffer = new byte[1024];
            baos = new ByteArrayOutputStream();
            int len = 0;
            // Reads in 1024-byte chunks until end of stream and copies only the len bytes that
            // each read filled.
            while ((len = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            data = baos.toByteArray();
        } catch (FileNotFoundException e) {
            TaoLog.Loge(TAG, "read FileNotFoundException: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 步骤3：关闭文件输入流
            try {
                if (baos != null) {
                    baos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data == null ? null : new String(data);
    }
}
