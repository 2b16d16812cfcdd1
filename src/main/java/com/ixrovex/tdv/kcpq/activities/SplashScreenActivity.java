/*
 * Splash screen that decides where the app goes next from how it was launched: a push
 * notification, a link with an `articleID` query parameter, or a normal start. A user who has not
 * agreed to the privacy terms is sent to onboarding first. Article launches look the article up in
 * the play queue or fetch it with `GetNewsArticleTask`, which calls back into `onGetNewsDone`.
 * Either path ends in `midstream`, which queues the article next or first, possibly after a
 * reload, and opens `MainActivity`. A normal start loads data and then chains `mHandler` events
 * (data done, then greeting done, then start main). Clicks are recorded on a background thread.
 */
package com.ixrovex.tdv.kcpq.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.favorite.DataLoader;
import com.ixrovex.tdv.kcpq.httpclient.PartnerConfigRequest;
import com.ixrovex.tdv.kcpq.httpclient.RecordUserActionRequest;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.GreetingManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.kcpq.services.LocationService;
import com.ixrovex.tdv.kcpq.tasks.GetNewsArticleTask;
import com.ixrovex.tdv.kcpq.tasks.OnGetNewsArticle;
import com.ixrovex.tdv.kcpq.tasks.QuickUpdateTask;
import com.ixrovex.tdv.kcpq.tasks.TrafficTask;
import com.ixrovex.tdv.kcpq.utils.FileUtils;
import com.ixrovex.tdv.kcpq.utils.NewsHelper;
import com.ixrovex.tdv.kcpq.utils.NewsPollPolicy;
import com.ixrovex.tdv.kcpq.utils.ReloadHelper;
import com.ixrovex.tdv.kcpq.utils.SharedPreferenceHelper;
import com.ixrovex.tdv.kcpq.utils.TDVService;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SplashScreenActivity extends Activity implements OnGetNewsArticle {

	private static final String TAG = SplashScreenActivity.class.getSimpleName();
	/**
	 * Set only in `onCreate` from the launch intent; a link launch with an article also sets
	 * `isFromNotification`, so both flags are true for email clicks.
	 */
	private boolean isFromNotification;
	private boolean isFromUriClick;
	/**
	 * Defaults to empty so a normal launch never matches the "Article" or "QuickUpdate" routes.
	 */
	private String actionType = "";
	private String notificationNewsId;

	private Handler mHandler;
	/**
	 * Request code for the onboarding activity, checked in `onActivityResult`; the `EVENT_` values
	 * below are the `what` codes `mHandler` switches on.
	 */
	public final static int REQUEST_START_ON_BOARDING = 1;
	public final static int RESULT_START_ON_BOARDING = 2;
	public final static int EVENT_START_ON_BOARDING = 3;
	public final static int EVENT_START_MAIN_ACTIVITY = 4;
	public final static int EVENT_LOAD_DATA_DONE = 5;
	public final static int EVENT_LOAD_GREETING_DONE = 6;

	/** 用户点击通知 */
	private static final String PUSHNOTIFICATION = "PUSHNOTIFICATION";
	/** 用户点击邮件链接 */
	private static final String EMAILCLICK = "EMAILCLICK";

	private GreetingManager greetingManager;
	private NewsPlayManager newsPlayManager;

	// 便于在点击通知时判断
	private GetNewsArticleTask mGetNewsArticleTask;
	private ReloadNewsTask mReloadNewsTask;

	// 核心线程数
	private int corePoolSize = 5;

	// 最大线程数
	private int maximumPoolSize = 10;

	// 当核心线程空闲时，超过这个时间后会被回收。
	private int keepAliveTime = 10;

	/**
	 * Field initializers run in textual order, so `maximumPoolSize` is already 10 here and the
	 * queue holds at most 10 waiting tasks.
	 */
	private BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);

	/**
	 * Runs up to 5 tasks on core threads; extra threads, up to 10, start only once the 10-slot
	 * queue is full, and with the default policy a further task is rejected with an exception.
	 * Threads beyond the 5 core ones end after 10 idle seconds.
	 */
	private Executor mThreadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
			TimeUnit.SECONDS, workQueue);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_screen);
		newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
		final Intent launchIntent = getIntent();
		Log.d(TAG, "launch Intent is:" + launchIntent);
		if (launchIntent != null) {
			// Push launch: the click is recorded before the routing flags are set from the extras.
			if (launchIntent.getBooleanExtra("notification", false)) {
				// Launched a notification
				Log.d(TAG, "Article ID:" + launchIntent.getStringExtra("ID"));
				Log.d(TAG, "Notification Type:" + launchIntent.getStringExtra("notificationType"));
				createClickActionRequest(launchIntent.getStringExtra("ID"),
						SplashScreenActivity.PUSHNOTIFICATION,
						launchIntent.getStringExtra("notificationType"));
				isFromNotification = true;
				actionType = launchIntent.getStringExtra("actionType");
				notificationNewsId = launchIntent.getStringExtra("ID");
				NewsPlayApplication.isFromPushOrEmail = true;

				// The two tasks run only when `newLaunch` is set on the application; the same
				// check is repeated for link launches.
				if (NewsPlayApplication.newLaunch) {
					QuickUpdateTask mService = new QuickUpdateTask(this, false, 0);
					mService.execute();
					TrafficTask trafficTask = new TrafficTask(this);
					trafficTask.execute();
				}

			} else {

				String action = launchIntent.getAction();
				if (Intent.ACTION_VIEW.equals(action)) {
					Uri data = launchIntent.getData();
					if (data != null) {
						// Launched a link
						String articleId = data.getQueryParameter("articleID");
						Log.d(TAG, "Launched from link - Article ID: " + articleId);
						NewsPlayApplication.isFromPushOrEmail = true;

						if (NewsPlayApplication.newLaunch) {
							QuickUpdateTask mService = new QuickUpdateTask(this, false, 0);
							mService.execute();
							TrafficTask trafficTask = new TrafficTask(this);
							trafficTask.execute();
						}

						// A link without an article ID leaves the routing flags false, so it falls
						// through to the normal startup path below.
						if (!TextUtils.isEmpty(articleId)) {
							createClickActionRequest(articleId, SplashScreenActivity.EMAILCLICK, "email-article");
							Log.d(TAG, "Article id is not null:" + articleId);

							isFromNotification = true;
							isFromUriClick = true;
							notificationNewsId = articleId;
							// Writing the ID and flags back into the intent makes it look like a
							// push launch, so every later `getIntent().getExtras()` forwarded to
							// `MainActivity` carries them.
							launchIntent.putExtra("notification", true);
							launchIntent.putExtra("uriClick", true);
							launchIntent.putExtra("ID", articleId);
							setIntent(launchIntent);

						}
					}

				}

			}

		}

		greetingManager = NewsPlayApplication.getInstance().getGreetingManager();
		// Created on the main thread in `onCreate`, so all events run on the UI thread; the
		// handler is also passed to `DataLoader` and `GreetingManager`.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case EVENT_START_ON_BOARDING:
					startOnboardingActivityForResult();
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				case EVENT_START_MAIN_ACTIVITY:
					startMainActivity();
					// Finishing here removes the splash from the back stack once the main screen
					// is started.
					finish();
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					break;
				case EVENT_LOAD_DATA_DONE:
					NewsPollPolicy.getInstance(SplashScreenActivity.this).handleEvent(SplashScreenActivity.this,
							1);
					Log.i(TAG, "load data done,prepare greeting!");
					// Greeting preparation is handed the same handler, and
					// `EVENT_LOAD_GREETING_DONE` then leads to the main screen.
					greetingManager.prepareData(mHandler);
					break;

				case EVENT_LOAD_GREETING_DONE:
					Log.i(TAG, "EVENT_LOAD_GREETING_DONE");
					mHandler.sendEmptyMessage(EVENT_START_MAIN_ACTIVITY);
					break;
				}

			}

		};
		// Privacy consent is checked first, so even a notification launch goes to onboarding when
		// it is missing; `onActivityResult` then continues with `initData`, not the article route.
		if (!SharedPreferenceHelper.isUserAgreeWithPrivacyAndTerms()) {
			mHandler.sendEmptyMessage(EVENT_START_ON_BOARDING);
		} else if ((isFromNotification && actionType.equalsIgnoreCase("Article")) || isFromUriClick) {
			// if isFromUriClick is true, it means the notification is from email
			Log.d(TAG, "Click for a news article");
			// When the saved preference says the app was already launched from a notification, the
			// article lookup is skipped and extras are simply forwarded.
			if (SharedPreferenceHelper.isLaunchedFromNotification(SplashScreenActivity.this) == false) {
				if (!TextUtils.isEmpty(notificationNewsId)) {

					// A queued copy of the article is used directly; only when it is absent is it
					// fetched, and the result arrives in `onGetNewsDone`.
					News targetNews = newsPlayManager.findNewsById(notificationNewsId);
					if (targetNews != null) {
						Log.i(TAG, "the news is exsits!");
						midstream(targetNews);

					} else {
						if (mGetNewsArticleTask == null)
							mGetNewsArticleTask = new GetNewsArticleTask(this);
						// On API 11 and later the task runs on this activity's pool rather than
						// the default serial executor shared by all `AsyncTask`s.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							mGetNewsArticleTask.executeOnExecutor(mThreadPoolExecutor,
									notificationNewsId);
						} else {
							mGetNewsArticleTask.execute(notificationNewsId);
						}

					}
				} else {
					Log.e(TAG, " News ID is null or empty, turn to main activity");
					turnToMainActivityFromNotification();
					
				}

			} else {
				turnToMainActivityFromNotification();
				

			}

		} else if (isFromNotification && actionType.equalsIgnoreCase("QuickUpdate")) {
			Log.d(TAG, "Click for a quick update");
			FileUtils.getPushNotificationFilePath(SplashScreenActivity.this);

			// The quick-update route forwards the original extras plus the push notification file
			// path as "url".
			Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
			if (getIntent() != null) {
				i.putExtras(getIntent().getExtras());
				i.putExtra("url", FileUtils.getPushNotificationFilePath(SplashScreenActivity.this));
			}
			startActivity(i);
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		} else if (isFromNotification) {
			turnToMainActivityFromNotification();

		} else {
			// Normal launch: data and greeting loading drive `mHandler` to the main screen, while
			// the partner config is queried in parallel.
			initData();

			// Get partner config, then check whether quick updates are enabled.
			CheckPartnerConfigTask checkPartnerConfigTask = new CheckPartnerConfigTask();
			checkPartnerConfigTask.execute();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d(TAG, "On new intent called");
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy()");

		super.onDestroy();
		// Cancelling keeps a finished fetch or reload from calling `onPostExecute` and starting
		// `MainActivity` after the splash is gone.
		if (mGetNewsArticleTask != null && !mGetNewsArticleTask.isCancelled()) {
			mGetNewsArticleTask.cancel(true);
			mGetNewsArticleTask = null;
		}
		if (mReloadNewsTask != null && !mReloadNewsTask.isCancelled()) {
			mReloadNewsTask.cancel(true);
			mReloadNewsTask = null;
		}
	}

	/**
	 * Forwards all launch extras, including those added for link clicks, to the main screen
	 * unchanged.
	 */
	private void turnToMainActivityFromNotification() {
		Intent i = new Intent(this, MainActivity.class);
		if (getIntent() != null)
			i.putExtras(getIntent().getExtras());
		startActivity(i);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * A full load also updates the reload time; otherwise the cached news map is rebuilt, the
	 * greeting is prepared and the loading flag is cleared. Old files are deleted in both cases.
	 */
	private void initData() {
		if (DataLoader.isNeedLoadDate(SplashScreenActivity.this)) {
			TDVService.updateReloadTime(SplashScreenActivity.this);
			DataLoader.loadDate(SplashScreenActivity.this, mHandler);
		} else {
			NewsPlayApplication.getInstance().getNewsPlayManager().initMap();
			greetingManager.prepareData(mHandler);
			NewsPlayApplication.getInstance().getNewsPlayManager().setLoadingData(false);
		}
		FileUtils.deleteOldFiles(SplashScreenActivity.this);

	}

	private void startOnboardingActivityForResult() {
		Intent intent = new Intent(this, OnBoradingActivity.class);
		startActivityForResult(intent, REQUEST_START_ON_BOARDING);

	}

	private void startMainActivity() {
		Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the user still has not agreed after onboarding, nothing further is started and the
		// splash stays open.
		if (requestCode == REQUEST_START_ON_BOARDING
				&& SharedPreferenceHelper.isUserAgreeWithPrivacyAndTerms() == true) {
			initData();
		}

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {

		finish();
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		Log.e(TAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onRestart() {
		Log.e(TAG, "onRestart()");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "onResume()");
		super.onResume();
	}

	@Override
	protected void onStart() {
		Log.e(TAG, "onStart()");
		super.onStart();
	}

	/**
	 * Nothing is sent when offline or when there is no current user. The request runs on its own
	 * thread because it is a network call. The UTC calendar does not change the value:
	 * `getTimeInMillis` is epoch milliseconds in any zone.
	 */
	private void createClickActionRequest(final String itemId, final String itemType, final String clickType) {
		if (NewsPlayNetworkManager.isConnected(this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					User user = UserHelper.getCurrentUser(SplashScreenActivity.this);
					if (user == null) {
						return;
					}
					RecordUserActionRequest.sendSingleRequest(
							user.userId, itemId, itemType,
							"Click", clickType, Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US)
									.getTimeInMillis());

				}
			}).start();

		}
	}

	/**
	 * 在点击推送中间流入
	 * 
	 * @param news
	 */
	private void midstream(News news) {
		// While playback is running the article is queued to play next; otherwise the reload or
		// insert-first logic decides.
		if (newsPlayManager != null) {
			if (newsPlayManager.isPlaying()) {
				Log.i(TAG, "midstream -> play=true  ");
				insertNews(news);
			} else {
				dealWithNoPlaying(news);
			}
		}
	}

	private void dealWithNoPlaying(News news) {
		// Three outcomes: reload the news list in the background, insert at the front when nothing
		// is current, or queue next behind the current item.
		boolean needReload = ReloadHelper.needReload(this);
		if (needReload) {
			if (mReloadNewsTask == null)
				mReloadNewsTask = new ReloadNewsTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mReloadNewsTask.executeOnExecutor(mThreadPoolExecutor, news);
			} else {
				mReloadNewsTask.execute(news);
			}

		} else {
			if (newsPlayManager != null) {
				News current = newsPlayManager.getCurrentNews();
				if (current == null) {
					// The insert result is only logged; `MainActivity` is started with "playFirst"
					// whether or not the insert succeeded.
					boolean insertToFirstResult = newsPlayManager.insertToFirst(news);
					if (insertToFirstResult) {
						Log.i(TAG, "from notification,and insert into first success");
					}
					startMainFromNotificationAndPlayFirst();

				} else {
					insertNews(news);
				}
			}

		}
	}

	private void insertNews(News news) {
		// Success is checked by reading back the next item and comparing IDs; a mismatch is only
		// logged, and `MainActivity` gets the raw insert result as "insertToNextResult".
		boolean result = newsPlayManager.insertToNext(news);
		if (result) {
			News n = newsPlayManager.getNextNews();
			if (n == null || TextUtils.isEmpty(n.id) || !n.id.equals(news.id)) {
				Log.e(TAG, "onGetNewsDone->insertToNext->insert success, but order is wrong!!!");
			} else {
				Log.i(TAG, "onGetNewsDone->insertToNext->verify insert correctly");
			}

		} else {
			Log.e(TAG, "onGetNewsDone->insertToNext->verify insert failed");
		}
		Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
		if (getIntent() != null)
			intent.putExtras(getIntent().getExtras());
		intent.putExtra("insertToNextResult", result);
		startActivity(intent);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void startMainFromNotificationAndPlayFirst() {
		Intent i = new Intent(this, MainActivity.class);
		if (getIntent() != null)
			i.putExtras(getIntent().getExtras());
		i.putExtra("playFirst", true);
		startActivity(i);
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onGetNewsDone(News news) {
		Log.e(TAG, "onGetNewsDone was called!!");
		// Without the article the app opens as it does for a notification without one.
		if (news == null) {
			Log.e(TAG, "onGetNewsDone error , news is null, turn to main activity");
			turnToMainActivityFromNotification();
		} else {

			midstream(news);
		}
	}

	/**
	 * `doInBackground` stores the article as the notification news and refreshes the list for the
	 * current user. `onPostExecute` then opens the main screen with "playFirst", even when no user
	 * was found. The returned string is not read.
	 */
	private class ReloadNewsTask extends AsyncTask<News, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			startMainFromNotificationAndPlayFirst();

		}

		@Override
		protected String doInBackground(News... params) {
			User user = UserHelper.getCurrentUser(SplashScreenActivity.this);
			if (user != null) {
				newsPlayManager.setNotificationNews(params[0]);
				NewsHelper.refreshNews(SplashScreenActivity.this, user.userId,
						"PLAY_STATE_RELOAD_FROM_NOTIFICATION");
			} else {
				Log.d(TAG, "onGetNewsDone() the current user is empty.");
			}

			return "";
		}

	}

	/**
	 * Queries the partner config on a worker thread via the default executor. `onPostExecute` runs
	 * on the UI thread and reads the quick-update setting, starting a quick update and
	 * `LocationService` only when it is enabled.
	 */
	private class CheckPartnerConfigTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			PartnerConfigRequest partnerConfigRequest = new PartnerConfigRequest();
			partnerConfigRequest.queryPartnerConfig();

			return null;
		}

		@Override
		protected void onPostExecute(Void o) {
			super.onPostExecute(o);
			// If quick updates are enabled, kick off a quick update and start the location service.
			if (NewsPlayApplication.getInstance().getNewsPlayManager().getQuickUpdateManager()
					.hasQuickUpdatesEnabled()) {
				QuickUpdateTask mService = new QuickUpdateTask(SplashScreenActivity.this, false, 0);
				mService.execute();
				Intent locationIntent = new Intent(SplashScreenActivity.this, LocationService.class);
				SplashScreenActivity.this.startService(locationIntent);
			}
		}
	}
}
