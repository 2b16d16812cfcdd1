/*
 * Keeps the current user's stored news list up to date as an IntentService, handling one intent at
 * a time on its worker thread. Callers start it through scheduleUpdate or scheduleUpdateManual,
 * which each take a hold on one shared, reference-counted partial wake lock before starting it.
 * onHandleIntent releases one hold in its finally block. The intent extras choose one of three
 * paths: a manual reload; a background fetch that replaces the news table through the content
 * provider; or a scheduled reload that may refresh greetings, follow a notification or run a quick
 * update, and that is skipped while news plays. Failed refreshes are posted to mHandler, which
 * passes them to the statically registered callback to show a retry dialog.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.activities.SplashScreenActivity;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.httpclient.GetNewsRequest;
import com.ixrovex.tdv.kcpq.httpclient.TDVApiResult;
import com.ixrovex.tdv.kcpq.json.NewsJsonObject;
import com.ixrovex.tdv.kcpq.json.NewsListJsonObject;
import com.ixrovex.tdv.kcpq.jsonparser.NewsJsonParser;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.playbackcontrol.GreetingManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsIdOrder;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayState;
import com.ixrovex.tdv.kcpq.tasks.GetNewsArticleTaskWrapper;
import com.ixrovex.tdv.kcpq.tasks.QuickUpdateTask;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * callback and systemLock are static, so every caller in the process and every instance of the
 * service share one registered callback and one wake lock.
 */
public class TDVService extends IntentService {
	private static final String TAG = "[TDV]Service";
    private static final String POLL_TAG = "[TDV]Service-poll";
    /**
     * Keys of the intent extras that scheduleUpdate writes and onHandleIntent reads; a manual
     * reload sets only Extra_manualReload, so the other keys fall back to their defaults on that
     * path.
     */
    private static final String Extra_needReloadGreeting = "com.ixrovex.tdv.kcpq.Extra_needReloadGreeting";
    private static final String Extra_boot = "com.ixrovex.tdv.kcpq.Extra_boot";
    private static final String Extra_manualReload = "com.ixrovex.tdv.kcpq.Extra_manualReload";
    private static final String Extra_fromNotification = "com.ixrovex.tdv.kcpq.Extra_fromNotification";
    private static final String Extra_fromQuickUpdate = "com.ixrovex.tdv.kcpq.Extra_fromQuickUpdate";
    private static final String Extra_appOnBackground = "com.ixrovex.tdv.kcpq.Extra_appOnBackground";
    private static final String LOCK_NAME = "NewsPlay SyncService";
	private static final String SERVICE_NAME = "SyncService";
	/**
	 * The retry message carries in arg1 the path that failed: 1 for a boot reload, 2 for a
	 * greeting reload, 3 for a notification, quick or normal reload, and 4 for a manual reload.
	 */
	private static final int WHAT_SHOW_RETRY_DIALOG = 1001;
    /**
     * Only one receiver is held at a time; while it is null, retry messages are handled but no
     * dialog is shown.
     */
    private static TDVApiResult.Callback callback = null;
    /**
     * Created once by getLock and then reused, so every acquire in the schedulers must be matched
     * by one release in onHandleIntent.
     */
    private static volatile PowerManager.WakeLock systemLock = null;
    /**
     * Parameter types and the reused argument array for the reflective setIntentRedelivery call
     * made in the constructor.
     */
    private static final Class<?>[] setIntentRedeliveryParamTypes = { boolean.class };
    private Method setIntentRedeliveryMethod = null;
    private final Object[] setIntentRedeliveryArgs = new Object[1];
    /**
     * Instance fields initialise in textual order, so these sizes must stay above the queue and
     * executor. Moved below them, the queue would be built with capacity 0, and
     * LinkedBlockingQueue rejects that.
     */
    private int corePoolSize = 5;
    private int maximumPoolSize = 10;
    private int keepAliveTime = 10;
    /**
     * With 5 core threads, at most 10 threads and 10 queue slots, at most 20 tasks can be running
     * or waiting. A 21st is rejected by the executor's default policy, which throws.
     */
    private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
    private Executor mThreadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
    /**
     * Lets the quick update task report back. Both implementations in onHandleIntent set the play
     * state to PLAY first, then play the returned file or fall back to the first news.
     */
    public interface QuickUpdateCallback {
        public void callback(String fileUrl);
        public void onError();
    }

