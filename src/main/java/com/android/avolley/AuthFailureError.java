package com.android.avolley;

/**
 * The request's credentials were refused or could not be made.
 */
public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
    }
}
