/*
 * Replacement for the forked Volley (not served). As in that fork, it carries the live HttpResponse, so a
 * request can stream the body itself while the connection is still open.
 */
package com.android.volley;

import org.apache.http.HttpResponse;

public class NetworkResponse {

    public final byte[] data;
    public final HttpResponse httpResponse;

    public NetworkResponse(byte[] data, HttpResponse httpResponse) {
        this.data = data;
        this.httpResponse = httpResponse;
    }
}
