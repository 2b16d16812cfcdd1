/*
 * Starts a news audio download when the observed content changes, but only if ResourceManager
 * reports wifi enabled. The callback runs on the handler given at construction.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;

public class NewsWatcher extends ContentObserver {
	
	private static final String TAG = "[TDV]NewsWatcher";

	public NewsWatcher(Handler handler) {
		super(handler);
	}

	@Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        
        Log.d(TAG, "onChange()");
        
        if (ResourceManager.getInstance().isWifiEnable()) {
        	ResourceManager.getInstance().downloadNewsAudio(NewsPlayApplication.getInstance().getBaseContext());
        }
	}
}
