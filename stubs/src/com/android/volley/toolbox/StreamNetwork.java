/*
 * Replacement for the forked Volley's StreamNetwork (not served). Like a basic network it performs the
 * exchange and turns error statuses into errors, but it leaves the body unread: the NetworkResponse
 * carries the live HttpResponse for the request to stream.
 */
package com.android.volley.toolbox;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class StreamNetwork implements Network {

    private final HttpStack stack;

    public StreamNetwork(HttpStack stack) {
        this.stack = stack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        try {
            HttpResponse response = stack.performRequest(request, Collections.<String, String>emptyMap());
            int status = response.getStatusLine().getStatusCode();
            Map<String, String> headers = new HashMap<String, String>();
            for (Header header : response.getAllHeaders()) {
                headers.put(header.getName(), header.getValue());
            }
            NetworkResponse networkResponse = new NetworkResponse(status, new byte[0], headers, response);
            if (status < 200 || status > 299) {
                throw new VolleyError(networkResponse);
            }
            return networkResponse;
        } catch (IOException e) {
            throw new VolleyError(e);
        }
    }
}
