/*
 * Replacement for the forked Volley (not served). Requests run on worker threads through the Network,
 * are parsed there, and their listeners are called on the main thread. There is no response cache.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    public static final int THREADS = 4;

    private final Network network;
    private final Set<Request<?>> current = new HashSet<Request<?>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService dispatchers;

    public RequestQueue(Network network) {
        this.network = network;
    }

    public synchronized void start() {
        if (dispatchers == null) {
            dispatchers = Executors.newFixedThreadPool(THREADS);
        }
    }

    public <T> Request<T> add(final Request<T> request) {
        synchronized (this) {
            // In this stub, add starts the worker threads itself, while Volley's add only queues
            // the request until start is called.
            start();
            current.add(request);
        }
        dispatchers.execute(new Runnable() {
            @Override
            public void run() {
                dispatch(request);
            }
        });
        return request;
    }

    private <T> void dispatch(final Request<T> request) {
        Response<T> response;
        try {
            if (request.isCanceled()) {
                finish(request);
                return;
            }
            response = request.parseNetworkResponse(network.performRequest(request));
        } catch (VolleyError e) {
            response = Response.error(e);
        } catch (RuntimeException e) {
            response = Response.error(new VolleyError(e));
        }
        final Response<T> result = response;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finish(request);
                if (request.isCanceled()) {
                    return;
                }
                if (result.isSuccess()) {
                    request.deliverResponse(result.result);
                } else {
                    request.deliverError(result.error);
                }
            }
        });
    }

    private synchronized void finish(Request<?> request) {
        current.remove(request);
    }

    /**
     * Here a null tag cancels the requests whose tag is null, whereas Volley's cancelAll throws
     * IllegalArgumentException for a null tag.
     */
    public synchronized void cancelAll(Object tag) {
        for (Request<?> request : current) {
            if (request.getTag() == tag) {
                request.cancel();
            }
        }
    }
}
