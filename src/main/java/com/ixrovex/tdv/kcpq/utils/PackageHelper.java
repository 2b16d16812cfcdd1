/*
 * Reads this app's version name and code from PackageManager and its display name from resources.
 * If PackageManager reports the app's own package missing, the lookups fall back to the
 * version_unknown string or code 0.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.R;

public class PackageHelper {
	private static final String TAG = "[TDV]PackageHelper";
	
	public static String getVersionName(Context context) {
		String version;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getLocalizedMessage());
			version = context.getString(R.string.version_unknown);
		}
		return version;
	}

	public static int getVersionCode(Context context) {
		int code;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			code = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getLocalizedMessage());
			code = 0;
		}
		return code;
	}
	
	/**
	 * A null context falls back to the application instance.
	 */
	public static String getAppName(Context context) {
		if (context == null) {
			context = NewsPlayApplication.getInstance();
		}
		return context.getString(R.string.app_name);
	}
}
