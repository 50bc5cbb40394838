/*
 * Receives the result of a BLE model config fetch: the text, a failure code or a network problem.
 */
package smurfs.alink.aliyun.com.smurfsdemo.device.listener;

public interface IGetModelListener {
    void onSuccess(String modelString);   // BLE 型号配置
    void onFail(String code);
    void onBadNetWorkd();    // 网络异常
}
