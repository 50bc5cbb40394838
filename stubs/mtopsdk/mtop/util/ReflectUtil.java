package mtopsdk.mtop.util;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Stand-in for mtopsdk (outside framework code): parameters as JSON text.
 */
public class ReflectUtil {

    public static String converMapToDataStr(Map<String, String> params) {
        return new Gson().toJson(params);
    }
}
