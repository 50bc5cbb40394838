/*
 * Supplies an auth token, which may fail with AuthFailureError, and can invalidate a given token.
 */
package com.android.avolley.toolbox;

import com.android.avolley.AuthFailureError;

public interface Authenticator {

    public abstract String getAuthToken() throws AuthFailureError;

    public abstract void invalidateAuthToken(String authToken);

}
