/*
 * Keeps one process-wide instance holding a Volley RequestQueue, a two-thread scheduled pool and a
 * static context. asyncSend wraps the request in a VolleyConnect and puts a SendTask on the pool.
 * On a pool thread, that task builds a VolleyConnectExecutor, which checks connectivity and
 * enqueues a StringRequest whose callbacks come back to the connect. retry puts the same connect
 * back on the pool. init or getInstance(Context) must run first so the context is kept. destroy
 * shuts the pool, stops the queue and clears both statics, so the next init builds fresh ones.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.net.volley;

import android.content.Context;

import com.android.avolley.RequestQueue;
import com.android.avolley.toolbox.Volley;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import smurfs.alink.aliyun.com.smurfsdemo.base.net.AConnect;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.ARequest;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.IConnectListener;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.INet;
import smurfs.alink.aliyun.com.smurfsdemo.base.net.ThreadTools;
import smurfs.alink.aliyun.com.smurfsdemo.base.util.ALog;

/**
 * Client and server communication module implementation under Volley framework.
 **/
public class VolleyNet implements INet {

    /**
     * Log tracking.
     */
    private static final String TAG = "VolleyNet";

    /**
     * Singleton instance.
     */
    private static volatile VolleyNet instance = null;

    /**
     * Request queue defined by Volley framework.
     */
    private final RequestQueue requestQueue;

    /**
     * ScheduledThreadPoolExecutor .
     */
    private ScheduledThreadPoolExecutor poolExecutor = null;

    /**
     * Current context.
     */
    private static Context context = null;

    /**
     * Constructor
     * @param context Given context.
     */
    private VolleyNet(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        // Sends run on these two threads, off the caller's thread.
        poolExecutor = new ScheduledThreadPoolExecutor(2);
    }

    /**
     * Singleton getter.
     * @return Singleton object.
     */
    public static VolleyNet getInstance() {
        // Uses the context kept by init(). getInstance(Context) also keeps its context when it
        // creates the instance.
        if (instance == null) {
            init(context);
        }

        return instance;
    }

    /**
     * Singleton getter.
     * @return Singleton object.
     * @param context context for UI.
     */
    public static VolleyNet getInstance(Context context) {
        if (instance == null) {
            synchronized(VolleyNet.class) {
                // Second check under the lock, with the volatile field, keeps two threads from
                // each building an instance.
                if (instance == null) {
                    VolleyNet.context = context;
                    instance = new VolleyNet(context);
                }
            }
        }

        return instance;
    }

    /**
     * Creates the singleton if needed and keeps the given context.
     * @param context context.
     */
    public static void init(Context context) {
        // Does nothing once an instance exists, so a context given later is not kept.
        if (instance == null) {
            VolleyNet.context = context;
            instance = new VolleyNet(context);
        }
    }

    /**
     * Releasing all the resources.
     */
    public static void destroy() {
        if (instance != null) {
            if (instance.poolExecutor != null) {
                // shutdown() stops new tasks but lets queued ones run; setting the field to null
                // also makes retry() a no-op on this instance.
                instance.poolExecutor.shutdown();
                instance.poolExecutor = null;
            }
            if (instance.requestQueue != null) {
                instance.requestQueue.stop();
            }
            context = null;
            instance = null;
        }
    }

    /**
     * Get request queue.
     * @return request queue.
     */
    RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Get current context.
     * @return Context.
     */
    Context getContext() {
        return context;
    }

    @Override
    public AConnect asyncSend(final ARequest request, final IConnectListener callback) {
        // Becomes false only if building the connect or scheduling it threw.
        boolean result = true;
        VolleyConnect connect = null;
        
        try {
            connect = new VolleyConnect(this, request, callback);
            // After destroy(), poolExecutor is null and this throws, which the catch below turns
            // into an onFailed callback.
            poolExecutor.execute(new SendTask(this, connect));
        } catch (Exception e) {
            ALog.e(TAG, "asyncSend(): EXCEPTION: " + e.getMessage());
            e.printStackTrace();
            result = false;
            // On failure the caller gets null, and the callback is told through onFailed instead.
            connect = null;
        }
        
        if (callback != null && !result) {
            try {
                
                if (callback.needUISafety()) {
                    ThreadTools.runOnUiThread(new InvokeErrorTaskWithinUIThread(request, callback));
                } else {
                    callback.onFailed(request, "unknown");
                }
                
            } catch (Exception e) {
                ALog.e(TAG, "asyncSend(): EXCEPTION: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // The returned connect is what a caller would pass to retry().
        return connect;
    }

    @Override
    public void retry(AConnect connect) {
        // Other AConnect types, and any call after destroy(), are ignored without a callback.
        if (connect instanceof VolleyConnect &&
            poolExecutor != null) {
            poolExecutor.execute(new SendTask(this, (VolleyConnect)connect));
        }
    }
    
    /**
     * Runs one send attempt on a pool thread, used for both first sends and retries. It keeps only
     * a weak reference to the net, so a queued task does not keep it alive.
     */
    private static class SendTask implements Runnable {
        
        private WeakReference<VolleyNet> netRef = null;
        
        private VolleyConnect connect = null;
        
        public SendTask(VolleyNet net, VolleyConnect connect) {
            netRef = new WeakReference<VolleyNet>(net);
            this.connect = connect;
        }

        @Override
        public void run() {
            // A fresh executor is made for every attempt; if the net was collected, asyncSend
            // receives null and returns after logging.
            new VolleyConnectExecutor(netRef != null ? netRef.get() : null).asyncSend(connect);
        }
    }
    
    /**
     * Reports a scheduling failure on the UI thread; any exception from the listener is caught and
     * logged, not thrown to the UI thread.
     */
    private static class InvokeErrorTaskWithinUIThread implements Runnable {
        
        private ARequest request = null;
        private IConnectListener listener = null;
        
        public InvokeErrorTaskWithinUIThread(ARequest request, IConnectListener listener) {
            this.request = request;
            this.listener = listener;
        }
        
        @Override
        public void run() {
            
            if (listener != null) {
                try {

                    // The UI-thread path sends "invoke error", while the direct path in asyncSend
                    // sends "unknown".
                    listener.onFailed(request, "invoke error");

                } catch (Exception e) {
                    ALog.e(TAG, "asyncSend(): EXCEPTION: " + e.getMessage());
                    e.printStackTrace();
                }
            }
            
        }
        
    }
}
