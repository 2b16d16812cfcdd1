/*
 * Downloads a news audio file with Volley and saves it to local storage, then hands the request's
 * NewsIdOrder back to the listener. The file name comes from FileUtils.encryption applied to the
 * request URL with "mp3". Parsing runs on a Volley worker thread under a lock shared by every
 * instance, so only one response is parsed at a time. The result is the same NewsIdOrder object
 * passed to the constructor, with fileName filled in; any failure yields a ParseError for the
 * error listener.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsIdOrder;

import java.io.InputStream;

import org.apache.http.HttpEntity;

public class StreamRequest extends Request<NewsIdOrder> {
    private static final String TAG = "[TDV]StreamRequest";

    private final Response.Listener<NewsIdOrder> mListener;
    /** Object to synchronize on while decoding a response */
    private static final Object sDecodeLock = new Object();
    private final String mUrl;
    private final NewsIdOrder mId;

    public StreamRequest(String url, NewsIdOrder newsId,
            Response.Listener<NewsIdOrder> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);

        mListener = listener;
        mUrl = url;
        mId = newsId;

    }

    @Override
    protected Response<NewsIdOrder> parseNetworkResponse(NetworkResponse response) {
        // Serialize all decodes on a global lock.
        synchronized (sDecodeLock) {
            try {
                return doParse(response);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Caught OOM for" + response.data.length + "byte image, url=" + getUrl());
                return Response.error(new ParseError(e));
            }
        }
    }

    private Response<NewsIdOrder> doParse(NetworkResponse response) {

        boolean isSuccessful = false;
        try {

            // Set before any check, so the caller's NewsIdOrder gets a fileName even when the
            // download later fails.
            mId.fileName = FileUtils.encryption(mUrl, "mp3");

            InputStream inputStream = null;
            if (response != null && response.httpResponse != null) {
                HttpEntity entity = response.httpResponse.getEntity();
                if (entity != null) {
                    // Only a positive length opens the stream; an unknown length (-1) or an empty
                    // body leaves inputStream null, so isSuccessful stays false and a ParseError
                    // is returned.
                    if (entity.getContentLength() > 0) {
                        inputStream = entity.getContent();
                    }
                }
            }

            if (inputStream != null) {
                // The copy's boolean result alone decides success; any exception from reading or
                // copying lands in the catch below and also gives a ParseError.
                isSuccessful = FileUtils.copyFile(NewsPlayApplication.getInstance().getBaseContext()
                        , inputStream, mId.fileName);
            }

            System.gc();

        } catch (Exception e) {
            isSuccessful = false;
        }

        if (!isSuccessful) {
            return Response.error(new ParseError());
        } else {
            return Response.success(mId, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    @Override
    protected void deliverResponse(NewsIdOrder response) {
        // Volley calls this only for a successful parse, passing the mutated mId.
        mListener.onResponse(response);
    }
}
