/* Replacement for the forked Volley (not served): the cache entry a parsed response carries. */
package com.android.volley;

public interface Cache {

    class Entry {
    }
}
