/*
 * Keeps the news playlist in a map sorted by play order, fills it from the news content provider,
 * and steers one shared NewsPlayer through it for play, pause, rewind, next and previous. Each
 * play path finds a story in the map and prepares its audio resources according to whether the
 * display category changed. It then hands the story to the player, records the state on the story
 * and tells the registered listeners. The player reports back through onNewsPlayComplete and
 * onNewsPlayError, which either carry on with the same story or advance with playNextNews. The
 * shared state is currentNews, currentCategory, playingNews and the map, together with several
 * global flags on NewsPlayApplication that gate timers and push launches. Stories can also be
 * added, replaced, deleted or inserted at a position, and some of these paths also write the
 * content provider.
 */
package com.ixrovex.tdv.kcpq.playbackcontrol;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.httpclient.ListenerBurstRequest;
import com.ixrovex.tdv.kcpq.httpclient.RecordUserActionRequest;
import com.ixrovex.tdv.kcpq.model.NEWSProjection;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.kcpq.statistics.TrackerUtil;
import com.ixrovex.tdv.kcpq.tasks.QuickUpdateTask;
import com.ixrovex.tdv.kcpq.utils.NewsHelper;
import com.ixrovex.tdv.kcpq.utils.StringUtils;
import com.ixrovex.tdv.kcpq.utils.UriHelper;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Methods marked synchronized lock this instance, operations on newsMap lock the map itself, and
 * initMap locks mutex; these are three separate locks.
 */
public class NewsPlayManager {
	private static final String TAG = "[TDV]NewsPlayManager";
	/**
	 * Static, so every manager shares the same player instances. Only SEQUENCE is registered, so
	 * any other mode maps to null.
	 */
	private static final Map<NewsPlayMode, NewsPlayer> PLAYER_CHOOSER = new HashMap<NewsPlayMode, NewsPlayer>();
	private Context context;
	/**
	 * Display category of the last story started. When the category changes between stories, the
	 * next play calls addSegmentVoice instead of reusing the resource list.
	 */
	private String currentCategory;
	private News currentNews;//The news you selected play
	/**
	 * Set through setNotificationNews and moved to the front of the list when notifyLoadDataDone
	 * runs with PLAY_STATE_RELOAD_FROM_NOTIFICATION.
	 */
	private News notificationNews;
	private boolean isLoadingData;
	/**
	 * When true, rewind and previous at the last story notify returnBackFromEnd instead of moving.
	 */
	private boolean isShowReloadPicture;
	/**
	 * Raised by AddMoreNewsThread while its refresh runs; while it is true, addMoreIftheEnd starts
	 * nothing and playNextNews does nothing.
	 */
	private boolean isAddMoreNewsProcessing;

	/**
	 * Written only through setNewsPlayState, which also notifies the play-state listeners.
	 */
	private NewsPlayState newsPlayState;

	/**
	 * Chosen once in the constructor; setPlayMode only stores the mode and does not swap the
	 * player.
	 */
	private NewsPlayer newsPlayer;

	private NewsPlayMode playMode = NewsPlayMode.SEQUENCE;

	/**
	 * Set from outside through setPlayingNews; playNews() compares it with currentNews to choose
	 * between resuming and restarting.
	 */
	private News playingNews;


	private List<LoadDataDoneListener> categoryChangeListenerList;
	private List<NextNewsChangeListener> nextNewsChangeListenerList;
	private List<LastNewsChangeListener> lastNewsChangeListenerList;
	private Set<PlayStateChangeListener> playStateChangeListenerSet;
	private Set<CurrentNewsChangeListener> currentNewsChangeListenerSet;
	private Set<PlayProgressChangeListener> playProgressChangeListenerSet;
	private Set<NewsEdgeListener> newsEdgeListenerSet;
	/**
	 * Future, task and executor of the latest add-more refresh; addMoreIftheEnd cancels a still
	 * pending one before starting another.
	 */
	private Future<?>addMoreNewsSubmit;
	private AddMoreNewsThread addMoreNewsThread;
	private ExecutorService mExecutorService;
	private int newsPlayCount;
	/**
	 * Only initMap takes this lock in this class, so it serialises database reloads against each
	 * other but not against other map updates.
	 */
	final Object mutex = new Object();
	/**
	 * The comparator looks only at newsOrder, so two keys with the same order count as one key
	 * whatever their newsId, and get, put, containsKey and remove all match by order. For example,
	 * keys (a, 5) and (b, 5) compare as 0, so putting the second replaces the first story's value.
	 * The synchronized wrapper locks on itself, which is why reloadNews synchronizes on newsMap to
	 * make its clear and refill one step.
	 */
	private SortedMap<NewsIdOrder, News> newsMap = Collections.synchronizedSortedMap(new TreeMap<NewsIdOrder, News>(new Comparator<NewsIdOrder>() {
		@Override
		public int compare(NewsIdOrder lhs, NewsIdOrder rhs) {
			return lhs.newsOrder < rhs.newsOrder ? -1 : (lhs.newsOrder > rhs.newsOrder ? 1 : 0);
		}
	}));
	private int audioTipIndex;
    /**
     * Taken from the application and may be null, so every use checks it first.
     */
    private GreetingManager greetingManager;
    private QuickUpdateManager quickUpdateManager;
	static {
		// if you want to use another news play mode,you can add a new play
		// implement in here
		PLAYER_CHOOSER.put(NewsPlayMode.SEQUENCE, new NewsSequencePlayer());
	}

	public NewsPlayManager(Context context) {
		this.context = context;
		newsPlayer = getNewsPlayer(playMode);
		categoryChangeListenerList = new ArrayList<LoadDataDoneListener>();
		nextNewsChangeListenerList = new ArrayList<NextNewsChangeListener>();
		lastNewsChangeListenerList = new ArrayList<LastNewsChangeListener>();
		playStateChangeListenerSet = new HashSet<PlayStateChangeListener>();
		currentNewsChangeListenerSet = new HashSet<CurrentNewsChangeListener>();
		playProgressChangeListenerSet = new HashSet<PlayProgressChangeListener>();
		newsEdgeListenerSet = new HashSet<NewsEdgeListener>();
		newsPlayCount = 0;
		audioTipIndex = 0;
		greetingManager = NewsPlayApplication.getInstance().getGreetingManager();
		// Must come after playStateChangeListenerSet is created, because this call iterates that
		// set straight away.
		setNewsPlayState(NewsPlayState.NONE);
		quickUpdateManager = new QuickUpdateManager();
	}

