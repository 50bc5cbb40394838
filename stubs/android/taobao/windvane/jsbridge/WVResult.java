package android.taobao.windvane.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for WindVane's call result (outside framework code): a ret code and a data object.
 */
public class WVResult {
    private final String ret;
    private JSONObject data = new JSONObject();

    public WVResult(String ret) {
        this.ret = ret;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String toJsonString() {
        try {
            return new JSONObject().put("ret", ret).put("data", data).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
