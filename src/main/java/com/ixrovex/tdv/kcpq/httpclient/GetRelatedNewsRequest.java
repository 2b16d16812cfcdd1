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

    private final String tag;
    private final String apiUrl;

    private static GetRelatedNewsRequest ourInstance = new GetRelatedNewsRequest();

    public static GetRelatedNewsRequest getInstance() {
        return ourInstance;
    }

    private GetRelatedNewsRequest() {
        this("[TDV]GetRelatedNewsRequest", "/pfn/v1/news/related/");
    }

    /** The same request on another path, as GetSimilarNewsRequest asks. */
    GetRelatedNewsRequest(String tag, String apiUrl) {
        this.tag = tag;
        this.apiUrl = apiUrl;
    }

    /** The stories of the reply, null when the request fails. */
    public synchronized ArrayList<News> onRequest(Context ctx, String newsId, int limit) {
        return fetchNews(ctx, apiUrl + newsId, "?l=" + limit);
    }

    @Override
    String getLogTag() {
        return tag;
    }

    @Override
    void onResponse(Reader reader, InputStream in, String contentType, String contentEncoding, long length,
                    Header[] headers) {
        parseNewsResult(reader);
    }
}
