/*
 * Holds the app-wide string keys, intent extras, preference names, broadcast actions and numeric
 * codes shared by the activities and services. Almost all values are compile-time constants. The
 * non-final fields TRITON_URL and appOnForeground are shared mutable state visible to every class
 * that reads them.
 */
package com.ixrovex.tdv.kcpq.utils;

public class TDVConstants {
    public static final String IS_FROM_NOTIFICATION = "IS_FROM_NOTIFICATION";
    public static final String IS_MYSECTIONS_DISPLAYINMENU = "IS_MYSECTION_DISPLAY_IN_MENU";
    public static final String SEMICOLON = ";";

    public static final String APP_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String GCM_REG_ID = "gcmRegId";
    public static final String APP_VERSION = "appVersion";

    /**
     * Both timeouts are in milliseconds: 900000 is 15 × 60 × 1000, and 1800000 is 30 × 60 × 1000.
     */
    public static final long TIMEOUT_15_MIN = 900000;
    public static final long TIMEOUT_30_MIN = 1800000;
    public static final int REFLESH_NEWS_LIMIT = 150;
    public static final String HTTP_TIME_OUT_STATUS = "com.ixrovex.tdv.kcpq.HTTP_TIME_OUT_STATUS";

    // Broadcast
    public static final String BROADCAST_RELOAD_SHOW = "COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW";
    /**
     * Broadcast action strings; the sender and receiver must use the same constant for an intent
     * to match.
     */
    public static final String BROADCAST_RELOAD_HIDE = "COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE";
    public static final String UPDATE_NEWS_FOR_CACHE = "UPDATE_NEWS_FOR_CACHE";

    // ////////////////////Fling View ///////////////////////

    public enum FlingStatus {animationUpdate, animationEnd, needNotify;}

    // ////////////////////Fling View ///////////////////////


    // ////////////////////TypeFace /////////////////////

    public static final String FONT_POLY_REGULAR = "fonts/Poly-Regular.ttf";

    // ////////////////Intent Extras//////////////////

    public static final String INTENT_EXTRA_NEWS_ID = "INTENT_EXTRA_NEWS_ID";
    public static final String INTENT_EXTRA_NEWS_ORDER = "INTENT_EXTRA_NEWS_ORDER";

    // /////////////////////SharedPreferenceKey////////////////////////////////

    public static final String SHARED_PREFERENCES_KEY = "SHARED_PREFERENCES_SHARE";

    /**
     * Keys inside the preferences file named by SHARED_PREFERENCES_KEY; renaming one makes
     * previously stored values unreadable under the new key.
     */
    public static final String PREFERENCES_IS_FIRST_RUN_KEY = "SHARED_PREFERENCES_isFirstRun";
    public static final String PREFERENCES_LAUNCHED_FROM_NOTIFICATION = "SHARED_PREFERENCES_LAUNCHED_FROM_NOTIFICATION";
    public static final String PREFERENCES_APP_IS_ACTIVITY_KEY = "SHARED_PREFERENCES_theAppIsActivity";
    public static final String SHARED_PREFERENCES_IS_AGREE_WITH_PRIVACY_AND_TERMS = "SHARED_PREFERENCES_isAgressWithPrivacyAndTerms";
    public static final String PREFERENCES_TIME_OF_APP_ON_BACKGROUND_KEY = "SHARED_PREFERENCES_timeOfAppOnBackground";

    public static final String PREFERENCES_MUSICTHEME = "musicTheme";
    public static final String PREFERENCES_MUSICTHEMERADIOCHECKID = "musicThemeradioCheckId";

    // ////////////////PlayService////////////////////
    public static final String PLAY_STATE_RELOAD_NEWS = "PLAY_STATE_RELOAD_NEWS";
    /**
     * Play-state names kept as plain strings, so equality comparison is by content.
     */
    public static final String PLAY_STATE_RELOAD_GREETING = "PLAY_STATE_RELOAD_GREETING";
    public static final String PLAY_STATE_RELOAD_FROM_NOTIFICATION = "PLAY_STATE_RELOAD_FROM_NOTIFICATION";

    public static final int placementId = 3858190;

    /**
     * Not final, so code elsewhere may reassign it at runtime and every reader sees the new value.
     */
    public static String TRITON_URL = "http://cmod213.live.streamtheworld.com/ondemand/ars?type=midroll&fmt=vast&stid=78433";

    /** Path prefix for fetching a news article. */
    public static final String GETNEWSARTICLE = "/pfn/v1/news/article/";

    // Action type
    public static final int PLAY_NEW_RESOURCE = 0;
    /**
     * Action codes 0 to 5 are distinct ints, so a switch on the received code can tell them apart;
     * a new code needs a new unused value.
     */
    public static final int PLAY_ACTION = 1;
    public static final int PAUSE_ACTION = 2;
    public static final int STOP_ACTION = 3;
    public static final int PROGRESS_CHANGE = 4;
    public static final int REWIND = 5;

    public static final String PLAY_SERVICE_ACTION = "com.ixrovex.tdv.kcpq.services.PlayService";

    /**
     * Extra keys for intents sent to the service action above; sender and reader must use the same
     * key.
     */
    public static final String PLAY_OPERATION = "operation";
    public static final String PLAYFILE = "playFile";
    public static final String LAST_PAUSE_TIMESTAMP = "pauseTimeStamp";
    public static final String LISTENER_ID = "listenerId";

    public static final String LISTENER_ID_URL = "http://Lt300.tritondigital.com/lt_mobile/1.0/create_listenerid/25754";

    /**
     * Mutable static flag shared across the process; it starts true and holds whatever value was
     * written to it last.
     */
    public static boolean appOnForeground = true;

    /**
     * 0x100 is 256.
     */
    public static final int LEAKS_CLEAN_UP_STACK_RECURSIONS_LIMIT = 0x100;
}