	/**
	 * Starts or resumes playback of currentNews. With no current story it plays the active
	 * greeting, or else the first story in order. When the current story equals playingNews it
	 * resumes instead of restarting.
	 */
	public void playNews() {

        // A pending global timer pause is cleared here, so starting playback schedules the quick
        // updates again.
        if(NewsPlayApplication.timersPaused){
            NewsPlayApplication.getInstance().scheduleQuickUpdates();
            NewsPlayApplication.timersPaused = false;
        }
        // A play request ends push or e-mail launch mode, which notifyLoadDataDone reads to decide
        // whether to stop playback and whether to autoplay.
        if(NewsPlayApplication.isFromPushOrEmail){
            Log.d(TAG, "Setting push or email flag to false");
            NewsPlayApplication.isFromPushOrEmail = false;
            if(NewsPlayApplication.newLaunch){
                NewsPlayApplication.newLaunch = false;
            }
        }

	    //current news may still be null here
        if (currentNews == null) {
			Log.d(TAG, "Current news is null");
			if (greetingManager != null && greetingManager.isGreetingPlaying()) {
				greetingManager.playGreeting();
			} else {
				List<News> newsList = getNewsList();

				if (newsList != null && !newsList.isEmpty()) {
					currentNews = newsList.get(0);
					playNews(currentNews.id, currentNews.newsOrder);
					notifyPlayProgressChange();
				}

			}

		} else {
			// News.equals decides between resume and restart; a current story that differs from
			// playingNews starts over with its progress reset to 0.
			if (currentNews.equals(playingNews)) {
				Log.d(TAG, "continue playing news");
				continuePlayNews();
			}
			else{
                Log.d(TAG,"play news not null");
                setNewsPlayState(NewsPlayState.PLAY);
                playNews(currentNews.id, currentNews.newsOrder);
                currentNews.setProgress(0);
                notifyPlayProgressChange();
            }
		}

	}

	/**
	 * Plays the story stored under newsOrder. Because the map matches by order alone, newsId takes
	 * no part in finding the story and is used only for the state change below. An empty id, or an
	 * order of 0 or less, is only logged.
	 */
	public void playNews(String newsId, long newsOrder) {
		if (TextUtils.isEmpty(newsId) || newsOrder <= 0) {
			Log.e(TAG, "playNews() -> The news id or order is empty...");
		} else {

			if (greetingManager != null && greetingManager.isGreetingPlaying()) {
				greetingManager.stopGreeting();
			}

			NewsIdOrder newsIdOrder = new NewsIdOrder();
			newsIdOrder.newsOrder = newsOrder;
			newsIdOrder.newsId = newsId;
			News news = newsMap.get(newsIdOrder);
			if (null == news) {
				Log.w(TAG, "playNews() -> The news is empty...");
			} else {
				// A first play, or a story from another display category, gets addSegmentVoice; a
				// story in the same category only resets its resource play state. The test here is
				// case-sensitive, while playNextNews and playLastNews ignore case.
				if(TextUtils.isEmpty(currentCategory)){
					//no category has been set yet
					news.addSegmentVoice();
				} else {
					//has set the category before
					if (!currentCategory.equals(news.displayCategory)) {
						news.addSegmentVoice();
					} else {
						news.reInitResourcePlayState();
					}
				}
				currentCategory = news.displayCategory;
				newsPlayer.playNews(news, true);
				// Passes the manager's current newsPlayState rather than PLAY, since this method
				// does not change that state itself.
				onPlayStateChange(newsIdOrder.newsId, newsIdOrder.newsOrder, newsPlayState);
			}
		}
	}

	public void playSingleFile(String filePath) {
		newsPlayer.playSingleFile(filePath);
	}

	/**
	 * Starts a background refresh only when newsCurr is the last story in the map and no refresh
	 * is flagged as running. A task that is queued or running but not yet flagged is cancelled
	 * with interruption and its executor shut down, before a new single-thread executor takes the
	 * new task.
	 */
	public void addMoreIftheEnd(News newsCurr) {
		if(isTheEnd(newsCurr)){
			if (isAddMoreNewsProcessing) {
				Log.i(TAG, "add more is running");
			} else {
                if (addMoreNewsSubmit != null && !addMoreNewsSubmit.isCancelled() && !addMoreNewsSubmit.isDone()){
                    boolean iscancel = addMoreNewsSubmit.cancel(true);
                    Log.i(TAG, "=========cancel add more news task ,cancel= "+iscancel);
                    addMoreNewsSubmit =null;
                    if (mExecutorService!=null){
                    	mExecutorService.shutdown();
                    	mExecutorService = null;
                    }
                }
				// Cleared before submission; the task sets it again only when its run begins, so
				// the flag is false while the task is still queued.
				isAddMoreNewsProcessing = false;
				addMoreNewsThread = new AddMoreNewsThread();
				mExecutorService = Executors.newSingleThreadExecutor();
				addMoreNewsSubmit = mExecutorService.submit(addMoreNewsThread);
			}
		}
	}

	/**
	 * Submitted to an executor, so only its run body is used and it is never started as a thread
	 * of its own. The flag it raises blocks playNextNews and further add-more requests until
	 * NewsHelper.onRefreshNews returns.
	 */
	private class AddMoreNewsThread extends Thread{
		@Override
		public  void run(){
			isAddMoreNewsProcessing = true;
        	Context context = NewsPlayApplication.getInstance();
			NewsHelper.onRefreshNews(context);
			isAddMoreNewsProcessing = false;
		}
	}

	/**
	 * Resumes currentNews in the player, then sets PLAY, refreshes the notification with this
	 * story and marks the story itself as playing.
	 */
	public void continuePlayNews() {
		if( null == currentNews) {
			Log.e(TAG, "continuePlayNews() -> current news is empty...");
		} else {
			newsPlayer.continuePlayNews(currentNews);
			setNewsPlayState(NewsPlayState.PLAY);
            NewsPlayApplication.getInstance().getNewsPlayNotificationManager().setNotification(currentNews);
			onPlayStateChange(currentNews.id, currentNews.newsOrder, NewsPlayState.PLAY);
		}
	}

