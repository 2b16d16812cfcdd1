/*
 * Resolves a news id to a News object and hands it to the shared NewsPlayManager as the
 * notification news. A match already held by the manager is used at once. Otherwise a
 * GetNewsArticleTask is started with this wrapper as its callback, and onGetNewsDone passes the
 * fetched result to the same manager.
 */
package com.ixrovex.tdv.kcpq.tasks;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GetNewsArticleTaskWrapper implements OnGetNewsArticle {

	private static final String TAG = GetNewsArticleTaskWrapper.class
			.getSimpleName();

	private int corePoolSize = 5;
	private int maximumPoolSize = 10;
	private int keepAliveTime = 10;
	private Executor mThreadPoolExecutor;
	private BlockingQueue<Runnable> workQueue;

	private GetNewsArticleTask mGetNewsArticleTask;

	public GetNewsArticleTaskWrapper(Context context) {
		// The queue holds at most 10 waiting tasks. Once all 10 threads are busy and the queue is
		// full, the executor's default policy rejects any further submission.
		workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
		 mThreadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
		 keepAliveTime, TimeUnit.SECONDS, workQueue);
		 
	}

	/**
	 * This field is initialised when the wrapper is constructed, so the application instance must
	 * exist before any wrapper is created.
	 */
	private NewsPlayManager mNewsPlayManager = NewsPlayApplication.getInstance()
			.getNewsPlayManager();

	public void execute(String newsId) {

		News news = mNewsPlayManager.findNewsById(newsId);
		if (news != null) {
			Log.i(TAG, "the news is exsits!");
			mNewsPlayManager.setNotificationNews(news);
		} else {

			// an AsyncTask can only run once, so each request gets its own task
			mGetNewsArticleTask = new GetNewsArticleTask(this);

			// executeOnExecutor is only available from API 11. Older versions fall back to
			// AsyncTask's own execute.
			if (Build.VERSION.SDK_INT >= 11) {
				mGetNewsArticleTask.executeOnExecutor(mThreadPoolExecutor,
						newsId);
			} else {
				mGetNewsArticleTask.execute(newsId);
			}
		}

	}

	@Override
	public void onGetNewsDone(News news) {
		Log.e(TAG, "onGetNewsDone was called!!");
		// A null result is only logged, and the notification news keeps whatever value it had
		// before.
		if (news == null) {
			Log.e(TAG, "onGetNewsDone error , news is null");
		} else {
			mNewsPlayManager.setNotificationNews(news);
		}

	}

}
