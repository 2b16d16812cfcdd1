/*
 * Static helpers that report device facts: whether the app's own process runs at foreground
 * importance, the OS name and release, and a device id. getDeviceInfo bundles the last three into
 * a DeviceInfo, using the application context from NewsPlayApplication.getInstance().
 */
package com.ixrovex.tdv.kcpq.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.model.DeviceInfo;

import java.util.List;

/**
 * The device's id and system, and whether the app is in the foreground.
 */
public class DeviceHelper {

    public static boolean isAppOnForeground() {
        Context context = NewsPlayApplication.getInstance();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing activity manager and a null process list both fall through to false.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Both checks must hold: a foreground process of another package does not count,
                // and neither does this package's process at lower importance.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && context.getPackageName().equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getOSName() {
        return "Android";
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /** ANDROID_ID, or the build's serial-free fingerprint when it is not set; never null. */
    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls back to the build fingerprint.
        return StringUtils.isEmpty(id) ? Build.FINGERPRINT : id;
    }

    public static DeviceInfo getDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        info.deviceId = getDeviceID(NewsPlayApplication.getInstance());
        info.osName = getOSName();
        info.osVersion = getOSVersion();
        return info;
    }
}
