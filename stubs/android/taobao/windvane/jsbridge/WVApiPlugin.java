package android.taobao.windvane.jsbridge;

/**
 * Stand-in for WindVane's JS-bridge plugin base (outside framework code): a page's script calls
 * a registered plugin through execute(action, params, callback).
 */
public abstract class WVApiPlugin {

    public abstract boolean execute(String action, String params, WVCallBackContext callback);
}