	/**
	 * The name becomes the worker thread's name. setIntentRedelivery(true) is looked up and called
	 * by reflection, so an intent whose process dies before it finishes can be delivered again.
	 * Any failure is ignored and leaves the default setting in place.
	 */
	public TDVService() {
		super(SERVICE_NAME);

		try {
			setIntentRedeliveryMethod = ReflectionHelper.getMethod(this.getClass(), "setIntentRedelivery", setIntentRedeliveryParamTypes);

			if (setIntentRedeliveryMethod != null) {
				setIntentRedeliveryArgs[0] = Boolean.TRUE;

				try {
					setIntentRedeliveryMethod.invoke(this, setIntentRedeliveryArgs);
				}
				catch (IllegalArgumentException e) {

				}
				catch (IllegalAccessException e) {

				}
				catch (InvocationTargetException e) {

				}
			}
		}
		catch (SecurityException e) {

		}
		catch (NoSuchMethodException e) {

		}
	}

    /**
     * Synchronized, so callers racing here create only one lock. If creation throws, the error is
     * logged and null is returned. The callers then fail on acquire, and their catch blocks end
     * without starting the service.
     */
    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (systemLock == null) {
            try {
                PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                systemLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
                // With reference counting, two schedules made before the first intent is handled
                // give two holds. The lock stays held until both handled intents have released.
                systemLock.setReferenceCounted(true);
            } catch (Throwable t) {
                Log.e(TAG, "getLock(), error when obtaining log : " + t);
            }
        }
        return systemLock;
    }

    /**
     * The ReloadType fields are copied into extras, and the manual flag is forced to false, so
     * onHandleIntent picks the background or scheduled path. The lock is taken before startService
     * so the device stays awake until the intent runs.
     */
    public static void scheduleUpdate(Context context, Class<TDVService> clazz, NewsPollPolicy.ReloadType paras) {
        PowerManager.WakeLock lock = null;
        boolean acquired = false;
        try {
            lock = getLock(context.getApplicationContext());
            Log.d(POLL_TAG, "scheduleUpdate() started, acquiring lock : " + lock);
            lock.acquire();
            acquired = true;
            Intent i = new Intent(context, clazz);
            i.putExtra(Extra_needReloadGreeting, paras.needGreeting);
            i.putExtra(Extra_boot, paras.isBoot);
            i.putExtra(Extra_manualReload, false);
            i.putExtra(Extra_fromNotification, paras.notificationID);
            i.putExtra(Extra_fromQuickUpdate, paras.fileUrl);
            i.putExtra(Extra_appOnBackground, paras.isBackground);
            context.startService(i);
        } catch (Throwable t) {
            Log.d(TAG, "scheduleUpdate() error when acquiring lock : " + t);
            // The service that would release the hold taken here did not start.
            if (acquired) {
                lock.release();
            }
        }
    }

    /**
     * Only the manual flag is set, and onHandleIntent checks it first. This path therefore never
     * looks at the background, greeting, notification or quick-update extras.
     */
    public static void scheduleUpdateManual(Context context, Class<TDVService> clazz) {
        PowerManager.WakeLock lock = null;
        boolean acquired = false;
        try {
            lock = getLock(context.getApplicationContext());
            Log.d(POLL_TAG, "scheduleUpdateManual() started, acquiring lock : " + lock);
            lock.acquire();
            acquired = true;
            Intent i = new Intent(context, clazz);
            i.putExtra(Extra_manualReload, true);
            context.startService(i);
        } catch (Throwable t) {
            Log.d(TAG, "scheduleUpdateManual() error when acquiring lock : " + t);
            // The service that would release the hold taken here did not start.
            if (acquired) {
                lock.release();
            }
        }
    }

    /**
     * A later registration replaces the earlier one.
     */
    public static void registerCallback(TDVApiResult.Callback activity) {
        callback = activity;
    }

    public static void unregisterCallback() {
        callback = null;
    }

	/**
	 * Runs on the worker thread. The whole body sits in a try whose finally releases one wake-lock
	 * hold and broadcasts RELOAD_HIDE, including when there is no user or a step throws.
	 */
	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
            // With no current user nothing is fetched, but the finally block still releases the
            // hold taken by the scheduler.
            User currentUser = UserHelper.getCurrentUser(this);

            if (currentUser == null){
                Log.d(POLL_TAG, "onHandleIntent() the current user is empty.");
            } else {
                // The message is taken up front but sent only when a refresh fails; on success it
                // is never sent.
                Message msg = null;
                if (mHandler != null) {
                    msg = mHandler.obtainMessage(WHAT_SHOW_RETRY_DIALOG);
                }
                if (intent.getBooleanExtra(Extra_manualReload, false)) {
                    // RELOAD_SHOW pairs with the RELOAD_HIDE sent in the finally block.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW"));

                    // The reload time is stamped before the refresh, so it is recorded even when
                    // the refresh fails.
                    updateReloadTime(this);
                    TDVApiResult apiResult = NewsHelper.refreshNews(this, currentUser.userId, "PLAY_STATE_RELOAD_NEWS");
                    // A null result counts as a failure just as FAIL does.
                    if ((apiResult == null || apiResult.getResult() == TDVApiResult.EnumResult.FAIL) && mHandler != null && msg != null) {
                        msg.obj = apiResult;
                        msg.arg1 = 4;
                        mHandler.sendMessage(msg);
                    }
                } else if (intent.getBooleanExtra(Extra_appOnBackground, false)) {
                    Log.d(POLL_TAG, "onHandleIntent() app on background, will reload news.");

                    // This path calls the news request directly instead of NewsHelper.refreshNews,
                    // then parses and stores the response itself.
                    TDVApiResult apiResult = GetNewsRequest.getNews(currentUser.userId);
                    if (apiResult == null) {
                        Log.w(TAG, "onHandleIntent() app on background, apiResult is empty");
                    } else {
                        if (apiResult.getResult() == TDVApiResult.EnumResult.FAIL) {
                            Log.w(TAG, "onHandleIntent() app on background, apiResult.getResult() == FAIL");
                        } else {
                            String newsJsonString = apiResult.getResponseJson();

                            NewsListJsonObject parseNewsJson = NewsJsonParser.parseNewsJson(newsJsonString);
                            if (parseNewsJson == null){
                                Log.w(TAG, "onHandleIntent() app on background, The parseNewsJson is empty");
                            } else {
                                List<ContentValues> cvList = new ArrayList<ContentValues>();

                                // When the parsed list is null, cvList stays empty. The table is
                                // still cleared below, and zero rows are inserted, leaving it
                                // empty.
                                if (parseNewsJson.newsJsonObjectList != null) {
                                    for (NewsJsonObject newsJson : parseNewsJson.newsJsonObjectList) {
                                        News castToNews = newsJson.castToNews();
                                        // Each row is stamped with the current user's id before it
                                        // is converted to column values.
                                        castToNews.userId = currentUser.userId;

                                        ContentValues contentValues = castToNews.getContentValues();
                                        // For each of the three audio links, a cached file path is
                                        // stored only when the resource manager returns a file;
                                        // otherwise that cache column is left out of the row.
                                        File summary = ResourceManager.getInstance().getCacheFileByLink(this, castToNews.summaryAudioLink, "mp3");
                                        if (summary != null){
                                            Log.d(TAG, "summary file name: " + summary.getPath());
                                            contentValues.put(NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK_CACHE, summary.getPath());
                                        }
                                        File headline = ResourceManager.getInstance().getCacheFileByLink(this, castToNews.headlineAudioLink, "mp3");
                                        if (headline != null){
                                            Log.d(TAG, "headline file name: " + headline.getPath());
                                            contentValues.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_CACHE, headline.getPath());
                                        }
                                        File headline_r = ResourceManager.getInstance().getCacheFileByLink(this, castToNews.headlineAudioLink_r, "mp3");
                                        if (headline_r != null){
                                            Log.d(TAG, "summary file name: " + headline_r.getPath());
                                            contentValues.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R_CACHE, headline_r.getPath());
                                        }
                                        cvList.add(contentValues);
                                    }
                                }
                                updateBgReloadTime(this);
                                NewsHelper.updateNewsToken(this, parseNewsJson);

                                Uri uriNews = Uri.parse("content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider/" + NewsPlayDBStore.NewsTable.TABLE_NAME);
                                // A null selection with null arguments passes no filter to the
                                // provider, which is then asked to delete every row of the table
                                // before the new rows go in.
                                int deleteCount = getContentResolver().delete(uriNews, null, null);

                                Log.d(TAG,"old new size: " + deleteCount + "; all news size: " + cvList.size());
                                getContentResolver().bulkInsert(uriNews, cvList.toArray(new ContentValues[0]));
                                NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
                                newsPlayManager.initMap();
                                // The new rows carry new orders. The story in play keeps its state and
                                // takes the order and place of its row (ahead of the page when it has
                                // none), so that next and the player still find it.
                                News inPlay = newsPlayManager.getCurrentNews();
                                if (inPlay != null) {
                                    News row = newsPlayManager.findNewsById(inPlay.id);
                                    if (row != null) {
                                        inPlay.newsOrder = row.newsOrder;
                                    }
                                    // The key pairs the id with the order just chosen. For
                                    // example, a story playing at order 3 whose new row has order
                                    // 7 is stored under id with order 7.
                                    NewsIdOrder key = new NewsIdOrder();
                                    key.newsId = inPlay.id;
                                    key.newsOrder = inPlay.newsOrder;
                                    newsPlayManager.getNewsMap().put(key, inPlay);
                                }
                            }
                        }
                    }
                } else {
                    // Scheduled reload. It runs only when the manager is missing, a greeting is
                    // requested, or nothing is playing. A playing manager with no greeting request
                    // falls through to the log line at the end.
                    boolean needReloadGreeting = intent.getBooleanExtra(Extra_needReloadGreeting, false);
                    NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
                    if (newsPlayManager == null || needReloadGreeting || !newsPlayManager.isPlaying()) {
                        // Pending resource downloads are cancelled before the reload.
                        ResourceManager.getInstance().cancelQueue();

                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW"));

                        if (needReloadGreeting) {
                            updateReloadTime(this);
                            boolean boot = false;
                            if (intent.getBooleanExtra(Extra_boot, false)) {
                                boot = true;
                            }

                            TDVApiResult apiResult = null;
                            // A boot reload uses the news reload state; any other greeting reload
                            // uses the greeting reload state.
                            if (!boot) {
                                apiResult = NewsHelper.refreshNews(this, currentUser.userId, "PLAY_STATE_RELOAD_GREETING");
                            } else {
                                apiResult = NewsHelper.refreshNews(this, currentUser.userId, "PLAY_STATE_RELOAD_NEWS");
                            }

                            // Failure dialogs distinguish a boot reload (arg1 1) from a greeting
                            // reload (arg1 2).
                            if (apiResult == null || apiResult.getResult() == TDVApiResult.EnumResult.FAIL) {
                                // 失败
                                if (mHandler != null && msg != null) {
                                    msg.obj = apiResult;
                                    if (boot) {
                                        msg.arg1 = 1;
                                    } else {
                                        msg.arg1 = 2;
                                    }

                                    mHandler.sendMessage(msg);
                                }
                            } else {
                                // 成功之后，开始预备Greeting 数据
                                if (!SharedPreferenceHelper.isLaunchedFromNotification(this) && !boot){
                                    Log.d(TAG, "LaunchedFromNotification...");
                                    GreetingManager greetingManager = NewsPlayApplication.getInstance().getGreetingManager();
                                    if (greetingManager != null) {
                                        greetingManager.prepareData(mHandler);
                                    }
                                }
                            }
                        } else {
                            // Sources are checked in order: a notification id wins over a
                            // quick-update file URL, and with neither the plain news reload runs.
                            updateReloadTime(this);
                            String notificationID = intent.getStringExtra(Extra_fromNotification);
                            String fileUrl = intent.getStringExtra(Extra_fromQuickUpdate);
                            TDVApiResult apiResult = null;
                            if (!TextUtils.isEmpty(notificationID)) {
                                // from a notification
                                new GetNewsArticleTaskWrapper(this).execute(notificationID);
                                apiResult = NewsHelper.refreshNews(this, currentUser.userId, "PLAY_STATE_RELOAD_FROM_NOTIFICATION");
                            } else {
                                if (!TextUtils.isEmpty(fileUrl)) {
                                    // Quick Update
                                    if (newsPlayManager.isPlaying()) {
                                        newsPlayManager.pauseNews();
                                    }
                                    final QuickUpdateTask quickUpdateTask = new QuickUpdateTask(this, false, 0);
                                    // From API 11 the task runs on this service's pool rather than
                                    // through execute; older versions use execute.
                                    if (Build.VERSION.SDK_INT >= 11) {
                                        Log.d(TAG, "Quick Update Start...");
                                        quickUpdateTask.executeOnExecutor(mThreadPoolExecutor, new QuickUpdateCallback() {
                                            @Override
                                            public void callback(String fileUrl) {
                                                Log.d(TAG, "Quick Update Done");
                                                newsPlayManager.setNewsPlayState(NewsPlayState.PLAY);
                                                newsPlayManager.playSingleFile(fileUrl);
                                            }

                                            @Override
                                            public void onError() {
                                                newsPlayManager.setNewsPlayState(NewsPlayState.PLAY);
                                                newsPlayManager.playFirstNews();
                                            }
                                        });
                                    } else {
                                        Log.d(TAG, "Quick Update Start...");
                                        quickUpdateTask.execute(new QuickUpdateCallback() {
                                            @Override
                                            public void callback(String fileUrl) {
                                                Log.d(TAG, "Quick Update Done");
                                                newsPlayManager.setNewsPlayState(NewsPlayState.PLAY);
                                                newsPlayManager.playSingleFile(fileUrl);
                                            }

                                            @Override
                                            public void onError() {
                                                newsPlayManager.setNewsPlayState(NewsPlayState.PLAY);
                                                newsPlayManager.playFirstNews();
                                            }
                                        });
                                    }
                                    // The refresh runs on the worker thread while the quick update
                                    // task runs on its own, so the two can overlap.
                                    apiResult = NewsHelper.refreshNews(this, currentUser.userId, "PLAY_STATE_RELOAD_NEWS");
                                } else {
                                    // Normal Update
                                    apiResult = NewsHelper.refreshNews(this, currentUser.userId, "PLAY_STATE_RELOAD_NEWS");
                                }
                            }

                            // Any of the three sources that fails reports arg1 3.
                            if (apiResult == null || apiResult.getResult() == TDVApiResult.EnumResult.FAIL) {
                                // 需要弹出 Failed dialog
                                if (mHandler != null && msg != null) {
                                    msg.obj = apiResult;
                                    msg.arg1 = 3;
                                    mHandler.sendMessage(msg);
                                }
                            } else {
                                // play now
                                if (!TextUtils.isEmpty(notificationID)) {
                                    newsPlayManager.playNews();
                                }
                            }
                        }
                    } else {
                        Log.d(POLL_TAG, "onHandleIntent() the current news is playing.");
                    }
                }
            }
		} catch (Throwable t) {
            // Every Throwable is logged and not rethrown, so the finally block runs and the
            // service moves on to its next intent.
            Log.e(POLL_TAG, "onHandleIntent() Exception when handling update", t);
        }
		finally {
		    try {
    		    // Releases one hold. Under reference counting isHeld stays true while any hold
    		    // remains, so other scheduled intents keep the device awake. A null lock throws
    		    // here, and the catch logs it.
    		    PowerManager.WakeLock lock = getLock(getApplicationContext());
    		    Log.d(POLL_TAG, "onHandleIntent() update finished, releasing lock : " + lock);
                if (lock.isHeld()) {
                    lock.release();
                }
            } catch (Throwable t2) {
                Log.e(TAG, "onHandleIntent() error when releasing lock : ", t2);
            }
		    try {
                // Sent on every path, including those that never sent RELOAD_SHOW, such as the
                // background fetch, no user, or news already playing.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE"));
            } catch (Exception ex){}
		}
	}

	/**
	 * Built as a field initializer, so it uses the looper of the thread that creates the service,
	 * not the worker thread. It handles the greeting-done event and the retry message.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SplashScreenActivity.EVENT_LOAD_GREETING_DONE) {
            	GreetingManager greetingManager = NewsPlayApplication.getInstance().getGreetingManager();
                greetingManager.startGreeting();
            } else if (msg.what == WHAT_SHOW_RETRY_DIALOG) {
                if (callback != null) {
                    callback.showDialog((TDVApiResult)msg.obj, msg.arg1);
                }
                // Drops any other retry messages still queued, so a burst of failures shows one
                // dialog; for example, two queued failures lead to a single showDialog call.
                mHandler.removeMessages(WHAT_SHOW_RETRY_DIALOG);
            }
        }
    };

    /**
     * Writes the current time in milliseconds to RELOAD_TIME, with no filter on the update. The
     * manual and scheduled paths call it.
     */
    public static void updateReloadTime(Context context){
        Uri reloadUri = UriHelper.getUri("NEWS_RELOAD_TIME_TABLE", null);
        ContentValues values = new ContentValues();
        values.put("RELOAD_TIME", System.currentTimeMillis());
        context.getContentResolver().update(reloadUri, values, null, null);
    }

    /**
     * Same as updateReloadTime, but writes BG_RELOAD_TIME. Only the background fetch calls it, so
     * the two times are kept apart.
     */
    public static void updateBgReloadTime(Context context){
        Uri reloadUri = UriHelper.getUri("NEWS_RELOAD_TIME_TABLE", null);
        ContentValues values = new ContentValues();
        values.put("BG_RELOAD_TIME", System.currentTimeMillis());
        context.getContentResolver().update(reloadUri, values, null, null);
    }
}
