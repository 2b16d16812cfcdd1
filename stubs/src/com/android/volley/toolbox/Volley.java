/* Replacement for the forked Volley (not served): the stack choice and the queue factory the app calls. */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;

import org.apache.http.impl.client.DefaultHttpClient;

public class Volley {

    public static HttpStack initStack(Context context, HttpStack stack) {
        return stack != null ? stack : new HttpClientStack(new DefaultHttpClient());
    }

    public static RequestQueue newRequestQueue(Context context, Network network) {
        RequestQueue queue = new RequestQueue(network);
        queue.start();
        return queue;
    }
}
