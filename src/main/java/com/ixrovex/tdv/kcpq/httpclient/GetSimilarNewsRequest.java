package com.ixrovex.tdv.kcpq.httpclient;

import android.content.Context;

import com.ixrovex.tdv.kcpq.model.News;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Other sources' versions of a story, fetched on a worker thread.
 */
public class GetSimilarNewsRequest extends AbsRequest {

    private static final String TAG = "[TDV]GetSimilarNewsRequest";
    private static final String API_URL = "/pfn/v1/news/similar/";

    private static GetSimilarNewsRequest ourInstance = new GetSimilarNewsRequest();

    public static GetSimilarNewsRequest getInstance() {
        return ourInstance;
    }

    private GetSimilarNewsRequest() {
    }

    /** The stories of the reply, null when the request fails. */
    public synchronized ArrayList<News> onRequest(Context ctx, String articleId, int limit) {
        return fetchNews(ctx, API_URL + articleId, "?l=" + limit);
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
