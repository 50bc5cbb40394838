package mtopsdk.mtop.domain;

/**
 * Stand-in for mtopsdk (outside framework code): the envelope of a gateway answer.
 */
public abstract class BaseOutDo {
    private String api;
    private String v;
    private String[] ret;

    public abstract Object getData();

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String[] getRet() {
        return ret;
    }
}
