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
            if (status < 200 || status > 299) {
                throw new VolleyError(new IOException("HTTP status " + status));
            }
            return new NetworkResponse(new byte[0], response);
        } catch (IOException e) {
            throw new VolleyError(e);
        }
    }
}
