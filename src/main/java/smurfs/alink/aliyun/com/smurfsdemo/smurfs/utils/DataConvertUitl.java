/*
 * Static helpers for Base64 and for converting UUID strings between short and 128-bit text forms.
 */
package smurfs.alink.aliyun.com.smurfsdemo.smurfs.utils;

import android.util.Base64;

/**
 * 数据转换类
 */
public class DataConvertUitl {
    public static final String TAG = "DataConvertUitl";

    public static String encodeBase64(byte[] bytes) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        byte[] encode = Base64.encode(bytes, Base64.NO_WRAP);
        return new String(encode);
    }

    public static byte[] decodeBase64(String inputString) {
        return Base64.decode(inputString, Base64.NO_WRAP);
    }


    /**
     * 128->16
     *
     * @param uuid
     * @return
     */
    public static String to16UUIDOr128UUID(String uuid) {
        if (uuid.length() == 36) {
            // Takes characters 4 to 7, so 0000180d-0000-1000-8000-00805f9b34fb gives 180d; other
            // lengths pass through unchanged.
            return uuid.substring(4, 8);
        }
        return uuid;
    }

    /**
     * 16->128
     *
     * @param uuid
     * @return
     */
    public static String to128UUID(String uuid) {
        if (uuid.length() == 4) {
            // Reverses the above, turning 180d back into the full 36-character form; a null
            // argument throws at length().
            return "0000" + uuid + "-0000-1000-8000-00805f9b34fb";
        }
        return uuid;
    }

}
