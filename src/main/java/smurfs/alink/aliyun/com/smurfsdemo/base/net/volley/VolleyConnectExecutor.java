package smurfs.alink.aliyun.com.smurfsdemo.base.net.volley;

import android.text.TextUtils;

import com.android.avolley.RequestQueue;
import com.android.avolley.VolleyError;
import com.android.avolley.toolbox.StringRequest;

import java.lang.ref.WeakReference;

import smurfs.alink.aliyun.com.smurfsdemo.base.net.AConnect;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.ARequest;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.IConnectExecutor;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.tools.NetTools;
import smurfs.alink.aliyun.com.smurfsdemo.base.util.ALog;

/**
 * Real Executor that will send request to server through Volley.
 */
public class VolleyConnectExecutor implements IConnectExecutor {
    
    /**
     * For log tracking.
     */
    private static final String TAG = "VolleyConnectExecutor";

    /**
     * Net weak-reference.
     */
    private WeakReference<VolleyNet> netRef = null;
    
    /**
     * Weak so a queued send task does not keep a destroyed VolleyNet alive.
     */
    public VolleyConnectExecutor(VolleyNet net) {
        netRef = net != null ? new WeakReference<VolleyNet>(net) : null;
    }

    @Override
    public void asyncSend(AConnect connect) {
        
        VolleyNet net = netRef != null ? netRef.get() : null;
        // The connect is dropped without calling its listener.
        if (net == null) {
            ALog.d(TAG, "asyncSend(): VolleyNet is null, which is destroyed ?");
            return;
        }
        
        // Check the legitimacy of parameters.
        if (connect == null ||
            connect.getRequest() == null) {
            // Missing input is also dropped silently.
            ALog.e(TAG, "asyncSend(): bad parameters: NULL");
            return;
        }
        if (TextUtils.isEmpty(connect.getRequest().data)) {
            // request.data is what the StringRequest is built from, so an empty value is never
            // sent; the connect is told through its error listener.
            ALog.e(TAG, "asyncSend(): bad parameters: empty data");
            if (connect instanceof VolleyConnect) {
                ((VolleyConnect)connect).onErrorResponse(new VolleyError(new IllegalArgumentException("empty request data")));
            }
            return;
        }
        
        if (!(connect instanceof VolleyConnect)) {
            ALog.d(TAG, "asyncSend(): bad parameter: need VolleyConnect");
            return;
        }
        
        VolleyConnect volleyConnect = (VolleyConnect)connect;
        ARequest request = connect.getRequest();
        
        /*
         * Check current network connectivity status.
         * If network is unavailable, don't go on sending the request.
         */
        try {
            if (!NetTools.isAvailable(net.getContext())) {
                // May schedule a retry, which runs this method again on VolleyNet's pool.
                volleyConnect.onBadNetwork(request);
                return;
            }
        } catch (Exception ex) {
            // If the check throws, the send goes ahead as if the network were up.
            ALog.e(TAG, "asyncSend(): " + ex.getMessage());
        }
        
        RequestQueue requestQueue = net.getRequestQueue();
        if (requestQueue == null) {
            ALog.e(TAG, "asyncSend(): there is null-volley within VolleyNet");
            return;
        }
        
        StringRequest stringRequest = new StringRequest(request.data, volleyConnect, volleyConnect);
        // Caching is off so every send, retries included, goes to the server instead of returning
        // a cached reply.
        stringRequest.setShouldCache(false);
        // The connect serves as both success and error listener, so the queue calls back
        // onResponse or onErrorResponse.
        requestQueue.add(stringRequest);
    }
}
