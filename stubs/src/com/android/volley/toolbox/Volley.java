/* Replacement for the forked Volley (not served): the stack choice and the queue factory the app calls. */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

public class Volley {

    public static HttpStack initStack(Context context, HttpStack stack) {
        if (stack != null) {
            return stack;
        }
        // The queue's dispatcher threads share the client, so it needs a connection for each.
        PoolingClientConnectionManager connections = new PoolingClientConnectionManager();
        connections.setDefaultMaxPerRoute(RequestQueue.THREADS);
        return new HttpClientStack(new DefaultHttpClient(connections));
    }

    public static RequestQueue newRequestQueue(Context context, Network network) {
        RequestQueue queue = new RequestQueue(network);
        queue.start();
        return queue;
    }
}
