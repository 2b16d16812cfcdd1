package com.ixrovex.tdv.kcpq.utils;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean contains(String s, String search) {
        return s != null && search != null && s.contains(search);
    }

    /** s with every occurrence of remove taken out. */
    public static String remove(String s, String remove) {
        if (isEmpty(s) || isEmpty(remove)) {
            return s;
        }
        return s.replace(remove, "");
    }
}
