package mtopsdk.mtop.domain;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for mtopsdk (outside framework code): extra parameters of a gateway call.
 */
public class MtopRequest {
    public Map<String, String> dataParams = new HashMap<>();
    private String data;

    public void setData(String data) {
        this.data = data;
    }
}
