/* Replacement for the forked Volley (not served): performs one request. */
package com.android.volley;

public interface Network {
    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
