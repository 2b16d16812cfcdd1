package com.ixrovex.tdv.kcpq.utils;

import android.content.Context;
import android.database.Cursor;

public class ReloadHelper {

	private static final long TIMEOUT_30_MIN = 30 * 60 * 1000;
	
	/**
	 * Explore the loading statistics in order to determine 
	 * if a new data reload should be performed
	 *
	 * @return return true if reload should be performed
	 */
	public static boolean needReload(Context context) {
		long tlastpoll = 0L;
		long tc = System.currentTimeMillis();
		Cursor c = null;
		
		try {
			c = context.getContentResolver().query(UriHelper.getUri("NEWS_RELOAD_TIME_TABLE", null), new String[] {
				"RELOAD_TIME"
			}, null, null, null);
	        if (c != null && c.moveToFirst()) {
	        	tlastpoll = c.getLong(0);
	        }
		} finally {
			try {
				if (c != null && !c.isClosed()) {
					c.close();
				}
			} catch (Exception e) {}
		}
				
		// True when no reload is recorded (0), when the clock is before the last reload, or when
		// more than 30 minutes have passed.
		return (tc < tlastpoll || (tc - tlastpoll) > TIMEOUT_30_MIN);
	}
}
