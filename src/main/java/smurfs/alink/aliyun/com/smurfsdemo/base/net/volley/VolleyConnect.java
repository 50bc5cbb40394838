/*
 * Receives Volley's callbacks for one request and turns them into listener events. A response
 * stores the body string and reports success. A Volley error or a missing network uses up a shared
 * budget of three tries. While tries remain, VolleyNet resends the same connect; once they are
 * spent, or the net has been collected, the failure is reported. Every report goes straight to the
 * listener, or through AConnectResponseRunnable on the UI thread when needUISafety() returns true.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.net.volley;

import com.android.avolley.Response;
import com.android.avolley.VolleyError;

import java.lang.ref.WeakReference;

import smurfs.alink.aliyun.com.smurfsdemo.base.net.AConnect;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.AConnectResponseRunnable;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.ARequest;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.AResponse;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.IConnectListener;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.ThreadTools;

/**
 * Current Connect implementation for volley third-party implmentation.
 */
public class VolleyConnect extends AConnect implements Response.Listener<String>, Response.ErrorListener {

    /**
     * One connection max try count at most.
     */
    private static final int MAX_TRY_COUNT = 3;

    /**
     * Current try count.
     */
    private int tryCount = MAX_TRY_COUNT;

    /**
     * Weak-ref for INet.
     */
    private WeakReference<VolleyNet> netRef = null;

    /**
     * Constructor.
     * @param net Net module used for retrying.
     * @param request Request object.
     * @param listener Response listener.
     */
    public VolleyConnect(VolleyNet net, ARequest request, IConnectListener listener) {
        super(request, listener);
        // Held weakly so a pending connect does not keep VolleyNet alive; with a null net, the
        // first error is reported at once without retrying.
        netRef = net != null ? new WeakReference<VolleyNet>(net) : null;
    }

    @Override
    public void onResponse(String response) {
        // Marked completed even when there is no listener to tell.
        status = Status.completed;

        if (listener != null) {
            // The AConnect constructor already creates a response, so a new one is only made if it
            // was cleared.
            if (this.response == null) {
                this.response = new AResponse();
            }
            this.response.data = response;

            // Run within UI thread.
            if (listener.needUISafety()) {
                ThreadTools.runOnUiThread(new AConnectResponseRunnable(this, AConnectResponseRunnable.MSG_SUCCESS, null));
            } else {
                listener.onSuccess(request, this.response);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (listener != null) {
            VolleyNet net = netRef != null ? netRef.get() : null;
            // Both error paths share this pre-decrement. Starting at 3, the first error leaves 2
            // and retries, the second leaves 1 and retries, and the third leaves 0 and reports, so
            // there are at most three sends in total. When net is null, the decrement is skipped
            // by short-circuiting.
            if (net == null || --tryCount <= 0) {

                status = Status.completed;

                String msg = "Unknown";
                if (error != null) {
                    // getMessage() may be null; that null is passed on, and "Unknown" is used only
                    // when the error itself is null.
                    msg = error.getMessage();
                }

                // Run within UI thread.
                if (listener.needUISafety()) {
                    ThreadTools.runOnUiThread(new AConnectResponseRunnable(this, AConnectResponseRunnable.MSG_FAILED, msg));
                } else {
                    listener.onFailed(request, msg);
                }
            } else {
                // Status is left unchanged while a resend is scheduled on VolleyNet's pool.
                net.retry(this);
            }
        }

    }

    /**
     * Called by VolleyConnectExecutor when NetTools reports no connectivity. It uses the same try
     * budget as onErrorResponse, so mixed failures count together.
     */
    public void onBadNetwork(ARequest request) {
        if (listener != null) {
            VolleyNet net = netRef != null ? netRef.get() : null;
            if (net == null || --tryCount <= 0) {

                status = Status.completed;

                // Run within UI thread.
                if (listener.needUISafety()) {
                    ThreadTools.runOnUiThread(new AConnectResponseRunnable(this, AConnectResponseRunnable.MSG_BADNET, null));
                } else {
                    listener.onBadNetwork(this.request);
                }
            } else {
                net.retry(this);
            }
        }
    }
}
