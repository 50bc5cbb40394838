package android.taobao.windvane.webview;

/**
 * Stand-in for WindVane's web view type (outside framework code).
 */
public interface IWVWebView {
}
