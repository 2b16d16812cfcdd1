/*
 * Static accessors for the app's SharedPreferences. Most keys live in the
 * "SHARED_PREFERENCES_SHARE" file, but the notification-launch flag has a file of its own. The
 * privacy and listener-id methods open preferences through NewsPlayApplication.getInstance(), and
 * the others use the given Context. Each getter returns a fixed default when its key is absent,
 * and each setter saves with commit().
 */
package com.ixrovex.tdv.kcpq.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;

/**
 * Provide helper function to access shared preferences
 */
public class SharedPreferenceHelper
{
    public static boolean isUserAgreeWithPrivacyAndTerms()
    {
        SharedPreferences sp = NewsPlayApplication.getInstance()
                .getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);

        // Returns false until setAgreeWithPrivacyAndTerms stores a value. The key string must stay
        // exactly as written, or answers saved under it are no longer read.
        return sp.getBoolean("SHARED_PREFERENCES_isAgressWithPrivacyAndTerms", false);
    }

    public static void setAgreeWithPrivacyAndTerms(boolean isAgree)
    {
        SharedPreferences sp = NewsPlayApplication.getInstance()
                .getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("SHARED_PREFERENCES_isAgressWithPrivacyAndTerms", isAgree);
        // commit() writes synchronously on the calling thread, as in the other setters here, and
        // its boolean result is not checked.
        editor.commit();
    }

    /**
     * Get the stored listener ID, or an empty string if none is stored
     */
    public static String getListenerId()
    {
        SharedPreferences sp = NewsPlayApplication.getInstance()
                .getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        String listenerId = sp.getString("listenerId", "");
        return listenerId;
    }

    /**
     * Get the stored pause timestamp
     */
    public static long getLastPauseTimeStamp(Context ctx)
    {
        SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        // Returns 0 when no pause time has been stored.
        return sp.getLong("pauseTimeStamp", 0);
    }

    /**
     * Get the current music theme from shared preferences
     */
    public static String getCurrentMusicTheme(Context ctx)
    {
        SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        // An absent key falls back to BrandPermission.music_theme, so the default theme comes from
        // that field and not from a literal here.
        return sp.getString("musicTheme", BrandPermission.music_theme);
    }

    /**
     * Get the checked radio button ID of the music theme settings
     */
    public static int getCurrMusicThemeRadioCheckedId(Context ctx)
    {
        SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);

        // Returns 0 when no radio button ID has been stored.
        return sp.getInt("musicThemeradioCheckId", 0);
    }

    /**
     * Gets the stored GCM registration ID.
     *
     * @return registration ID, or empty string if there is no stored
     *         registration ID.
     */
    public static String getGcmRegistrationId(Context ctx)
    {
        final SharedPreferences prefs = ctx.getSharedPreferences("SHARED_PREFERENCES_SHARE",
                Context.MODE_PRIVATE);
        String registrationId = prefs.getString("gcmRegId", "");
        return registrationId;
    }

    /**
     * Get the application version
     */
    public static int getAppVersion(Context ctx)
    {
        SharedPreferences sp = ctx.getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        // default to min_value to indicate that the value is unset
        return sp.getInt("appVersion", Integer.MIN_VALUE);
    }



    public static void setLaunchedFromNotification(Context context, boolean isFromNotification)
    {
        // Kept in its own preferences file, apart from SHARED_PREFERENCES_SHARE. Only
        // isLaunchedFromNotification reads it back, with a default of false.
        SharedPreferences sp = context.getSharedPreferences("SHARED_PREFERENCES_LAUNCHED_FROM_NOTIFICATION", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IS_FROM_NOTIFICATION", isFromNotification);
        editor.commit();
    }

    public static boolean isLaunchedFromNotification(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("SHARED_PREFERENCES_LAUNCHED_FROM_NOTIFICATION", Context.MODE_PRIVATE);
        return sp.getBoolean("IS_FROM_NOTIFICATION", false);
    }

    public static boolean isMySectionsDisplayInMenu(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        return sp.getBoolean("IS_MYSECTION_DISPLAY_IN_MENU", false);
    }

    public static void setIsMysetionDisplayCategories(Context context, boolean multiCategories)
    {
        SharedPreferences sp = context.getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Writes the same IS_MYSECTION_DISPLAY_IN_MENU key that isMySectionsDisplayInMenu reads,
        // which returns false until this setter has run.
        editor.putBoolean("IS_MYSECTION_DISPLAY_IN_MENU", multiCategories);
        editor.commit();
    }
}
