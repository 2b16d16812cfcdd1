/* Replacement for the forked Volley (not served): the cache entry a parsed response carries. */
package com.android.volley;

import java.util.Map;

public interface Cache {

    class Entry {
        public String etag;
        public long serverDate;
        public long ttl;
        public Map<String, String> responseHeaders;
    }
}
