package com.ixrovex.tdv.kcpq.httpclient;

import android.content.Context;

import com.ixrovex.tdv.kcpq.model.News;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Related stories of a story, fetched on a worker thread.
 */
public class GetRelatedNewsRequest extends AbsRequest {

    private static final String TAG = "[TDV]GetRelatedNewsRequest";
    private static final String API_URL = "/pfn/v1/news/related/";

    private static GetRelatedNewsRequest ourInstance = new GetRelatedNewsRequest();

    public static GetRelatedNewsRequest getInstance() {
        return ourInstance;
    }

    private GetRelatedNewsRequest() {
    }

    /** The stories of the reply, null when the request fails. */
    public synchronized ArrayList<News> onRequest(Context ctx, String newsId, int limit) {
        return fetchNews(ctx, API_URL + newsId, "?l=" + limit);
    }

    @Override
    String getLogTag() {
        return TAG;
    }

    @Override
    void onResponse(Reader reader, InputStream in, String contentType, String contentEncoding, long length,
                    Header[] headers) {
        parseNewsResult(reader);
    }
}
