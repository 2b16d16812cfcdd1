package com.ixrovex.tdv.kcpq.utils;

import java.io.File;

/**
 * Removes the downloaded quick-update, traffic and ad clips once they have played.
 */
public class CacheFileUtils {

    public static boolean deleteQuickUpdateCacheFile(StringBuilder path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File file = new File(path.toString());
        return file.exists() && file.delete();
    }
}
