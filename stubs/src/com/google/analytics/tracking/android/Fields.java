/* Stand-in for Google Analytics v3's Fields (not served by any registry): the parameter names used. */
package com.google.analytics.tracking.android;

public class Fields {
    public static String customDimension(int index) {
        return "&cd" + index;
    }
}