	/**
	 * Every pause cancels the quick updates, records the time and sends a listener burst report,
	 * even when nothing is playing; only after that does it pause the greeting or the current
	 * story.
	 */
	public void pauseNews() {
        NewsPlayApplication.getInstance().cancelQuickUpdates();

        SharedPreferences settings = context.getSharedPreferences("SHARED_PREFERENCES_SHARE", 0);
        SharedPreferences.Editor editor = settings.edit();
        // Stored under pauseTimeStamp with commit, which writes synchronously on this thread. This
        // value, the logged one and the one appended below come from separate clock reads and can
        // differ by a few milliseconds.
        editor.putLong("pauseTimeStamp", System.currentTimeMillis());
        Log.d(TAG,"Timestamp recorded"+String.valueOf(System.currentTimeMillis()));
        editor.commit();

        //Add the pause timestamp to the list of listener bursts
        if(NewsPlayApplication.getInstance().getListenerBurstArray()==null){
           NewsPlayApplication.getInstance().createListenerBurstArray();
        }
        NewsPlayApplication.getInstance().getListenerBurstArray().add(String.valueOf(System.currentTimeMillis()));

        // The burst request runs on a new thread that is not awaited, and it is started before the
        // pause itself.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ListenerBurstRequest burstRequest = new ListenerBurstRequest();
                burstRequest.sendBurstRequest();
            }
        });
        thread.start();

        // A greeting takes priority: while one plays, the story and newsPlayState are left
        // unchanged.
        if (greetingManager != null && greetingManager.isGreetingPlaying()) {
			greetingManager.pauseGreeting();
		} else {
			if (null == currentNews) {
				Log.w(TAG, "pauseNews() -> current news is empty...");
			} else {
				getNewsPlayer().pauseNews(currentNews);
				setNewsPlayState(NewsPlayState.PAUSE);
                NewsPlayApplication.getInstance().getNewsPlayNotificationManager().setNotification(currentNews);
				onPlayStateChange(currentNews.id, currentNews.newsOrder, NewsPlayState.PAUSE);
			}
		}
	}

	/**
	 * Does nothing while a greeting plays. At the last story with the reload picture shown it only
	 * notifies returnBackFromEnd. Otherwise it rewinds only when currentNews equals playingNews,
	 * so a story that is selected but not yet played is left alone.
	 */
	public void rewindNews() {
		if (greetingManager == null || !greetingManager.isGreetingPlaying()) {
			if (currentNews == null) {
				Log.w(TAG, "rewindNews() -> current news is empty...");
			} else {
				if (isTheEnd(currentNews)&& isShowReloadPicture) {
					notifyReturnBackFromEnd();
				} else {
					if (currentNews.equals(playingNews)) {
						getNewsPlayer().rewindNews(currentNews);
						notifyPlayProgressChange();
					}
				}
			}
		}
	}

	/**
	 * Synchronized on the manager, and ignored entirely while an add-more refresh is flagged. With
	 * a greeting playing, it stops the greeting and starts the first story if none is current yet.
	 * Otherwise it hands the player's next story over, or reports the end to the edge listeners.
	 */
	public synchronized void playNextNews(boolean isAutoPlay) {

        if(NewsPlayApplication.timersPaused){
            NewsPlayApplication.getInstance().scheduleQuickUpdates();
            NewsPlayApplication.timersPaused = false;
        }
		if (!isAddMoreNewsProcessing) {

			if (greetingManager != null && greetingManager.isGreetingPlaying()) {
				greetingManager.stopGreeting();

				if (currentNews == null) {
					List<News> newsList = getNewsList();
					if (newsList != null && !newsList.isEmpty()) {
						currentNews = newsList.get(0);
						playNews(currentNews.id, currentNews.newsOrder);
						notifyPlayProgressChange();
					}
				}

			} else {
				// isTheEnd(null) is false, so with no current story the player is asked for its
				// next story.
				if (isTheEnd(currentNews)) {
					notifyToEndNews();
				} else {
					News nextNews = getNewsPlayer().getNextNews();
					if (nextNews == null) {
						Log.e(TAG, "playNextNews()--> next news is null");
					} else {
						// A first category, or a different one ignoring case, gets addSegmentVoice
						// and becomes currentCategory; the same category only rebuilds the
						// resource list.
						if(TextUtils.isEmpty(currentCategory)){
							//has not set the category before
							nextNews.addSegmentVoice();
							currentCategory = nextNews.displayCategory;
						}else {
							//has set the category before
							if (!currentCategory.equalsIgnoreCase(nextNews.displayCategory)) {
								nextNews.addSegmentVoice();
								currentCategory = nextNews.displayCategory;
							} else {
								nextNews.initResourceList();
							}
						}
						getNewsPlayer().playNextNews(nextNews, isAutoPlay);
					}
				}
			}

		}
	}

	/**
	 * Moves back one story, and does nothing while a greeting plays. The first-story test comes
	 * before the end test, so in a one-story list edge listeners get toFirst rather than
	 * returnBackFromEnd.
	 */
	public synchronized void playLastNews(boolean isAutoPlay) {

		if (greetingManager != null && greetingManager.isGreetingPlaying()) {

		} else {
			if (isTheFirst(currentNews)) {
				notifyToFirstNews();
			} else if (isTheEnd(currentNews)&& isShowReloadPicture) {
				notifyReturnBackFromEnd();
			} else {
				News lastNews = getLastNews();
				if (lastNews == null) {
					Log.e(TAG, "playLastNews()--> last news is null");
				} else {
					if(TextUtils.isEmpty(currentCategory)){
						//has not set the category before
						lastNews.addSegmentVoice();
						currentCategory = lastNews.displayCategory;
					}else {
						//has set the category before
						if (!currentCategory.equalsIgnoreCase(lastNews.displayCategory)) {
							lastNews.addSegmentVoice();
							currentCategory = lastNews.displayCategory;
						} else {
							lastNews.initResourceList();
						}
					}
					getNewsPlayer().playLastNews(lastNews,isAutoPlay);
				}
			}
		}
	}

	public synchronized News getCurrentNews() {
		return currentNews;
	}

	/**
	 * Null always clears the current story without notifying. A different non-null story replaces
	 * it and notifies only when needNotify is true, and an equal story changes nothing.
	 */
	public synchronized void setCurrentNews(News currentNews, boolean needNotify)
	{
		if (currentNews != null ) {
			if(!currentNews.equals(this.currentNews)) {
				this.currentNews = currentNews;
				if(needNotify){
					notifyCurrentNewsChange();
				}
			}
		} else {
			this.currentNews = null;
			Log.i(TAG, "set current to null");
		}
	}

	/**
	 * Asks the player; getNextNews(News) below walks the map order instead.
	 */
	public News getNextNews() {
		return newsPlayer.getNextNews();
	}

	/**
	 * Finds the story after currentNews in a snapshot of the map, matched by equals. For a list of
	 * three with currentNews at index 1 it returns index 2; at index 2, or when the story is null
	 * or absent, it returns null.
	 */
	public News getNextNews(News currentNews) {
		if (currentNews != null) {
			List<News> currentNewsList = getNewsList();
			if(null != currentNewsList && !currentNewsList.isEmpty()) {
				int index = currentNewsList.indexOf(currentNews);

				if(index != -1 ) {

					if(index == (currentNewsList.size() - 1))
						return null;

					index += 1;

					if(index >= 0 && index < currentNewsList.size())
						return currentNewsList.get(index);
				}
			}
		}
		return null;
	}

	/**
	 * Returns up to numberOfNews stories after currentNews. With five stories and currentNews at
	 * index 3, a request for three yields only index 4. An empty map gives null, while a null or
	 * absent currentNews gives an empty list.
	 */
	public List<News> getNextNewsList(News currentNews, int numberOfNews) {
		List<News> currentNewsList = getNewsList();
		List<News> nextNews = new ArrayList<News>();
		if(currentNewsList != null && !currentNewsList.isEmpty()) {
			if(currentNews != null) {
				int index = currentNewsList.indexOf(currentNews);
				if(index == -1)
					return nextNews;
				else {
					for (int i =0; i < numberOfNews; i++ ) {
						if( (index + i + 1) < currentNewsList.size()) {
							nextNews.add(currentNewsList.get(index + i + 1)) ;
						}
					}
				}
			}
		} else {
			nextNews = null;
		}
		return nextNews;
	}

	public News getLastNews() {
		return newsPlayer.getLastNews();
	}

	/**
	 * Returns a new list copied from the map values in ascending newsOrder. Changing the list
	 * leaves the map as it is, but the News objects are shared with the map.
	 */
	public List<News> getNewsList() {
		Log.d(TAG,"News map values:"+String.valueOf(newsMap.size()));
		return new ArrayList<News>(newsMap.values());
	}

	/**
	 * Deleting the current story first moves to the player's next story and plays it, and progress
	 * listeners are told either way. The map entry is removed by order, while the database delete
	 * matches every row with that id.
	 */
	public void deleteNewsByNewsId(String newsId, long newsOrder) {
		if (TextUtils.isEmpty(newsId) || newsOrder <= 0)
			return;

		NewsIdOrder newsIdOrder = new NewsIdOrder();
		newsIdOrder.newsOrder = newsOrder;
		newsIdOrder.newsId = newsId;

		if (currentNews != null && newsId.equals(currentNews.id)) {
			News nextNews = newsPlayer.getNextNews();
			if (nextNews != null) {
				setCurrentNews(nextNews, false);
				playNews(nextNews.id, nextNews.newsOrder);
			} else {
				Log.e(TAG,
						"detele current news ,turn to next news error ,as next news is empty");
			}
            notifyPlayProgressChange();
		}
		newsMap.remove(newsIdOrder);
		context.getContentResolver().delete(
				UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, ""),
				NewsPlayDBStore.NewsTable.ID + " = ? ", new String[] { newsId });
	}

	/**
	 * Swaps one story for another under the new story's key; only the map changes, not the
	 * database. Because keys match by order, a newNews whose order equals another story's also
	 * replaces that story.
	 */
	public void replaceNewsByNewsId(News oldNews, News newNews) {

		if (oldNews == null || newNews == null || newsMap == null) {
			return;
		}
		try {
			NewsIdOrder old_newsNewsIdOrder = new NewsIdOrder();
			old_newsNewsIdOrder.newsId = oldNews.id;
			old_newsNewsIdOrder.newsOrder = oldNews.newsOrder;

			NewsIdOrder new_newsIdOrder = new NewsIdOrder();
			new_newsIdOrder.newsId = newNews.id;
			new_newsIdOrder.newsOrder = newNews.newsOrder;

            if (newsMap.containsKey(old_newsNewsIdOrder))
                newsMap.remove(old_newsNewsIdOrder);

			newNews.initResourceList();
			newsMap.put(new_newsIdOrder, newNews);

		} catch (Exception e) {
			Log.e(TAG, "replaceNewsByNewsId() : " + (e != null ? e.getMessage() : "exception is empty"));
		}
	}
	
	/**
	 * Sets the duplicate-articles flag on the map's own instance found by order, which may be a
	 * different object from similarNews.
	 */
	public void setSimilarNewsStatus(News similarNews,boolean hasSimilarNews){
		
		if (newsMap != null ) {
			NewsIdOrder newsIdOrder = new NewsIdOrder();
			newsIdOrder.newsId = similarNews.id;
			newsIdOrder.newsOrder = similarNews.newsOrder;
			News news = newsMap.get(newsIdOrder);
			if(news != null){
				news.hasDuplicateArticles = hasSimilarNews;
			}
		}
	}

	/**
	 * Holding the map's own lock makes the clear and refill one step for other map calls. Unlike
	 * addNewsByArrayNews, stories go in without initResourceList, and the database is not touched.
	 */
	public void reloadNews(ArrayList<News> reloadNewsList) {
        synchronized (newsMap) {
            if (newsMap != null && !newsMap.isEmpty()) {
                newsMap.clear();
            }
            Iterator<News> news = reloadNewsList.iterator();
            while (news.hasNext()) {
                News tdvNews = news.next();
                NewsIdOrder newsIdOrder = new NewsIdOrder();
                newsIdOrder.newsOrder = tdvNews.newsOrder;
                newsIdOrder.newsId = tdvNews.id;
                newsMap.put(newsIdOrder, tdvNews);
            }
        }
	}

	/**
	 * Plays the lowest-order story after rebuilding its resources. currentNews is set directly, so
	 * current-news listeners are not told, and neither currentCategory nor newsPlayState changes
	 * here.
	 */
	public void playFirstNews() {
		if (newsMap != null) {
			if (!newsMap.isEmpty()) {
				News firstNews = newsMap.get(newsMap.firstKey());
				if (firstNews != null) {
					firstNews.initResourceList();
					currentNews = firstNews;
					getNewsPlayer().playNews(firstNews, true);
				}
			}
		}
	}

	/**
	 * Adds stories whose order is not yet a key, building their resources first, and skips stories
	 * whose order is taken. Listeners get the input size, not the number added: ten stories of
	 * which three are already present still report 10. A null list reports 0.
	 */
	public void addNewsByArrayNews(ArrayList<News> reloadNewsList) {

		if (newsMap != null) {
			if (reloadNewsList != null) {
				Iterator<News> news = reloadNewsList.iterator();
				while (news.hasNext()) {
					News tdvNews = news.next();
					NewsIdOrder newsIdOrder = new NewsIdOrder();
					newsIdOrder.newsOrder = tdvNews.newsOrder;
					newsIdOrder.newsId = tdvNews.id;
					if (!newsMap.containsKey(newsIdOrder)) {
						tdvNews.initResourceList();
						newsMap.put(newsIdOrder, tdvNews);
					}
				}
                Log.i(TAG,"add more data done ,notify changes, newsArrayList="+reloadNewsList.size());
                notifyAddMoreDataDone(reloadNewsList.size());
			} else {
                notifyAddMoreDataDone(0);
            }
		}

	}

    /**
     * initResourceList runs on the given story even when its order is already a key and the story
     * is not added.
     */
    public void addNewsToMap(News reloadNews) {
        Log.d(TAG,"Adding news to map");
        if (reloadNews != null) {

            if (newsMap != null) {
                NewsIdOrder newsIdOrder = new NewsIdOrder();
                newsIdOrder.newsOrder = reloadNews.newsOrder;
                newsIdOrder.newsId = reloadNews.id;
                reloadNews.initResourceList();
                if (!newsMap.containsKey(newsIdOrder)) {
                    newsMap.put(newsIdOrder, reloadNews);
                    Log.d(TAG,"Added news to map");
                }
            }

        }
    }

    /**
     * Position in play order, or -1 when the story is null, the map is empty or no equal story is
     * found.
     */
    public int getNewsIndex(News currentNews){
		int index = -1;
		if (currentNews != null) {
			List<News> currentNewsList = getNewsList();
			if (null != currentNewsList && !currentNewsList.isEmpty()) {
				index = currentNewsList.indexOf(currentNews);
			}
		}
		return index;
	}

	/**
	 * Returns the story stored at newsOrder; newsId is only checked for emptiness and takes no
	 * part in the match.
	 */
	public News getNewsById(String newsId, long newsOrder) {
		if (StringUtils.isEmpty(newsId) || newsOrder <= 0)
			return null;
		NewsIdOrder newsIdOrder = new NewsIdOrder();
		newsIdOrder.newsId = newsId;
		newsIdOrder.newsOrder = newsOrder;
		News news = newsMap.get(newsIdOrder);
		return news;
	}

	/**
	 * If the story is the current one, only its state changes. Otherwise PLAY and PAUSE are
	 * exclusive: the story with the matching id gets the state and every other story in the map is
	 * set to NONE. Any other state is written to the story found by order alone.
	 */
	public void onPlayStateChange(String newsId, long newsOrder, NewsPlayState playState) {
		News currentNews = getCurrentNews();
		if (null != currentNews && currentNews.id.equals(newsId)) {
			currentNews.setState(playState);
		} else {
			if(playState == NewsPlayState.PLAY || playState == NewsPlayState.PAUSE) {
				Iterator<News> newsIterator = newsMap.values().iterator();
				while(newsIterator.hasNext()) {
					News nextNews = newsIterator.next();
					if (nextNews.id.equals(newsId)) {
						nextNews.setState(playState);
					} else {
						//the news that is not the newsId news is stop
						nextNews.setState(NewsPlayState.NONE);
					}
				}
			} else {
				NewsIdOrder newsIdOrder = new NewsIdOrder();
				newsIdOrder.newsId = newsId;
				newsIdOrder.newsOrder = newsOrder;
				News news = newsMap.get(newsIdOrder);
				if (news != null) {
					news.setState(playState);
				}
			}
		}
	}

	/**
	 * Returns null for any mode that has no entry in PLAYER_CHOOSER.
	 */
	private NewsPlayer getNewsPlayer(NewsPlayMode playMode) {
		NewsPlayer newsPlayer = PLAYER_CHOOSER.get(playMode);
		return newsPlayer;
	}

	/**
	 * Lists accept the same listener twice, and each registration is then called; unregistering
	 * removes one occurrence. The sets used for the other listener kinds ignore duplicates.
	 */
	public void registerNextNewsChangeListenerList(NextNewsChangeListener NextNewsChangeListener) {
		nextNewsChangeListenerList.add(NextNewsChangeListener);
	}

	public void registerLastNewsChangeListenerList(LastNewsChangeListener LastNewsChangeListener) {
		lastNewsChangeListenerList.add(LastNewsChangeListener);
	}

	public void registerCurrentNewsChangeListenerList(CurrentNewsChangeListener LastNewsChangeListener) {
		currentNewsChangeListenerSet.add(LastNewsChangeListener);
	}

	public void unregisterCurrentNewsChangeListenerList(CurrentNewsChangeListener LastNewsChangeListener) {
		currentNewsChangeListenerSet.remove(LastNewsChangeListener);
	}

	public void unregisterLastNewsChangeListenerList(LastNewsChangeListener LastNewsChangeListener) {
		if (lastNewsChangeListenerList.contains(LastNewsChangeListener)) {
			lastNewsChangeListenerList.remove(LastNewsChangeListener);
		}
	}

	public void unregisterNextNewsChangeListenerList(NextNewsChangeListener NextNewsChangeListener) {
		if (nextNewsChangeListenerList.contains(NextNewsChangeListener)) {
			nextNewsChangeListenerList.remove(NextNewsChangeListener);
		}
	}

	/**
	 * Listeners run on the caller's thread in registration order. A listener that registers or
	 * unregisters during the callback changes the list being iterated, and the ArrayList iterator
	 * rejects that with ConcurrentModificationException.
	 */
	public void notifyNextNewsChange(News nextNews) {
		if (nextNewsChangeListenerList != null) {
			for (NextNewsChangeListener listener : nextNewsChangeListenerList) {
				listener.onNextNewsChange(nextNews);
			}
		}
	}

	public void notifyLastNewsChange(News lastNews) {
		if (nextNewsChangeListenerList != null) {
			for (LastNewsChangeListener listener : lastNewsChangeListenerList) {
				listener.onLastNewsChange(lastNews);
			}
		}
	}

	/**
	 * Set iteration order is unspecified, so callbacks do not follow registration order.
	 */
	public void notifyCurrentNewsChange() {
		if (currentNewsChangeListenerSet != null) {
			for (CurrentNewsChangeListener listener : currentNewsChangeListenerSet) {
				listener.onCurrentNewsChange();
			}
		}
	}

	public void registerCategoryChangeListener(LoadDataDoneListener categoryChangeListener) {
		categoryChangeListenerList.add(categoryChangeListener);
	}

	public void unregisterCategoryChangeListener(LoadDataDoneListener categoryChangeListener) {
		if (categoryChangeListenerList.contains(categoryChangeListener)) {
			categoryChangeListenerList.remove(categoryChangeListener);
		}
	}

	/**
	 * Replaces the map contents with the provider rows sorted by NEWS_ORDER. Rows that share an
	 * order collapse into one key holding the later row's story. The cursor is closed in finally,
	 * and an error while closing it is swallowed.
	 */
	public void initMap() {
		synchronized (mutex) {
			newsMap.clear();
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null),
								NEWSProjection.SUMMARY_PROJECTION, null, null, NewsPlayDBStore.NewsTable.NEWS_ORDER);
				if (null != cursor && !cursor.isClosed()) {
					while (cursor.moveToNext()) {
						News news = new News(cursor);
						NewsIdOrder newsIdOrder = new NewsIdOrder();
						newsIdOrder.newsId = news.id;
						newsIdOrder.newsOrder = news.newsOrder;
						newsMap.put(newsIdOrder, news);
					}
				}
			} finally {
				try {
					if (null != cursor && !cursor.isClosed())
						cursor.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Hands out the live synchronized map; a caller that iterates it has to hold the map's lock,
	 * as the Collections wrapper requires.
	 */
	public synchronized SortedMap<NewsIdOrder, News> getNewsMap() {
		return newsMap;
	}

	/**
	 * Handles the end of a data load. It stops playback unless launched from a push or e-mail,
	 * reloads the map from the database, clears the current story and tells the load listeners,
	 * then picks a story according to playState.
	 */
	public void notifyLoadDataDone(String playState) {
		Log.i(TAG, "notifyCategoryChange " + playState);
        Log.d(TAG, "Sponsored unit is:" + QuickUpdateTask.specialSponsoredUnit);
        // initMap below clears the map and refills it from the database, so the two reload
        // branches add the sponsored unit again afterwards.
        if(QuickUpdateTask.specialSponsoredUnit != null) {
            addNewsToMap(QuickUpdateTask.specialSponsoredUnit);
        }

        if(NewsPlayApplication.isFromPushOrEmail == false) {
            //Stop playback unless launched from a push or e-mail
            stopPlayService();
        }

		initMap();

		// With the current story cleared, playNews() below takes its null path and starts the
		// greeting or the first story.
		setCurrentNews(null, false);
		if (categoryChangeListenerList != null) {
			for (LoadDataDoneListener listener : categoryChangeListenerList) {
				listener.onLoadDataDone(context, playState);
			}
		}

		
		if ("PLAY_STATE_RELOAD_NEWS".equals(playState)) {
            if(QuickUpdateTask.specialSponsoredUnit != null) {
                addNewsToMap(QuickUpdateTask.specialSponsoredUnit);
            }
            // Autoplays only while already playing and outside push or e-mail mode; otherwise the
            // first story becomes current without playing.
            if (isPlaying() && !NewsPlayApplication.isFromPushOrEmail) {
				playNews();
			} else {
				List<News> newsList = getNewsList();
				if (newsList != null && !newsList.isEmpty()) {
					currentNews = newsList.get(0);
					notifyPlayProgressChange();
				}
			}
		} else if ("PLAY_STATE_RELOAD_GREETING".equals(playState)) {
            if(QuickUpdateTask.specialSponsoredUnit != null) {
                addNewsToMap(QuickUpdateTask.specialSponsoredUnit);
            }
			List<News> newsList = getNewsList();
			if (newsList != null && !newsList.isEmpty()) {
				currentNews = newsList.get(0);
				notifyPlayProgressChange();
			}
		} else if("PLAY_STATE_RELOAD_FROM_NOTIFICATION".equals(playState)) {
            if(notificationNews == null) {
                Log.e(TAG, "reload data triggle by GCM,but notificationNews is null");
            } else{
            	boolean success = insertToFirst(notificationNews);
            	if(success) {
            		Log.i(TAG, "insert into first success");
                	//verify news order
                	int index = getNewsIndex(notificationNews);
                	if(index == 0) {
                		Log.i(TAG, "verify first news,the news's order is correct!");
                	} else {
                		Log.e(TAG, "verify first news,the news's order is wrong!");
                	}
            	} else {
            		Log.e(TAG, "insert into first failed!!");
            	}
            }
		}
	}

    public void notifyAddMoreDataDone(int size) {
        if (categoryChangeListenerList != null) {
            for (LoadDataDoneListener listener : categoryChangeListenerList) {
                listener.onAddMoreDataDone(size);
            }
        }
    }

	public NewsPlayer getNewsPlayer() {
		return newsPlayer;
	}

	public NewsPlayMode getPlayMode() {
		return playMode;
	}

	public void setPlayMode(NewsPlayMode playMode) {
		this.playMode = playMode;
	}

	/**
	 * Player callback for the end of a story's audio. For the current story with all audio done,
	 * it reports the listen, resets progress, sends analytics and advances with autoplay. With
	 * audio left it calls playNews with false, and a story that is not current is marked STOP.
	 */
	public void onNewsPlayComplete(String newsId, long newsOrder) {

		Log.i(TAG, "onNewsPlayComplete ,newId=" + newsId + "; newsOrder=" + newsOrder);

		if (StringUtils.isEmpty(newsId) || newsOrder <= 0) {
			Log.w(TAG, "onNewsPlayComplete() -> The news id or order is empty...");
		} else {
			if (currentNews != null && currentNews.id.equals(newsId)) {
				if (currentNews.isAllAudioResourcePlayCompleted()) {
					Log.d(TAG,
							"all resource about news had been played! news headline = "
									+ currentNews.headline);
					// A case-sensitive substring test. Sponsored stories report through the quick
					// update entry stored under Sponsored instead of the story id.
					if(currentNews.displayCategory.contains("Sponsored")){
                        if(quickUpdateManager != null){
                            //Use the timer entry that was associated with this news item added to the quick update manager
                            createQuickUpdateListenRequest(quickUpdateManager.getEntryFromMap("Sponsored"));
                        }
                    }
                    else {
						createListenActionRequest(currentNews.id);
					}

					currentNews.setProgress(0);

                    // Custom dimensions 1 to 8 are set on the tracker before the app view hit is
                    // sent, so that hit carries them.
                    EasyTracker easyTracker = EasyTracker.getInstance(context);
                    easyTracker.set(Fields.customDimension(1), currentNews.affiliateCode);
                    easyTracker.set(Fields.customDimension(2), currentNews.source);
                    easyTracker.set(Fields.customDimension(3), newsId);
                    easyTracker.set(Fields.customDimension(4), currentNews.affiliate);
                    easyTracker.set(Fields.customDimension(5), currentNews.displayCategory);
                    easyTracker.set(Fields.customDimension(6), currentNews.author);
                    easyTracker.set(Fields.customDimension(7), currentNews.publishTime);
                    easyTracker.set(Fields.customDimension(8), BrandPermission.partnerId);
                    easyTracker.send(MapBuilder.createAppView().build());

                    TrackerUtil.onEvent(context,"NEWSSTORY","Listen",currentNews.id,100L);
                    // Goes through playNextNews, which does nothing while an add-more refresh is
                    // flagged as running.
                    playNextNews(true);

				} else {
					newsPlayer.playNews(currentNews, false);
				}
			} else {
				NewsIdOrder newsIdOrder = new NewsIdOrder();
				newsIdOrder.newsId = newsId;
				newsIdOrder.newsOrder = newsOrder;
				News news = newsMap.get(newsIdOrder);
				if (news != null) {
					news.setState(NewsPlayState.STOP);
				}
			}
		}
	}

	/**
	 * Reports the listen on a new thread, and only while a network connection is present; without
	 * a current user nothing is sent.
	 */
	private void createListenActionRequest(final String currentNewsId) {
		if (NewsPlayNetworkManager.isConnected(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
                    User user = UserHelper.getCurrentUser(context);
                    if (user == null) {
                        return;
                    }
                    // getTimeInMillis returns epoch milliseconds whatever the calendar's time
                    // zone, so the UTC calendar gives the same value as System.currentTimeMillis.
                    RecordUserActionRequest.sendSingleRequest(user.userId,
                            currentNewsId,
                            "NEWSARTICLE",
                            "Listen",
                            "100",
							Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTimeInMillis());
				}
			}).start();
		}
	}

	/**
	 * Works like createListenActionRequest, but with the QUICKUPDATE type and the quick update
	 * entry id.
	 */
	private void createQuickUpdateListenRequest(final String id){
		if (NewsPlayNetworkManager.isConnected(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					User user = UserHelper.getCurrentUser(context);
					if (user == null) {
						return;
					}
					RecordUserActionRequest.sendSingleRequest(user.userId,
							id,
							"QUICKUPDATE",
							"Listen",
							"100",
                            Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTimeInMillis());
				}
			}).start();
		}
	}

	/**
	 * Handled like completion but without any reporting. The current story advances if all its
	 * audio is done, or else is handed back to the player with false; another story is marked
	 * STOP.
	 */
	public void onNewsPlayError(String newsId, long newsOrder) {

		Log.i(TAG, "onNewsPlayError ,newId=" + newsId + "; newsOrder=" + newsOrder);

		if (StringUtils.isEmpty(newsId) || newsOrder <= 0) {
			Log.w(TAG, "onNewsPlayError() -> The news id or order is empty...");
		} else {
			News currentNews = getCurrentNews();
			if (null != currentNews && currentNews.id.equals(newsId)) {
				if ( currentNews.isAllAudioResourcePlayCompleted() ) {
					playNextNews(true);
				} else {
					newsPlayer.playNews(currentNews, false);
				}
			} else {
				NewsIdOrder newsIdOrder = new NewsIdOrder();
				newsIdOrder.newsId = newsId;
				newsIdOrder.newsOrder = newsOrder;
				News news = newsMap.get(newsIdOrder);
				if (news != null) {
					news.setState(NewsPlayState.STOP);
				}
			}
		}
	}

	public String getCategory() {
		return currentCategory;
	}

	public synchronized void setCategory(String category) {
		this.currentCategory = category;
	}

	public synchronized boolean isLoadingData() {
		return isLoadingData;
	}

	public synchronized void setLoadingData(boolean isLoadingData) {
		this.isLoadingData = isLoadingData;
	}

	/**
	 * Passes getCurrentNews() as it is, which may be null.
	 */
	public void stopPlayService() {
		getNewsPlayer().stopNews(getCurrentNews());
	}

	/**
	 * Updates the object, then the provider row addressed by news._id, then calls
	 * onFavoriteChange; the object changes even if the update matches no row.
	 */
	public void setNewsToFavorite(News news, boolean isFavorite) {
		if (news != null) {
			news.isFavorite = isFavorite;

			ContentValues cv = new ContentValues();
			cv.put(NewsPlayDBStore.NewsTable.IS_FAVORITE, isFavorite);
			context.getContentResolver().update(UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, news._id), cv, null, null);
			news.onFavoriteChange();
		}
	}
	
	public void incrementNewsPlayCount(){
		newsPlayCount ++;
	}
	
	public int getNewsPlayCount(){
		return newsPlayCount;
	}
	
	public void resetNewsPlayCount(){
		newsPlayCount = 0;
	}

	public int getAudioTipIndex() {
		return audioTipIndex;
	}

	public void resetAudioTipIndex() {
		audioTipIndex = 0;
	}

	public void incrementAudioTipIndex() {
		audioTipIndex ++;
	}

	public NewsPlayState getNewsPlayState() {
		return newsPlayState;
	}

	public synchronized boolean isPlaying() {
		return (NewsPlayState.PLAY == newsPlayState);
	}

	/**
	 * Listeners are called on every set, even when the state is unchanged, and while this
	 * manager's lock is held.
	 */
	public synchronized void setNewsPlayState(NewsPlayState newsPlayState) {
		this.newsPlayState = newsPlayState;
		notifyPlayStateChange(newsPlayState);
	}

	public void registerPlayStateChangeListener(PlayStateChangeListener ListenBehaviorChangeListener) {
		playStateChangeListenerSet.add(ListenBehaviorChangeListener);
	}

	public void registerPlayProgressChangeListener(PlayProgressChangeListener playProgressChangeListener) {
		playProgressChangeListenerSet.add(playProgressChangeListener);
	}

	public void unRegisterPlayStateChangeListener(PlayStateChangeListener ListenBehaviorChangeListener) {
		playStateChangeListenerSet.remove(ListenBehaviorChangeListener);
	}
	
	public void registerNewsEdgelistener(NewsEdgeListener listener){
		newsEdgeListenerSet.add(listener);
	}
	
	public void unRegisterNewsEdgelistener(NewsEdgeListener listener){
		newsEdgeListenerSet.remove(listener);
	}

	public void unRegisterPlayProgressChangeListener(PlayProgressChangeListener playProgressChangeListener) {
		playProgressChangeListenerSet.remove(playProgressChangeListener);
	}
	
	/**
	 * Edge listeners receive these from playLastNews, playNextNews and rewindNews.
	 */
	public void notifyToFirstNews(){
		for (NewsEdgeListener listener : newsEdgeListenerSet) {
			listener.toFirst();
		}
	}
	
	public void notifyToEndNews(){
		for (NewsEdgeListener listener : newsEdgeListenerSet) {
			listener.toEnd();
		}
	}
	
	public void notifyReturnBackFromEnd(){
		for (NewsEdgeListener listener : newsEdgeListenerSet) {
			listener.returnBackFromEnd();
		}
	}

	public void notifyPlayProgressChange() {
		for (PlayProgressChangeListener listener : playProgressChangeListenerSet) {
			listener.onPlayProgressChange();
		}
	}

	public void notifyPlayStateChange(NewsPlayState playState) {
		for (PlayStateChangeListener listener : playStateChangeListenerSet) {
			listener.onPlayStateChange(playState);
		}
	}

	public News getPlayingNews() {
		return playingNews;
	}

	public void setPlayingNews(News playingNews) {
		this.playingNews = playingNews;
	}
	
	/**
	 * Compares the story's id, ignoring case, with the newsId of the highest-order key; a null
	 * story or an empty map gives false. Because keys match by order, that key keeps the id of
	 * whichever story was first put under that order.
	 */
	public boolean isTheEnd(News getNewsNow){
		boolean isTheEnd = false;
		if(getNewsNow != null){
			if(newsMap != null && !newsMap.isEmpty()){
				NewsIdOrder lastKey = newsMap.lastKey();
                Log.d(TAG,"Last key is:"+lastKey.toString());
				if(getNewsNow.id.equalsIgnoreCase(lastKey.newsId)){
					isTheEnd = true;
				}
			}
		}
		return isTheEnd;
	}
	
	/**
	 * Same test as isTheEnd against the lowest-order key.
	 */
	public boolean isTheFirst(News getNewsNow){
		boolean isTheFirst = false;
		if(getNewsNow != null){
			if(newsMap != null && !newsMap.isEmpty()){
				NewsIdOrder firstkey = newsMap.firstKey();
				if(getNewsNow.id.equalsIgnoreCase(firstkey.newsId)){
					isTheFirst = true;
				}
			}
		}
		return isTheFirst;
	}

	public boolean isShowReloadPicture() {
		return isShowReloadPicture;
	}

	public void setShowReloadPicture(boolean isShowReloadPicture) {
		this.isShowReloadPicture = isShowReloadPicture;
	}

	/**
	 * Places news right after currentNews in play order, in both the map and the database, and
	 * returns true when it did. It refuses a null news, the absence of a current story, or a news
	 * whose id equals the current one. A copy already in the map is first deleted from the
	 * database by id and removed from the map by its old order.
	 */
	public boolean insertToNext(News news){
		boolean isSuccess = false;
		if(news == null){
			Log.e(TAG, "insertToNext error! news is null");
		} else{
			News currentNews = getCurrentNews();
			News nextNews = getNextNews(currentNews);
			if (currentNews == null) {
				Log.e(TAG, "insertToNext error! newsId=" + news.id);
			} else if (newsMap == null) {
				Log.e(TAG, "newsMap is null ,insertToNext()");
			} else if (context == null) {
				Log.e(TAG, "context is null ,insertToNext()");
			} else if (currentNews.id.equals(news.id)) {
				Log.i(TAG, "don't need to insert ,as it is current news");
			} else {
				Uri uriNews = Uri.parse("content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider/" + NewsPlayDBStore.NewsTable.TABLE_NAME);

				if(newsMap.containsValue(news)) {
					context.getContentResolver().delete(uriNews,
							NewsPlayDBStore.NewsTable.ID + " = ? ", new String[] { news.id });

					NewsIdOrder newsOrder = new NewsIdOrder();
					newsOrder.newsId = news.id;
					newsOrder.newsOrder = news.newsOrder;

					newsMap.remove(newsOrder);
				}

				// As the new last story it takes the current order plus 10: after current 40 it
				// gets 50.
				if(nextNews == null) {
					news.newsOrder = currentNews.newsOrder + 10;
					//put to map
					NewsIdOrder newsIdOrder = new NewsIdOrder();
					newsIdOrder.newsOrder = news.newsOrder;
					newsIdOrder.newsId = news.id;
					newsMap.put(newsIdOrder, news);
				}else {
					// With no order free between the neighbours (such as 99 and 100), the stories
					// from the next one on move up by two, the last first, in the map and the
					// database.
					if (nextNews.newsOrder - currentNews.newsOrder < 2) {
						List<News> later = getNewsList();
						// Going from the highest order down means each story's new slot, two
						// above, is already free. With stories at 100 and 102, moving 100 first
						// would land on 102 and overwrite that story.
						for (int i = later.size() - 1; i >= 0 && later.get(i).newsOrder >= nextNews.newsOrder; i--) {
							News moved = later.get(i);
							NewsIdOrder oldKey = new NewsIdOrder();
							oldKey.newsId = moved.id;
							oldKey.newsOrder = moved.newsOrder;
							newsMap.remove(oldKey);
							ContentValues order = new ContentValues();
							order.put(NewsPlayDBStore.NewsTable.NEWS_ORDER, moved.newsOrder + 2);
							context.getContentResolver().update(uriNews, order, NewsPlayDBStore.NewsTable.ID + " = ? AND "
									+ NewsPlayDBStore.NewsTable.NEWS_ORDER + " = ?", new String[] { moved.id, String.valueOf(moved.newsOrder) });
							moved.newsOrder += 2;
							NewsIdOrder newKey = new NewsIdOrder();
							newKey.newsId = moved.id;
							newKey.newsOrder = moved.newsOrder;
							newsMap.put(newKey, moved);
						}
					}
					// Integer midpoint: between 40 and 50 it is 45. Between 99 and 100 the shift
					// above moves the next story to 102, giving 100 instead of 99, which would
					// collide with the current story's key.
					news.newsOrder = (currentNews.newsOrder + nextNews.newsOrder) / 2;
					//put to map
					NewsIdOrder newsIdOrder = new NewsIdOrder();
					newsIdOrder.newsOrder = news.newsOrder;
					newsIdOrder.newsId = news.id;
					newsMap.put(newsIdOrder, news);
				}

				// The inserted row carries the new order; any stories shifted above were already
				// updated in place.
				ContentValues contentValues = news.getContentValues();
				contentValues.put(NewsPlayDBStore.NewsTable.NEWS_ORDER, news.newsOrder);
				context.getContentResolver().insert(uriNews, contentValues);
				isSuccess = true;
			}
		}
		return isSuccess;
	}

	/**
	 * Puts news one order below the current first story and moves it if it is already present:
	 * with a first story at order 10 it gets 9, even when news was that first story. If the map
	 * was empty before the call, nothing is inserted, yet true is still returned.
	 */
	public boolean insertToFirst(News news){
		boolean isSuccess = false;
		if(news == null){
			Log.e(TAG, "insertToNext error! news is null");
		} else {
			if (newsMap == null) {
				Log.e(TAG, "newsMap is null ,insertToNext()");
			} else if (context == null) {
				Log.e(TAG, "context is null ,insertToNext()");
			} else {
				Uri uriNews = Uri.parse("content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider/" + NewsPlayDBStore.NewsTable.TABLE_NAME);

				// Read before the news leaves the map, so a news that is the only one is put back.
				List<News> newsList = getNewsList();
				if (newsMap.containsValue(news)) {
					context.getContentResolver().delete(uriNews,
							NewsPlayDBStore.NewsTable.ID + " = ? ", new String[] { news.id });

					NewsIdOrder newsOrder = new NewsIdOrder();
					newsOrder.newsId = news.id;
					newsOrder.newsOrder = news.newsOrder;

					newsMap.remove(newsOrder);
				}

				if (newsList != null && !newsList.isEmpty()) {
					News firstNews = newsList.get(0);
					news.newsOrder = firstNews.newsOrder - 1;
					//put to map
					NewsIdOrder newsIdOrder = new NewsIdOrder();
					newsIdOrder.newsOrder = news.newsOrder;
					newsIdOrder.newsId = news.id;
					newsMap.put(newsIdOrder, news);

					//insert into db
					ContentValues contentValues = news.getContentValues();
					contentValues.put(NewsPlayDBStore.NewsTable.NEWS_ORDER, news.newsOrder);
					context.getContentResolver().insert(uriNews, contentValues);
				}
				isSuccess = true;
			}
		}
		return isSuccess;
	}

	public News getNotificationNews() {
		return notificationNews;
	}

	public void setNotificationNews(News notificationNews) {
		this.notificationNews = notificationNews;
	}

    /**
     * Exact, case-sensitive id scan over a snapshot, whereas isTheEnd and isTheFirst compare ids
     * ignoring case.
     */
    public boolean isExistById(String newId_push) {
        boolean result = false;
        if (!TextUtils.isEmpty(newId_push)) {
            List<News> list = getNewsList();
            for (News news : list) {
                if(newId_push.equals(news.id)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the first story in play order with exactly that id, or null for an empty id or no
     * match.
     */
    public News findNewsById(String newId_push) {
    	if (!TextUtils.isEmpty(newId_push)) {
            List<News> list = getNewsList();
            for (News news : list) {
                if(newId_push.equals(news.id)) {
                    return news;
                }
            }
        }
        return null;
    }

    /**
     * The constructor always sets the field, so this returns that manager.
     */
    public QuickUpdateManager getQuickUpdateManager(){

        if(quickUpdateManager != null){
            return quickUpdateManager;
        }
        else{
            return null;
        }
    }
}
