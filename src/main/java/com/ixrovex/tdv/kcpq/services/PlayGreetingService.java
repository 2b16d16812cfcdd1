/*
 * Plays an audio briefing as a chain of clips in a started service: a time-of-day greeting, a
 * bundled "female" clip, a traffic clip, then each quick update file in list order, and then the
 * service stops itself. Playback starts in onCreate. Each step releases the single greetingPlayer,
 * builds a new one and sets a completion listener that calls the next step; an exception or player
 * error usually skips ahead. onStartCommand only pauses or resumes the current clip. onDestroy
 * releases the player, clears the greeting-playing flag and sends the NOTIFICATION local
 * broadcast.
 */
package com.ixrovex.tdv.kcpq.services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.httpclient.RecordUserActionRequest;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.GreetingHelper;
import com.ixrovex.tdv.kcpq.playbackcontrol.GreetingManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayState;
import com.ixrovex.tdv.kcpq.playbackcontrol.QuickUpdateManager;
import com.ixrovex.tdv.kcpq.tasks.QuickUpdateTask;
import com.ixrovex.tdv.kcpq.utils.CacheFileUtils;
import com.ixrovex.tdv.kcpq.utils.TDVConstants;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import java.io.IOException;

/**
 * Play the greeting and if there are any quick updates available play them at
 * the end
 */

public class PlayGreetingService extends Service {

    private static final String TAG = PlayGreetingService.class.getSimpleName();

    /**
     * Intent action broadcast through LocalBroadcastManager from onDestroy, telling local
     * receivers that the greeting sequence has ended.
     */
    public static final String NOTIFICATION = "com.ixrovex.tdv.kcpq.greetingservice";

    /**
     * Index position of the quick update file to be played
     */
    int index = 0;
    private Cursor cursor;

    private NewsPlayManager newsPlayManager;
    /**
     * Read again from newsPlayManager on every playQuickUpdate call; the listeners created there
     * use this field to check list sizes and fetch files and ids.
     */
    private QuickUpdateManager quickUpdateManager;
    /**
     * Shared by every step of the chain; each step releases the previous instance before storing a
     * new one, always through the synchronized getter and setter.
     */
    private MediaPlayer greetingPlayer;
    private MediaPlayer quickUpdatePlayer;
    private GreetingManager greetingManager;

