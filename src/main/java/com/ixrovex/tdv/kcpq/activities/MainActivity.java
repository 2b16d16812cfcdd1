/*
 * Main screen of a news-audio player. It places a news detail fragment above a sliding menu, then
 * routes each launch to the shared NewsPlayManager: an article push, a quick-update push, or a
 * plain icon launch. A stored launched-from-notification flag is set true in onDestroy and cleared
 * at the end of onCreate, so the next onCreate can tell that an earlier MainActivity was
 * destroyed. In that case the push goes to NewsPollPolicy instead of straight to playback. The
 * stop and back paths upload queued user-action and listener-burst records on background threads,
 * and a battery receiver keeps the screen on while charging.
 */
package com.ixrovex.tdv.kcpq.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.fragments.MenuTempFragment;
import com.ixrovex.tdv.kcpq.fragments.NewsDetailFragment;
import com.ixrovex.tdv.kcpq.httpclient.ListenerBurstRequest;
import com.ixrovex.tdv.kcpq.httpclient.PartnerConfigRequest;
import com.ixrovex.tdv.kcpq.httpclient.RecordUserActionRequest;
import com.ixrovex.tdv.kcpq.interfaces.MyTouchListener;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayState;
import com.ixrovex.tdv.kcpq.statistics.TrackerUtil;
import com.ixrovex.tdv.kcpq.tasks.ListenerStartRequest;
import com.ixrovex.tdv.kcpq.tasks.QuickUpdateTask;
import com.ixrovex.tdv.kcpq.tasks.RegisterGcmIdTask;
import com.ixrovex.tdv.kcpq.utils.NewsPollPolicy;
import com.ixrovex.tdv.kcpq.utils.ResourceManager;
import com.ixrovex.tdv.kcpq.utils.SharedPreferenceHelper;
import com.ixrovex.tdv.kcpq.utils.TDVConstants;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Main activity
 *
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    private SharedPreferences mSharedPreferences;
    private News currentNews;

    /**
     * Set true once the back handler has shut playback down, and set before finish(). The onPause
     * and onStop that follow then skip the playback notification and the second upload, because
     * the back handler already started those uploads.
     */
    private boolean onBackPressed = false;

    /**
     * Root view whose drawables are detached in onDestroy. Cleanup runs only if a view has been
     * stored here before then.
     */
    public ViewGroup mLeakContentView;
    protected Fragment mBehindContent;
    private Fragment mAboveContent;
    /**
     * Current recursion depth of the drawable walk, kept below
     * TDVConstants.LEAKS_CLEAN_UP_STACK_RECURSIONS_LIMIT.
     */
    private int mStackRecursions;

    private NewsPlayManager newsPlayManager;

    private PowerConnectionReceiver powerConnectionReceiver;

    /**
     * Request code handed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Initialize sliding menu data
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //if the user has quick update enabled, make start listener request to Triton
        if (NewsPlayApplication.getInstance().getNewsPlayManager().getQuickUpdateManager().hasQuickUpdatesEnabled() && NewsPlayNetworkManager.isConnected(this)) {
            ListenerStartRequest startRequest = new ListenerStartRequest();
            startRequest.execute();
        }

        // Logs a session-creation analytics event on every onCreate, including re-creation after a
        // configuration change.
        TrackerUtil.onEvent(this, "LISTENINGSESSION", "NewSession", "Create", null);

        // On re-creation the above fragment is read back from the saved state under the key
        // "mContent". A new NewsDetailFragment is used when nothing was saved.
        if (savedInstanceState != null)
            mAboveContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        if (mAboveContent == null)
            mAboveContent = new NewsDetailFragment();
        setContentView(R.layout.content_frame);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, mAboveContent)
                .commit();

        // set the sliding menu's content
        setBehindContentView(R.layout.menu_frame);
        // Only a first creation builds a new menu fragment. After re-creation the fragment manager
        // has already restored it, so it is looked up by container id to avoid adding a second
        // copy.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mBehindContent = new MenuTempFragment();
            t.replace(R.id.menu_frame, mBehindContent);
            t.commit();
        } else {
            mBehindContent = this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }

        // set sliding menu property
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setBehindScrollScale(0);

        // This second call leaves the above touch mode at TOUCHMODE_NONE, so swiping the content
        // does not open the menu. The menu opens through toggle() from the home item in
        // onOptionsItemSelected.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        // Tells the application this activity was created; onDestroy makes the matching
        // onActivityDestroyed call.
        NewsPlayApplication.getInstance().onActivityCreated(this, savedInstanceState);

        // Same preference file that onBackPressed writes when the user leaves.
        mSharedPreferences = getSharedPreferences("SHARED_PREFERENCES_SHARE", Context.MODE_PRIVATE);

        // Cached manager used by the push branches below, each of which checks it for null.
        newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();

        Intent launchIntent = getIntent();
        // Matches either an Article push or any notification carrying uriClick. Because && binds
        // tighter than ||, each half repeats its own null and notification checks.
        if (launchIntent != null && launchIntent.getBooleanExtra("notification", false) && launchIntent.getStringExtra("actionType") != null && launchIntent.getStringExtra("actionType").equalsIgnoreCase("Article") ||
                (launchIntent != null && launchIntent.getBooleanExtra("notification", false) && launchIntent.getBooleanExtra("uriClick", false))) {
            Log.i(TAG, "start mainActivity from notification");
            // True only when an earlier MainActivity was destroyed and no later onCreate has
            // cleared the flag. Playback is then not started here; the article id is passed to
            // NewsPollPolicy as a launch-from-notification event, and a missing or empty id does
            // nothing.
            if (SharedPreferenceHelper.isLaunchedFromNotification(this)) {
                String articleID = launchIntent.getStringExtra("ID");
                if (!TextUtils.isEmpty(articleID)) {
                    NewsPollPolicy.getInstance(this, articleID).handleEvent(this, NewsPollPolicy.EVENT_LAUNCH_APP_FROM_NOTIFICATION);
                }
            } else {
                // While playing, only insertToNextResult advances the playlist. When idle, the
                // state becomes PLAY, and playFirst wins over insertToNextResult. If neither extra
                // is set nothing starts here, whereas onNewIntent falls back to playNews().
                boolean insertToNextResult = launchIntent.getBooleanExtra("insertToNextResult", false);
                if (newsPlayManager != null) {
                    if (newsPlayManager.isPlaying()) {
                        if (insertToNextResult) {
                            newsPlayManager.playNextNews(true);
                        }
                    } else {
                        newsPlayManager.setNewsPlayState(NewsPlayState.PLAY);
                        if (launchIntent.getBooleanExtra("playFirst", false)) {
                            newsPlayManager.playFirstNews();
                        } else if (insertToNextResult) {
                            newsPlayManager.playNextNews(true);
                        }
                    }

                }
            }
        } else if (launchIntent != null && launchIntent.getBooleanExtra("notification", false) && "QuickUpdate".equalsIgnoreCase(launchIntent.getStringExtra("actionType"))) {
            Log.d(TAG, "Launch from quick update push");
            String quickUpdateId = launchIntent.getStringExtra("ID");
            String fileToPlay = launchIntent.getStringExtra("url");

            // After a destroy, the file url goes to NewsPollPolicy with the quick-update event.
            // The listen record is sent only when both the url and the id are non-empty.
            if (SharedPreferenceHelper.isLaunchedFromNotification(this)) {
                if (!TextUtils.isEmpty(fileToPlay)) {
                    NewsPollPolicy newsPollPolicy = NewsPollPolicy.getInstance(this);
                    newsPollPolicy.setFileUrl(fileToPlay);
                    newsPollPolicy.handleEvent(this, NewsPollPolicy.EVENT_LAUNCH_APP_FROM_QUICKUPDATE);
                    if (!TextUtils.isEmpty(quickUpdateId)) {
                        sendQuickUpdateListenRequest(quickUpdateId);
                    }
                }
            } else {
                // In a live process, news that is playing is paused and the single quick-update
                // file is played in PLAY state. Nothing happens if the url is empty.
                newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
                newsPlayManager.initMap();
                if (newsPlayManager != null && !TextUtils.isEmpty(fileToPlay)) {
                    if (newsPlayManager.isPlaying()) {
                        newsPlayManager.pauseNews();
                    }
                    newsPlayManager.setNewsPlayState(NewsPlayState.PLAY);
                    newsPlayManager.playSingleFile(fileToPlay);
                }
            }
        } else {
            //when launch main activity from icon
            // start greeting intro
            NewsPlayApplication.getInstance().getGreetingManager().startGreeting();

            //fetch news feeds
            NewsPollPolicy.getInstance(this).handleEvent(this, NewsPollPolicy.EVENT_BOOT);
            // download news audio
            ResourceManager.getInstance().downloadNewsAudio(getBaseContext());
        }
        Tracker tracker;

        //init google tracing
        tracker = EasyTracker.getInstance(this);
        // "&cd" is the Google Analytics screen-name field, so the app-view hit sent next is
        // counted under "Story View".
        tracker.set("&cd", "Story View");
        tracker.send(MapBuilder.
                        createAppView().
                        build()
        );

        String brandPackageName = NewsPlayApplication.getInstance().getBrandPackageName();

        // GCM registration is attempted only for builds whose brand package name contains
        // "newsplay" and only when Play Services is available.
        if (brandPackageName.contains("newsplay")) {
            if (checkPlayServices()) {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
                // Returns "" when no id is stored or the app version changed. Registration then
                // runs, but only while online.
                String regId = getRegistrationId(this);
                if (TextUtils.isEmpty(regId) && NewsPlayNetworkManager.isConnected(this)) {
                    RegisterGcmIdTask registerTask = new RegisterGcmIdTask(gcm, this);
                    registerTask.execute();
                }
            }
        }

        // Clears the flag after the launch handling above has read it. The next onCreate sees true
        // only if onDestroy runs first.
        SharedPreferenceHelper.setLaunchedFromNotification(this, false);

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once and the screen flag is set straight away. The receiver is
        // unregistered in onDestroy.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        powerConnectionReceiver = new PowerConnectionReceiver();
        registerReceiver(powerConnectionReceiver, iFilter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent==============");
        // Stores the new intent so later getIntent() calls return this one rather than the launch
        // intent.
        setIntent(intent);
        // Same matching as onCreate, but with no destroyed-activity check, because the activity is
        // alive here.
        if (intent != null && intent.getBooleanExtra("notification", false) && intent.getStringExtra("actionType") != null && intent.getStringExtra("actionType").equalsIgnoreCase("Article") || (intent != null && intent.getBooleanExtra("notification", false) && intent.getBooleanExtra("uriClick", false))) {
            // for normal push, just insert it as the next item of playlist
            boolean insertToNextResult = intent.getBooleanExtra("insertToNextResult", false);
            Log.i(TAG, "start mainActivity from notification");
            if (newsPlayManager != null) {
                if (newsPlayManager.isPlaying()) {
                    if (insertToNextResult) {
                        newsPlayManager.playNextNews(true);
                    }
                } else {
                    newsPlayManager.setNewsPlayState(NewsPlayState.PLAY);
                    if (intent.getBooleanExtra("playFirst", false)) {
                        newsPlayManager.playFirstNews();
                    } else if (insertToNextResult) {
                        newsPlayManager.playNextNews(true);
                    } else {
                        // Neither playFirst nor insertToNextResult is set, so ordinary playback
                        // resumes.
                        newsPlayManager.playNews();
                    }
                }

            }
        } else if (intent != null && intent.getBooleanExtra("notification", false) && "QuickUpdate".equalsIgnoreCase(intent.getStringExtra("actionType"))) {
            Log.d(TAG, "Quick update from push");
            // Unlike onCreate, this path does not pause current playback before playSingleFile.
            // The listen record is sent even when the url is empty.
            newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
            if (newsPlayManager != null) {
                String quickUpdateId = intent.getStringExtra("ID");
                String fileToPlay = intent.getStringExtra("url");

                if (!TextUtils.isEmpty(quickUpdateId)) {
                    sendQuickUpdateListenRequest(quickUpdateId);
                }
                if (!TextUtils.isEmpty(fileToPlay)) {
                    newsPlayManager.playSingleFile(fileToPlay);
                }
            }
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p/>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private String getRegistrationId(Context context) {
        // Returns "" when nothing is stored, or when the stored version differs from the installed
        // versionCode.
        String registrationId = SharedPreferenceHelper.getGcmRegistrationId(context);
        if (TextUtils.isEmpty(registrationId)) {
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = SharedPreferenceHelper.getAppVersion(context);
        // Example: id stored under version 5, app now at 6, so 5 != 6 and "" is returned, which
        // makes onCreate register again.
        int currentVersion = getCurrentAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Reads versionCode from the package manager. Returns 0 if the package lookup throws
     * NameNotFoundException.
     */
    private static int getCurrentAppVersion(Context context) {
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "This should never happen");
        }

        return versionCode;
    }

    @Override
    protected void onPause() {
        // On pause, posts a playback notification for the current news item unless the user is
        // leaving through back.
        currentNews = NewsPlayApplication.getInstance().getNewsPlayManager().getCurrentNews();
        if (currentNews != null) {
            if (!onBackPressed)
                NewsPlayApplication.getInstance().getNewsPlayNotificationManager().setNotification(currentNews);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports app activation to Facebook app events on every resume.
        AppEventsLogger.activateApp(getBaseContext(), "YOUR_FACEBOOK_APP_ID");
    }

    /**
     * The field is cleared before the walk, so a second call does nothing. The depth counter is
     * reset so the walk starts at zero, and after detaching drawables a garbage collection is
     * requested.
     */
    private void leakCleanUpRootView() {
        if (mLeakContentView != null) {
            ViewGroup v = mLeakContentView;
            mLeakContentView = null;
            mStackRecursions = 0;

            leakCleanUpChildsDrawables(v);
            System.gc();
        }
    }

    /**
     * Depth-first walk that cleans each child before the view itself. For a leaf the ViewGroup
     * cast throws, the throw is swallowed, and the leaf is still cleaned below. Children more than
     * the limit levels below the root are not visited.
     */
    private void leakCleanUpChildsDrawables(View v) {
        if (v != null) {
            try {
                ViewGroup group = (ViewGroup) v;
                int childs = group.getChildCount();

                for (int i = 0; (i < childs); i++) {
                    // Depth is incremented around each recursive call, so once the limit is
                    // reached the remaining descendants at that depth are skipped.
                    if (TDVConstants.LEAKS_CLEAN_UP_STACK_RECURSIONS_LIMIT > mStackRecursions) {
                        mStackRecursions++;
                        leakCleanUpChildsDrawables(group.getChildAt(i));
                        mStackRecursions--;
                    }
                }
            } catch (Throwable e) {
            }

            leakCleanUpDrawables(v);
        }
    }

    /**
     * Each step has its own try, so one failure does not skip the rest. For views that are not
     * ImageView the cast throws and only the background steps take effect.
     */
    private void leakCleanUpDrawables(View v) {
        if (v != null) {
            try {
                if (v.getBackground() != null) {
                    v.getBackground().setCallback(null);
                }
            } catch (Throwable e) {
            }
            try {
                v.setBackgroundDrawable(null);
            } catch (Throwable e) {
            }
            try {
                ImageView imageView = (ImageView) v;
                imageView.setImageDrawable(null);
                imageView.setBackgroundDrawable(null);
            } catch (Throwable e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()...");
        // Pairs with the onActivityCreated call in onCreate.
        NewsPlayApplication.getInstance().onActivityDestroyed(this);
        NewsPlayApplication.getInstance().getNewsPlayManager();
        leakCleanUpRootView();

        // Tells NewsPollPolicy the app is going away.
        NewsPollPolicy.getInstance(this).handleEvent(this, NewsPollPolicy.EVENT_OUT);

        // sets launched from push or notification to true, after app has been destroyed, this way we'll know if it was destroyed or not
        SharedPreferenceHelper.setLaunchedFromNotification(this, true);

        // Pairs with the registration at the end of onCreate; the receiver lives exactly as long
        // as the activity instance.
        unregisterReceiver(powerConnectionReceiver);

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        switch (item.getItemId()) {
            // Handle presses on the action bar items

            case android.R.id.home:
                // The home button is the only way to open the menu, because swipe-to-open is
                // turned off in onCreate.
                toggle();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // While the static readyToPlayAd flag is set, back presses are ignored completely and the
        // activity stays open.
        if (NewsPlayApplication.readyToPlayAd) {
            //do nothing
        } else {
            Log.i(TAG, "onBackPressed()...");
            // Tears down app-wide features first: the notification, the greeting receiver, quick
            // updates and the greeting.
            NewsPlayApplication.getInstance().getNewsPlayNotificationManager().removeNotification();
            NewsPlayApplication.getInstance().unRegisterGreetingReceiver();
            NewsPlayApplication.getInstance().cancelQuickUpdates();
            NewsPlayApplication.getInstance().getGreetingManager().stopGreeting();

            NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
            if (newsPlayManager != null) {
                // Sets the state to NONE before stopping the play service.
                newsPlayManager.setNewsPlayState(NewsPlayState.NONE);
                newsPlayManager.stopPlayService();
            }

            SharedPreferences.Editor editor = mSharedPreferences.edit();
            // Records that the app is no longer active; commit() writes synchronously before
            // finish().
            editor.putBoolean("SHARED_PREFERENCES_theAppIsActivity", false);
            editor.commit();
            onBackPressed = true;

            // Queued records are uploaded only while connected, each kind on its own thread. The
            // user-action array is reset after sending; the burst array is not reset here.
            if (NewsPlayApplication.getInstance().getNetworkManager().isNetworkConnected(this)) {
                if (NewsPlayApplication.getInstance().getRecordUserActionArray() != null && NewsPlayApplication.getInstance().getRecordUserActionArray().length() > 0) {
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    RecordUserActionRequest.sendToServer();
                                    NewsPlayApplication.getInstance().resetRecordUserActionArray();
                                }
                            }).start();
                }

                if (NewsPlayApplication.getInstance().getListenerBurstArray() != null && NewsPlayApplication.getInstance().getListenerBurstArray().size() > 0) {
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    ListenerBurstRequest request = new ListenerBurstRequest();
                                    request.sendBurstRequest();
                                }
                            }).start();
                }
            }
            finish();
        }
    }

    /**
     * HashSet, so registering the same listener twice keeps one entry, and delivery order is
     * unspecified.
     */
    private Set<MyTouchListener> myTouchListeners = new HashSet<MyTouchListener>();

    @Override
    protected void onStop() {
        // Ends the analytics activity started in onStart.
        EasyTracker tracker = EasyTracker.getInstance(this);
        tracker.activityStop(this);

        super.onStop();

        // Uploads the same two queues when stopping for reasons other than back, since the back
        // handler already started its own uploads.
        if (NewsPlayApplication.getInstance().getNetworkManager().isNetworkConnected(this)) {
            if (!onBackPressed) {
                if (NewsPlayApplication.getInstance().getRecordUserActionArray() != null && NewsPlayApplication.getInstance().getRecordUserActionArray().length() > 0) {
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    RecordUserActionRequest.sendToServer();
                                    NewsPlayApplication.getInstance().resetRecordUserActionArray();
                                }
                            }).start();
                }
            }

            if (!onBackPressed) {
                if (NewsPlayApplication.getInstance().getListenerBurstArray() != null && NewsPlayApplication.getInstance().getListenerBurstArray().size() > 0) {
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    ListenerBurstRequest request = new ListenerBurstRequest();
                                    request.sendBurstRequest();
                                }
                            }).start();
                }
            }
        }

        // keep the notification only while both news and greeting are playing
        if (NewsPlayApplication.getInstance().getNewsPlayManager().isPlaying() && NewsPlayApplication.getInstance().getGreetingManager().isGreetingPlaying()) {
            //do nothing
        } else {
            // Reached unless both news and greeting are playing; the manager is null-checked
            // before removal.
            if (NewsPlayApplication.getInstance().getNewsPlayNotificationManager() != null) {
                NewsPlayApplication.getInstance().getNewsPlayNotificationManager().removeNotification();
            }
        }
        Log.d(TAG, "Main activity on stop called");
        // Tells the application the activity stopped, after super.onStop().
        NewsPlayApplication.getInstance().onActivityStopped(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getIntent();
        Log.d(TAG, "On restart called");
        // The refresh work runs only when the app returns while nothing is playing: partner config
        // check, session event, reset quick-update flags, and new burst and action arrays.
        if (!NewsPlayApplication.getInstance().getNewsPlayManager().isPlaying()) {
            CheckPartnerConfigTask checkTask = new CheckPartnerConfigTask();
            checkTask.execute();
            long lastPause = SharedPreferenceHelper.getLastPauseTimeStamp(this);
            TrackerUtil.onEvent(this, "LISTENINGSESSION", "NewSession", "Resume", null);
            NewsPlayApplication.getInstance().resetQuickUpdateFlags();
            NewsPlayApplication.getInstance().createListenerBurstArray();
            NewsPlayApplication.getInstance().createRecordUserActionArray();

            if (lastPause > 0) {
                long currentTime = System.currentTimeMillis();
                // Example: last paused 40 minutes ago gives 2,400,000 ms, which is more than
                // 1,800,000, so both counters go back to 0.
                long lastPauseTime = currentTime - lastPause;
                if (lastPauseTime > 1800000L) {
                    // reset counters after more than 30 minutes in background
                    NewsPlayApplication.playCounter = 0;
                    NewsPlayApplication.quickUpdateTrafficCount = 0;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "Main activity onStart called");
        // The application is told about the start and analytics tracking begins before
        // super.onStart().
        NewsPlayApplication.getInstance().onActivityStarted(this);
        EasyTracker tracker = EasyTracker.getInstance(this);
        tracker.activityStart(this);
        super.onStart();
    }

    public void registerMyTouchListener(MyTouchListener listener) {
        // Listeners registered here get every touch while the sliding menu is closed; see
        // dispatchTouchEvent.
        myTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        // Removing a listener that was never registered has no effect.
        myTouchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Listeners see the event only while the menu is hidden. super.dispatchTouchEvent is
        // always called, so normal view handling continues either way.
        SlidingMenu sm = getSlidingMenu();
        if (sm != null && !sm.isMenuShowing()) {
            for (MyTouchListener listener : myTouchListeners) {
                listener.onTouchEvent(ev);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Check google play services availability
     *
     * @return
     */
    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. A recoverable error shows the resolution dialog and an
        // unsupported device only logs, and both cases return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Quick update listen request - when time the user listens to a quick update
     *
     * @param id
     */
    protected void sendQuickUpdateListenRequest(final String id) {
        // Sends nothing while offline. The user lookup and request run on a new thread, and no
        // record is sent when there is no current user.
        if (NewsPlayNetworkManager.isConnected(getApplicationContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    User currentUser = UserHelper.getCurrentUser(getApplicationContext());
                    if (currentUser != null) {
                        RecordUserActionRequest.sendSingleRequest(currentUser.userId, id, "QUICKUPDATE", "Listen", "100", System.currentTimeMillis());
                    }
                }
            }).start();
        }
    }

    /**
     * Partner config request, if quick updates are enabled, start update task
     */
    private class CheckPartnerConfigTask extends AsyncTask<Void, Void, Void> {

        /**
         * Time of the last pause, read after the config query finishes.
         */
        private long lastPause;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread; onPostExecute then checks on the UI thread whether quick
            // updates are now enabled.
            PartnerConfigRequest partnerConfigRequest = new PartnerConfigRequest();
            partnerConfigRequest.queryPartnerConfig();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (NewsPlayApplication.getInstance().getNewsPlayManager().getQuickUpdateManager().hasQuickUpdatesEnabled()) {
                // Starts quick updates with the current play counter, which onRestart may have
                // reset to 0.
                QuickUpdateTask quickUpdateTask = new QuickUpdateTask(MainActivity.this, true, NewsPlayApplication.playCounter);
                quickUpdateTask.execute();
                lastPause = SharedPreferenceHelper.getLastPauseTimeStamp(MainActivity.this);
                if (lastPause > 0) {
                    long currentTime = System.currentTimeMillis();
                    // Example: paused 20 minutes ago, which is more than 15 minutes, so a new
                    // listener start request is sent if online.
                    long lastPauseTime = currentTime - lastPause;
                    // TIMEOUT_15_MIN is 15 minutes. Only a background gap longer
                    // than that starts a new listener session, and only when connected.
                    if (lastPauseTime > TDVConstants.TIMEOUT_15_MIN) {
                        Log.d(TAG, "Triton session timeout, execute new sessionid request");
                        if (NewsPlayNetworkManager.isConnected(MainActivity.this)) {
                            ListenerStartRequest startRequest = new ListenerStartRequest();
                            startRequest.execute();
                        }
                    }

                }
            }
        }
    }

    /**
     * Keeps the screen awake while the device charges and releases it otherwise.
     */
    private class PowerConnectionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging, so the screen stays on while plugged in at 100%;
            // an unknown status (-1) clears the flag.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            // keep the screen on while charging
            if (isCharging) {
                MainActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                MainActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }

    }
}
