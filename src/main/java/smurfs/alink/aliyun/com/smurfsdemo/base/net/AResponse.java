package smurfs.alink.aliyun.com.smurfsdemo.base.net;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * This class represents a response object after what the request transfers to server.
 */
public class AResponse implements Serializable {

    /**
     * For log tracking.
     */
    private static final String TAG = "AResponse";

    /**
     * Response data.
     */
    public Object data = null;

    /**
     * Response data that with result format.
     * Pattern:
     * {
     *     'code' : 'xxxx',
     *     'msg'  : 'xxxx',
     *     'data' : ...
     * }
     */
    private Result result = null;

    /**
     * RESULT definition.
     */
    public static class Result implements Serializable {
        /**
         * mutable message.
         */
        public String msg = null;

        /**
         * data
         */
        public String data = null;

        /**
         * code
         */
        public String code = null;
    }

    /**
     * Parsing the data with result format on demand.
     * @return parsed deserialized result-object.
     */
    public Result getParseResult() {
        if (data == null) {
            return null;
        }

        // Cleared first so a failed parse never returns an earlier result; each call re-parses
        // data.toString().
        result = null;
        try {
            result = JSONObject.parseObject(data.toString(), Result.class);
        } catch (Exception ex) {
            // Returns null both when data is null and when the text is not valid JSON for Result,
            // so callers must check.
            Log.e(TAG, "parse()", ex);
            result = null;
        }

        return result;
    }
}