    /**
     * Starts the whole chain as soon as the service is created, so the first start command does
     * not begin playback. The flag set on greetingManager here is cleared in onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        setGreetingPlayer(new MediaPlayer());
        this.newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
        this.greetingManager = NewsPlayApplication.getInstance().getGreetingManager();
        if (this.greetingManager != null) {
            this.greetingManager.setGreetingPlaying(true);
        }
        this.quickUpdatePlayer = new MediaPlayer();
        this.playMaleGreeting();
    }

    /**
     * Plays the greeting that matches the current time of day. A user with a non-empty first name
     * gets the file named by GreetingHelper under the greeting path; anyone else gets a bundled
     * raw resource.
     */
    protected void playMaleGreeting() {
        try {
            if (this.getGreetingPlayer() != null) {
                if (this.getGreetingPlayer().isPlaying()) {
                    this.getGreetingPlayer().stop();
                }
                // The player created in onCreate is reset and released here before a new one
                // replaces it.
                this.getGreetingPlayer().reset();
                this.getGreetingPlayer().release();
            }
            final User currentUser = UserHelper.getCurrentUser(this);

            if (currentUser != null && !TextUtils.isEmpty(currentUser.getFirstName()))
            {
                String greetingPath = GreetingManager.getGreetingPath(this);
                String greeting = GreetingHelper.getGreetingWithNameByCurrentTime(this);
                setGreetingPlayer(new MediaPlayer());
                // The full file path is the greeting directory string joined directly to the
                // greeting file name, with no separator added.
                getGreetingPlayer().setDataSource(greetingPath + greeting);
                getGreetingPlayer().prepare();
            } else {
                // MediaPlayer.create returns an already prepared player, so no prepare call is
                // needed. It returns null on failure, and the start call below then throws into
                // the catch block.
                setGreetingPlayer(MediaPlayer.create(PlayGreetingService.this, GreetingHelper.getGreetingResourceIdByCurrentTime()));
            }
            getGreetingPlayer().start();
            getGreetingPlayer().setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    playFemaleGreeting();
                }
            });
        } catch (final Exception e){
            // Any failure, such as a missing file or a prepare error, still moves on to the female
            // clip, so one bad greeting does not stop the chain.
            Log.e(TAG, e.getMessage(), e.getCause());
            playFemaleGreeting();
        }
    }

    /**
     * Always plays the bundled R.raw.female clip, then continues to traffic on completion or on
     * any exception.
     */
    protected void playFemaleGreeting() {
        try {
            if (this.getGreetingPlayer() != null) {
                if (this.getGreetingPlayer().isPlaying()) {
                    this.getGreetingPlayer().stop();
                }
                this.getGreetingPlayer().reset();
                this.getGreetingPlayer().release();
            }
            setGreetingPlayer(MediaPlayer.create(PlayGreetingService.this, R.raw.female));
            getGreetingPlayer().start();
            getGreetingPlayer().setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    playTraffic();
                }
            });
        } catch (final Exception e){
            Log.e(TAG, e.getMessage(), e.getCause());
            playTraffic();
        }
    }

    /**
     * Plays the prepared news-count audio from the greeting manager, then continues to traffic. If
     * the count is not marked as prepared, or anything throws, it goes to traffic at once.
     */
    public void playNewsAmount() {
        try {
            if (this.getGreetingPlayer() != null) {
                this.getGreetingPlayer().release();
            }

            if (NewsPlayApplication.getInstance().getGreetingManager().isNewsCountPrepareDone)
            {
                final String fullPath = NewsPlayApplication.getInstance().getGreetingManager().getNewsCountFullPath();
                if (TextUtils.isEmpty(fullPath)) {
                    playTraffic();
                }
                else {
                    setGreetingPlayer(new MediaPlayer());
                    getGreetingPlayer().setDataSource(fullPath);
                    getGreetingPlayer().prepare();
                }
                getGreetingPlayer().start();
                getGreetingPlayer().setOnCompletionListener(new OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playTraffic();
                    }
                });

                getGreetingPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                        playTraffic();
                        return false;
                    }
                });
            }
            else {
                playTraffic();
            }
        } catch (final Exception e){
            Log.e(TAG, "playNewsAmount() error");
            playTraffic();
        }
    }

    /**
     * Plays the traffic report when the greeting manager marks it as prepared. Playback happens
     * only while quick updates are enabled; otherwise the service is stopped. An empty path
     * selects the bundled "no traffic incidents" clip instead of the cached file.
     */
    protected void playTraffic() {
        try {
            if (getGreetingPlayer() != null) {
                getGreetingPlayer().release();
            }
            if (NewsPlayApplication.getInstance().getGreetingManager().isTrafficPrepareDone)
            {
                final String fullPath = NewsPlayApplication.getInstance().getGreetingManager().getTrafficFileFullPath();
                // fullPath is final so the completion listener below can use it to delete the
                // file.
                Log.d(TAG, "The traffic file full path is:" + fullPath);
                if (NewsPlayApplication.getInstance().getNewsPlayManager().getQuickUpdateManager().hasQuickUpdatesEnabled())
                {
                    if (TextUtils.isEmpty(fullPath)) {
                        setGreetingPlayer(MediaPlayer.create(PlayGreetingService.this, R.raw.notrafficincidents));
                    }
                    else {
                        setGreetingPlayer(new MediaPlayer());
                        getGreetingPlayer().setDataSource(fullPath);
                        getGreetingPlayer().prepare();
                    }
                    getGreetingPlayer().start();
                }
                else {
                    notifyGreetingDone();
                }
                getGreetingPlayer().setOnCompletionListener(new OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Removes the traffic file from the quick update cache once it has played.
                        // The chain then continues from the current index, which is 0 unless quick
                        // updates have already advanced it.
                        CacheFileUtils.deleteQuickUpdateCacheFile(new StringBuilder(fullPath));
                        playQuickUpdate(index);
                    }
                });

                getGreetingPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                        playQuickUpdate(index);
                        return false;
                    }
                });
            }
            else {
                // If traffic is not prepared, or an exception is caught, the traffic step is
                // skipped and quick updates start directly.
                playQuickUpdate(index);
            }
        } catch (final Exception e){
            Log.e(TAG, e.getMessage(), e.getCause());
            playQuickUpdate(index);
        }
    }

    /**
     * stopSelf ends this started, unbound service, which leads to onDestroy. That is where the
     * player is released and the broadcast is sent.
     */
    private void notifyGreetingDone() {

        this.stopSelf();
    }

    /**
     * Plays the quick update file. Plays and goes on to next if exception
     *
     * @param listIndex position of the quick update file to play
     */
    private void playQuickUpdate(int listIndex) {
        // Stored in the field because the anonymous listeners read and advance index after this
        // call returns.
        this.index = listIndex;
        if (getGreetingPlayer() != null) {
            getGreetingPlayer().release();
        }
        setGreetingPlayer(new MediaPlayer());
        quickUpdateManager = this.newsPlayManager.getQuickUpdateManager();
        // Plays only when the file list is non-empty and the index is inside it. Past the end, or
        // with no manager, the service stops.
        if (quickUpdateManager != null && quickUpdateManager.getGenericQuickUpdateFileListSize() > 0 &&
                index < quickUpdateManager.getGenericQuickUpdateFileListSize()) {
            try {
                getGreetingPlayer().setDataSource(quickUpdateManager.getQuickUpdateListFile(index));
                getGreetingPlayer().prepare();
                getGreetingPlayer().start();
                getGreetingPlayer().setOnCompletionListener(new OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Example with three files: file 0 finishes, its cache file is deleted and
                        // its id reported, and index becomes 1, so file 1 plays. After file 2
                        // finishes, index becomes 3, which is at least 3, so the end branch runs.
                        if (index < quickUpdateManager.getGenericQuickUpdateFileListSize()) {
                            CacheFileUtils.deleteQuickUpdateCacheFile(new StringBuilder(quickUpdateManager.getQuickUpdateListFile(index)));
                        }
                        // A listen report is sent only when the id list has entries. Otherwise the
                        // id list is cleared and nothing is reported for this file.
                        if (quickUpdateManager.getGenericQuickUpdateIdListSize() > 0 && index < quickUpdateManager.getGenericQuickUpdateFileListSize()) {
                            sendQuickUpdateListenRequest(quickUpdateManager.getQuickUpdateListId(index));
                        } else {
                            quickUpdateManager.clearGenericQuickUpdateIdList();
                        }
                        index++;
                        // On the last file the global ready flags are cleared, the static file
                        // array and the file list are emptied, and the service stops.
                        if (index >= quickUpdateManager.getGenericQuickUpdateFileListSize()) {
                            if (NewsPlayApplication.readyToPlayBreakingNews) {
                                NewsPlayApplication.readyToPlayBreakingNews = false;
                            }
                            NewsPlayApplication.readyToPlayQuickUpdate = false;
                            QuickUpdateTask.quickUpdateFiles = null;
                            quickUpdateManager.clearGenericQuickUpdateFileList();
                            notifyGreetingDone();
                        } else {
                            playQuickUpdate(index);
                        }
                    }
                });
                getGreetingPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                        // A player error skips to the next file without deleting the failed file
                        // or reporting it. Reaching the end clears the same state as normal
                        // completion.
                        index++;
                        if (index >= quickUpdateManager.getGenericQuickUpdateFileListSize()) {
                            if (NewsPlayApplication.readyToPlayBreakingNews) {
                                NewsPlayApplication.readyToPlayBreakingNews = false;
                            }
                            quickUpdateManager.clearGenericQuickUpdateFileList();
                            NewsPlayApplication.readyToPlayQuickUpdate = false;
                            QuickUpdateTask.quickUpdateFiles = null;
                            notifyGreetingDone();
                        } else {
                            playQuickUpdate(index);
                        }
                        return false;
                    }
                });
            } catch (IllegalArgumentException e) {
                // An exception while setting up or starting any file ends the service; the
                // remaining files in the list are not tried.
                this.notifyGreetingDone();
                e.printStackTrace();
            } catch (SecurityException e) {
                this.notifyGreetingDone();
                e.printStackTrace();
            } catch (IllegalStateException e) {
                this.notifyGreetingDone();
                e.printStackTrace();
            } catch (IOException e) {
                this.notifyGreetingDone();
                e.printStackTrace();
            }
        } else {
            this.notifyGreetingDone();
        }
    }

    /**
     * Sends a request to backend saying that this quick update file is played
     *
     * @param id id of the played quick update
     */
    protected void sendQuickUpdateListenRequest(final String id) {
        // The report is only attempted while the device is connected. It runs on a new thread so
        // the network call stays off the thread that invoked the completion listener, and its
        // result is ignored.
        if (NewsPlayNetworkManager.isConnected(getApplicationContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    User currentUser = UserHelper.getCurrentUser(getApplicationContext());
                    if (currentUser != null) {
                        // Records a "Listen" action of type "QUICKUPDATE" with the value "100" and
                        // the current time in milliseconds for the current user; without a current
                        // user nothing is sent.
                        RecordUserActionRequest.sendSingleRequest(currentUser.userId, id, "QUICKUPDATE",
                                "Listen", "100", System.currentTimeMillis());// this may succeed or fail.
                    }
                }
            }).start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "On start command greeting");
        if (intent != null) {
            // A missing extra defaults to -1 and is ignored, as is any operation other than
            // PLAY_ACTION or PAUSE_ACTION.
            int op = intent.getIntExtra(TDVConstants.PLAY_OPERATION, -1);
            if (op != -1) {
                switch (op) {
                    case TDVConstants.PLAY_ACTION:
                        play();
                        break;
                    case TDVConstants.PAUSE_ACTION:
                        pause();
                        break;
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it, so an
        // interrupted briefing is not restarted.
        return START_NOT_STICKY;
    }

    /**
     * Pauses only a clip that is currently playing, and mirrors the change in the shared
     * NewsPlayState so other components see PAUSE.
     */
    private void pause() {
        if (this.getGreetingPlayer() != null && this.getGreetingPlayer().isPlaying()) {
            this.getGreetingPlayer().pause();
            NewsPlayApplication.getInstance().getNewsPlayManager().setNewsPlayState(NewsPlayState.PAUSE);
        }
    }

    /**
     * Resumes the current clip only when it is not already playing, then sets the shared state to
     * PLAY. Resuming does not restart the chain.
     */
    private void play() {
        if (this.getGreetingPlayer() != null && !this.getGreetingPlayer().isPlaying()) {
            this.getGreetingPlayer().start();
            NewsPlayApplication.getInstance().getNewsPlayManager().setNewsPlayState(NewsPlayState.PLAY);
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying greeting service");
        // The field is set to null after release so later getter calls see that no player exists.
        if (this.getGreetingPlayer() != null) {
            getGreetingPlayer().release();
            setGreetingPlayer(null);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
        if (greetingManager != null) {
            greetingManager.setGreetingPlaying(false);
        }
        // Sent after greetingPlaying is cleared, so receivers handling NOTIFICATION already see
        // the greeting as finished.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(NOTIFICATION));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is controlled only through start commands.
        return null;
    }

    /**
     * Synchronized so that reads and writes of the field reference between listener callbacks and
     * lifecycle methods see a consistent value. Calls made on the player itself are not locked.
     */
    public synchronized MediaPlayer getGreetingPlayer() {
        return greetingPlayer;
    }

    public synchronized void setGreetingPlayer(MediaPlayer greetingPlayer) {
        this.greetingPlayer = greetingPlayer;
    }

}
