package com.ixrovex.tdv.kcpq.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The server's ISO-8601 times, the story page's time label and the poll policy's log labels.
 */
public class DateUtils {

    private static final long MINUTE = 60000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static final String[] ISO_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};

    /**
     * The time an ISO-8601 text names (UTC when it gives no zone); now when it cannot be read. Its zone
     * ("Z", "+05:30") is read as "+0000", "+0530": Android's SimpleDateFormat has no ISO zone letter before API 24.
     */
    public static Date parseISO8601Date(String text) {
        if (!StringUtils.isEmpty(text)) {
            text = text.trim().replaceFirst("Z$", "+0000").replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
            for (String pattern : ISO_PATTERNS) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                format.setLenient(false);
                try {
                    return format.parse(text.trim());
                } catch (ParseException e) {
                    // try the next form
                }
            }
        }
        return new Date();
    }

    /** "just now", "5 min ago", "3 h ago" within a day, else the date, e.g. "Dec 14". */
    public static String showSmartTime(String publishTime) {
        long delta = System.currentTimeMillis() - parseISO8601Date(publishTime).getTime();
        if (delta < MINUTE) {
            return "just now";
        } else if (delta < HOUR) {
            return (delta / MINUTE) + " min ago";
        } else if (delta < DAY) {
            return (delta / HOUR) + " h ago";
        }
        return new SimpleDateFormat("MMM d", Locale.US).format(parseISO8601Date(publishTime));
    }

    public static String currentTimeLabel() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** When an event deltaMs from now happens, e.g. "in 8 min (14:05:10)". */
    public static String getLabelForEventInTime(long deltaMs) {
        String at = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + deltaMs));
        return "in " + (deltaMs / MINUTE) + " min (" + at + ")";
    }
}
