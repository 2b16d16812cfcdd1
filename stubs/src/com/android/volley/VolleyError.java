/* Replacement for the forked Volley the app was written against (not served): the request failure. */
package com.android.volley;

public class VolleyError extends Exception {

    public VolleyError() {
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
