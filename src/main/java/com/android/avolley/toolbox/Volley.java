/*
 * Builds a request queue whose requests go through a BasicNetwork over an HurlStack.
 */
package com.android.avolley.toolbox;

import android.content.Context;

import com.android.avolley.RequestQueue;

/**
 * Makes the app's request queue.
 */
public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(new BasicNetwork(new HurlStack()));
    }
}
