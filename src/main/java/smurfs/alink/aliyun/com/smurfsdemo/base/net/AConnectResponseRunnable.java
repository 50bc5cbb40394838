/*
 * Hands one finished outcome of a connect to its listener as a Runnable, so that VolleyConnect can
 * pass it to ThreadTools.runOnUiThread when the listener asks for UI safety. The task code picks
 * which listener callback runs. Nothing runs if the connect or its listener is null.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.net;

public class AConnectResponseRunnable implements Runnable {

    /**
     * These codes pick the callback in run(); any other task value, including the default 0,
     * matches no case and calls nothing.
     */
    public static final byte MSG_SUCCESS = 1;
    public static final byte MSG_FAILED = 2;
    public static final byte MSG_BADNET = 3;

    private AConnect connect = null;
    private byte task = 0;
    private String errorMsg = null;

    public AConnectResponseRunnable(AConnect connect, byte task, String errorMsg) {
        this.connect = connect;
        this.task = task;
        this.errorMsg = errorMsg;
    }

    @Override
    public void run() {
        if (connect != null && connect.getListener() != null) {
            ARequest request = connect.getRequest();
            // Request and response are read from the connect when run() executes, not when the
            // runnable is built.
            AResponse response = connect.getResponse();
            IConnectListener listener = connect.getListener();
            switch (task) {
                case MSG_SUCCESS:
                    listener.onSuccess(request, response);
                    break;
                case MSG_FAILED:
                    listener.onFailed(request, errorMsg);
                    // The error message kept at construction is only passed on for MSG_FAILED; the
                    // other cases ignore it.
                    break;
                case MSG_BADNET:
                    listener.onBadNetwork(request);
                    break;
            }
        }
    }
}
