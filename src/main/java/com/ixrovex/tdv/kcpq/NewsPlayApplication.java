/*
 * Holds the process-wide state. onCreate stores the single instance, initialises the image loader,
 * builds the managers that other code reaches through getInstance and the getters, and registers a
 * local receiver for the greeting's end broadcast. When that broadcast arrives, news playback
 * starts unless the player is paused. While news plays, a handler re-posts a runnable every ten
 * minutes; each run raises playCounter and, when a network is connected, runs a quick-update task.
 * scheduleQuickUpdates starts that cycle and cancelQuickUpdates stops it, while static flags carry
 * session state between components.
 */
package com.ixrovex.tdv.kcpq;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.ixrovex.tdv.kcpq.interfaces.ActivityLifecycleCallbacks;
import com.ixrovex.tdv.kcpq.json.LocationJsonObject;
import com.ixrovex.tdv.kcpq.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.kcpq.notification.NewsPlayNotificationManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.GreetingManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayState;
import com.ixrovex.tdv.kcpq.services.LocationService;
import com.ixrovex.tdv.kcpq.services.PlayGreetingService;
import com.ixrovex.tdv.kcpq.tasks.QuickUpdateTask;
import com.ixrovex.tdv.kcpq.utils.BufferNewsManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Creates the app's singletons before any activity runs, keeps the session's flags and counters, and
 * starts the news playback when the greeting ends.
 */
public class NewsPlayApplication extends Application implements ActivityLifecycleCallbacks {

    public static final String adTimerExpired = "com.ixrovex.tdv.kcpq.adTimerExpired";

    /** Minutes between two quick-update runs while news plays; playCounter advances by as much. */
    public static final int QUICK_UPDATE_INTERVAL_MINUTES = 10;

    public static boolean newLaunch = true;
    public static boolean isFromPushOrEmail = false;
    /**
     * These five ready-to-play flags are cleared together by resetQuickUpdateFlags, and nothing in
     * this class sets them to true.
     */
    public static boolean readyToPlayAd = false;
    public static boolean readyToPlayVideoAd = false;
    public static boolean readyToPlayBreakingNews = false;
    public static boolean readyToPlayQuickUpdate = false;
    public static boolean readyToPlayTrafficUpdate = false;
    /** The quick-update timer waits to be started: news playback starts it (NewsPlayManager.playNews). */
    public static boolean timersPaused = true;
    /**
     * Set by every activity start and cleared by every activity stop, so it follows whichever of
     * the two callbacks came last.
     */
    public static boolean isAppVisible = false;
    /**
     * Each quick-update run adds 10 before passing the total to QuickUpdateTask, so the first run
     * passes 10 and the second 20; nothing in this class resets it.
     */
    public static int playCounter = 0;
    public static int quickUpdateTrafficCount = 0;

    /**
     * Stays null until onCreate runs, so getInstance returns null before the application is
     * created.
     */
    private static NewsPlayApplication instance;

    private GreetingManager greetingManager;
    private NewsPlayManager newsPlayManager;
    private NewsPlayNotificationManager newsPlayNotificationManager;
    private NewsPlayNetworkManager networkManager;
    private BufferNewsManager bufferNewsManager;
    /**
     * Created in onCreate; the reset methods replace both collections with new empty ones, so a
     * caller still holding an old reference keeps the old contents.
     */
    private ArrayList<String> listenerBurstArray;
    private JSONArray recordUserActionArray;
    private boolean runInstance;
    private Handler quickUpdateHandler;
    /**
     * Keeps registration and unregistration of greetingReceiver to one call each until the state
     * flips again.
     */
    private boolean greetingReceiverRegistered;

    /**
     * Each run re-posts itself 600000 ms (10 minutes) later, whether or not the task ran, so the
     * counter advances even offline and the cycle only ends when cancelQuickUpdates removes it.
     */
    private final Runnable quickUpdateRun = new Runnable() {
        @Override
        public void run() {
            playCounter += QUICK_UPDATE_INTERVAL_MINUTES;
            if (NewsPlayNetworkManager.isConnected(NewsPlayApplication.this)) {
                new QuickUpdateTask(NewsPlayApplication.this, false, playCounter).execute();
            }
            quickUpdateHandler.postDelayed(this, QUICK_UPDATE_INTERVAL_MINUTES * 60000L);
        }
    };

