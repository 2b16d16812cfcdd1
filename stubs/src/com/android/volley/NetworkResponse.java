/*
 * Replacement for the forked Volley (not served). As in that fork, it carries the live HttpResponse, so a
 * request can stream the body itself while the connection is still open.
 */
package com.android.volley;

import java.util.Map;

import org.apache.http.HttpResponse;

public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    public final HttpResponse httpResponse;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, HttpResponse httpResponse) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.httpResponse = httpResponse;
    }
}
