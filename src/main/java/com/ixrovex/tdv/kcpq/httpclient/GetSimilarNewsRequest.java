package com.ixrovex.tdv.kcpq.httpclient;

/**
 * Other sources' versions of a story, fetched on a worker thread.
 */
public class GetSimilarNewsRequest extends GetRelatedNewsRequest {

    private static GetSimilarNewsRequest ourInstance = new GetSimilarNewsRequest();

    public static GetSimilarNewsRequest getInstance() {
        return ourInstance;
    }

    private GetSimilarNewsRequest() {
        super("[TDV]GetSimilarNewsRequest", "/pfn/v1/news/similar/");
    }
}
