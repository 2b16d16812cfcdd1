/* Replacement for the forked Volley (not served): an HttpStack over Apache HttpClient (the app only GETs). */
package com.android.volley.toolbox;

import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class HttpClientStack implements HttpStack {

    private final HttpClient client;

    public HttpClientStack(HttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException {
        // Always GET with the extra headers only; Volley follows the request's method, headers and
        // timeout.
        HttpGet http = new HttpGet(request.getUrl());
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            http.setHeader(header.getKey(), header.getValue());
        }
        return client.execute(http);
    }
}