    private final BroadcastReceiver greetingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The greeting has ended: the news plays on unless the listener paused.
            if (newsPlayManager.getNewsPlayState() != NewsPlayState.PAUSE) {
                newsPlayManager.playNews();
            }
        }
    };

    public static NewsPlayApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so that getInstance already works for anything reached
        // during creation.
        instance = this;
        super.onCreate();
        // The image loader needs this initialisation before it is used; default settings are taken
        // here.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        networkManager = new NewsPlayNetworkManager();
        greetingManager = new GreetingManager(this);
        newsPlayManager = new NewsPlayManager(this);
        newsPlayNotificationManager = new NewsPlayNotificationManager();
        bufferNewsManager = new BufferNewsManager(this);
        // Created in onCreate, which runs on the main thread, so quickUpdateRun is posted to and
        // runs on the main looper.
        quickUpdateHandler = new Handler();
        createListenerBurstArray();
        createRecordUserActionArray();
        // Registering here means a greeting that ends before any activity exists still starts the
        // news.
        LocalBroadcastManager.getInstance(this).registerReceiver(greetingReceiver,
                new IntentFilter(PlayGreetingService.NOTIFICATION));
        greetingReceiverRegistered = true;
    }

    public GreetingManager getGreetingManager() {
        return greetingManager;
    }

    public NewsPlayManager getNewsPlayManager() {
        return newsPlayManager;
    }

    public NewsPlayNotificationManager getNewsPlayNotificationManager() {
        return newsPlayNotificationManager;
    }

    public NewsPlayNetworkManager getNetworkManager() {
        return networkManager;
    }

    public BufferNewsManager getBufferNewsManager() {
        return bufferNewsManager;
    }

    public String getBrandPackageName() {
        return getPackageName();
    }

    public ArrayList<String> getListenerBurstArray() {
        return listenerBurstArray;
    }

    public void createListenerBurstArray() {
        listenerBurstArray = new ArrayList<String>();
    }

    /**
     * Does the same as createListenerBurstArray: the old list is dropped rather than cleared.
     */
    public void resetListenerBurstArray() {
        listenerBurstArray = new ArrayList<String>();
    }

    public JSONArray getRecordUserActionArray() {
        return recordUserActionArray;
    }

    public void createRecordUserActionArray() {
        recordUserActionArray = new JSONArray();
    }

    public void resetRecordUserActionArray() {
        recordUserActionArray = new JSONArray();
    }

    public void resetQuickUpdateFlags() {
        readyToPlayAd = false;
        readyToPlayVideoAd = false;
        readyToPlayBreakingNews = false;
        readyToPlayQuickUpdate = false;
        readyToPlayTrafficUpdate = false;
    }

    public void scheduleQuickUpdates() {
        // Removing any pending run first leaves at most one queued, so a second call restarts the
        // 10-minute wait instead of doubling the rate.
        quickUpdateHandler.removeCallbacks(quickUpdateRun);
        quickUpdateHandler.postDelayed(quickUpdateRun, QUICK_UPDATE_INTERVAL_MINUTES * 60000L);
    }

    public void cancelQuickUpdates() {
        quickUpdateHandler.removeCallbacks(quickUpdateRun);
        // Setting the flag back to true tells playback that the timer has to be started again.
        timersPaused = true;
    }

    /** Starts the location service, which keeps the current place; returns the last one known. */
    public LocationJsonObject getMyLocation() {
        // A start request is sent on every call, but this does not wait for the service; it
        // returns whatever location the service last stored.
        startService(new Intent(this, LocationService.class));
        return LocationService._currLocJson;
    }

    public void setRunInstance(boolean runInstance) {
        this.runInstance = runInstance;
    }

    public void unRegisterGreetingReceiver() {
        if (greetingReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(greetingReceiver);
            greetingReceiverRegistered = false;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // After unRegisterGreetingReceiver, the next activity to be created registers the receiver
        // again.
        if (!greetingReceiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(greetingReceiver,
                    new IntentFilter(PlayGreetingService.NOTIFICATION));
            greetingReceiverRegistered = true;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        isAppVisible = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        isAppVisible = false;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
