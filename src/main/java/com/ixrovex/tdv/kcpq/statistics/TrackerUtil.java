/*
 * Sends one Google Analytics event through the context's EasyTracker, built from the given
 * category, action, label and value.
 */
package com.ixrovex.tdv.kcpq.statistics;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class TrackerUtil {
	public static void onEvent(Context context, String category, String action, String label, Long value) {
		EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.send(MapBuilder.createEvent(category, action, label,
				value).build());
	}
}
