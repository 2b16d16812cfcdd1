package com.ixrovex.tdv.kcpq.utils;

import android.content.Context;

public class AdIdHelper {

    /**
     * The advertising id, which only Play services hand out. They are not on this host, so there is
     * none, and the caller falls back to the hashed device id.
     */
    public static String getAdId(Context context) {
        return null;
    }
}
