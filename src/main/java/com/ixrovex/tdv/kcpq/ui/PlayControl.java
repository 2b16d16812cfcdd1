/*
 * Drives the app's shared NewsPlayManager from a play/pause button with a round progress ring, a
 * next button and a rewind button. Manager listener callbacks and progress broadcasts are turned
 * into Handler messages, which reset the ring, set its value or refresh the play icon. The latest
 * broadcast position is kept in the progress field and stored on the playing News. When the next
 * button is tapped mid-story, that position is also sent as a skip to analytics and to a
 * user-action request. The receiver and the listeners are registered on attach and removed on
 * detach, so they are live only while the view is in a window.
 */
package com.ixrovex.tdv.kcpq.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.httpclient.RecordUserActionRequest;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.LastNewsChangeListener;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayState;
import com.ixrovex.tdv.kcpq.playbackcontrol.NextNewsChangeListener;
import com.ixrovex.tdv.kcpq.playbackcontrol.PlayProgressChangeListener;
import com.ixrovex.tdv.kcpq.playbackcontrol.PlayStateChangeListener;
import com.ixrovex.tdv.kcpq.statistics.TrackerUtil;
import com.ixrovex.tdv.kcpq.utils.TDVConstants.FlingStatus;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class PlayControl extends LinearLayout implements NextNewsChangeListener, LastNewsChangeListener, PlayStateChangeListener, PlayProgressChangeListener {

	/**
	 * Asked before a next or previous switch: animationUpdate cancels the tap, needNotify passes
	 * true to the play manager, and any other status passes false.
	 */
	public interface PlayControlCallback {
		public FlingStatus needFling();
	}

	private PlayControlCallback mPlayControlCallback;

	public void setPlayControlCallback(PlayControlCallback playControlCallback) {
		this.mPlayControlCallback = playControlCallback;
	}

	public void clearPlayControlCallback() {
		this.mPlayControlCallback = null;
	}

	private static final String TAG = "[TDV]PlayControl";
	public ImageView playNextIV;
	public ImageView rewindIV;
	private Context context;
	private ImageView playIV;
	private News currentNews;
	/**
	 * Last position read from the progress broadcast; the next button's skip check and getProgress
	 * both read it, and it is 0 until a broadcast arrives.
	 */
	private int progress;
	private ProgressBroadcastReciver progressBroadcastReciver;
	private RoundProgressBar roundProgressBar;
	private Handler handler;
	/**
	 * Message codes for the handler built in the constructor; they only need to be distinct.
	 */
	private static final int HANDLER_MESSAGE_NEXT_NEWS = 0;
	private static final int HANDLER_MESSAGE_UPDATE_CONTROL = 1;
	private static final int UPDATE_PROGRESS = 2;
	private static final int HANDLER_MESSAGE_LAST_NEWS = 3;
	private static final int HANDLER_MESSAGE_CLEAR_PROGRESS = 4;
	private NewsPlayManager playManager;

	public PlayControl(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout and wires the buttons, handler and receiver.
	 */
	public PlayControl(final Context cxt, AttributeSet attrs) {
		super(cxt, attrs);
		this.context = cxt;
		progressBroadcastReciver = new ProgressBroadcastReciver();
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.play_control, this);
		roundProgressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar2);
		// A Handler built with no Looper binds to the constructing thread, so manager callbacks
		// and broadcasts reach the views on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// NEXT and LAST have no break and fall into the clear case, so any news switch
				// resets the ring to 0.
				case HANDLER_MESSAGE_NEXT_NEWS:
				case HANDLER_MESSAGE_LAST_NEWS:
					// 切换新闻，清空progress
				case HANDLER_MESSAGE_CLEAR_PROGRESS:
					// progressbar重置
					if (roundProgressBar != null) {
						roundProgressBar.setProgress(0);
						roundProgressBar.invalidate();
					}
					break;
				case HANDLER_MESSAGE_UPDATE_CONTROL:
					// 更新控制条/按钮状态
					updatePlayControl();
					break;
				case UPDATE_PROGRESS:
					// Values outside 0..100 are dropped; for example, arg1 of 120 leaves the ring
					// as it was.
					if (roundProgressBar != null && msg.arg1 >= 0 && msg.arg1 <= 100) {
						// 更新progressbar
						roundProgressBar.setProgress(msg.arg1);
					}
					break;
				default:
					break;
				}
			}
		};

		playManager = NewsPlayApplication.getInstance().getNewsPlayManager();

		// 暂停/播放控制按钮
		playIV = (ImageView) view.findViewById(R.id.play_iv);
		playIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "this.playIV  on click...");
				if (playManager != null) {
					// Toggles against the manager's current state, then queues UPDATE_CONTROL so
					// the icon follows the new state.
					if (playManager.isPlaying()) {
						playManager.pauseNews();
						if (playManager.getCurrentNews() != null) {
							TrackerUtil.onEvent(cxt, "NEWSSTORY", "Pause", playManager.getCurrentNews().id, null);
						}
					} else {
						playManager.playNews();
						if (playManager.getCurrentNews() != null) {
							TrackerUtil.onEvent(cxt, "NEWSSTORY", "Play", playManager.getCurrentNews().id, null);
						}
					}
					if (handler != null) {
						handler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_CONTROL);
					}
				}
			}
		});

		playNextIV = (ImageView) view.findViewById(R.id.play_next_iv);
		final LinearLayout parent = (LinearLayout) playNextIV.getParent();
		// Posting defers this until after layout, when getHitRect gives real bounds; the hit area
		// grows by 15 px above and below, and the parent holds one TouchDelegate.
		parent.post(new Runnable() {

			@Override
			public void run() {
				Rect r = new Rect();
				playNextIV.getHitRect(r);
				r.top -= 15; // 增加top方向的知觉范围
				r.bottom += 15; // 增加bottom方向的知觉范围
				parent.setTouchDelegate(new TouchDelegate(r, playNextIV));

			}
		});
		// 切换到下一条对应的的按钮
		playNextIV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same needFling rule as onDoubleTap: return without switching, or choose the
				// notify flag passed to playNextNews.
				boolean needNotify = true;
				if (PlayControl.this.mPlayControlCallback != null) {
					FlingStatus flingStatus = PlayControl.this.mPlayControlCallback.needFling();
					if (flingStatus == FlingStatus.animationUpdate) {
						return;
					} else {
						if (flingStatus == FlingStatus.needNotify) {
							needNotify = true;
						} else {
							needNotify = false;
						}
					}
				}

				if (playManager != null) {
					currentNews = NewsPlayApplication.getInstance().getNewsPlayManager().getCurrentNews();
					// A skip is reported only mid-story while playing: progress 50 qualifies, but
					// 0 (not started) or 99 and 100 (near the end) do not.
					if (progress > 0 && progress < 99 && playManager.isPlaying() && currentNews != null) {
						createSkipActionRequest(String.valueOf(progress), currentNews.id);

						// Custom dimensions 1 to 8 describe the skipped story and are set on the
						// tracker before the app-view hit is sent.
						EasyTracker easyTracker = EasyTracker.getInstance(context);
						easyTracker.set(Fields.customDimension(1), currentNews.affiliateCode);
						easyTracker.set(Fields.customDimension(2), currentNews.source);
						easyTracker.set(Fields.customDimension(3), currentNews.id);
						easyTracker.set(Fields.customDimension(4), currentNews.affiliate);
						easyTracker.set(Fields.customDimension(5), currentNews.displayCategory);
						easyTracker.set(Fields.customDimension(6), currentNews.author);
						easyTracker.set(Fields.customDimension(7), currentNews.publishTime);
						easyTracker.set(Fields.customDimension(8), BrandPermission.partnerId);
						easyTracker.send(MapBuilder.createAppView().build());

						TrackerUtil.onEvent(context, "NEWSSTORY", "Skip", currentNews.id, (long) progress);
					}

					// Runs whether or not a skip was reported.
					playManager.playNextNews(needNotify);
				}
			}

		});

		rewindIV = (ImageView) view.findViewById(R.id.rewind_iv);
		final LinearLayout parent_rewindIV = (LinearLayout) rewindIV.getParent();
		parent_rewindIV.post(new Runnable() {

			@Override
			public void run() {
				Rect r = new Rect();
				rewindIV.getHitRect(r);
				r.top -= 15; // 增加top方向的知觉范围
				r.bottom += 15; // 增加bottom方向的知觉范围
				parent_rewindIV.setTouchDelegate(new TouchDelegate(r, rewindIV));

			}
		});
		rewindIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			}

		});
		// Lets the rewind button tell single taps from double taps; a single tap is confirmed only
		// once the double-tap window has passed.
		final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

			public boolean onDoubleTap(MotionEvent e) {
				Log.e(TAG, "onDoubleTap========");
				boolean needNotify = true;
				if (PlayControl.this.mPlayControlCallback != null) {
					FlingStatus flingStatus = PlayControl.this.mPlayControlCallback.needFling();
					if (flingStatus == FlingStatus.animationUpdate) {
						return true;
					} else {
						if (flingStatus == FlingStatus.needNotify) {
							needNotify = true;
						} else {
							needNotify = false;
						}
					}
				}
				if (playManager != null) {
					playManager.playLastNews(needNotify);
				}
				return true;
			}

			// While playing, a single tap rewinds the story; when paused it acts like a double tap
			// and moves to the previous news.
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Log.e(TAG, "onSingleTapConfirmed========");
				if (playManager != null) {
					if (playManager.isPlaying()) {
						playManager.rewindNews();
					} else {
						onDoubleTap(e);
					}
				}
				return super.onSingleTapConfirmed(e);
			}

		});
		rewindIV.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}

		});
	}

	private void createSkipActionRequest(final String progress, final String currentNewsId) {
		if (NewsPlayNetworkManager.isConnected(context)) {
			// The request runs on a new thread, not the UI thread; nothing is sent when offline or
			// when no user is stored, and the timestamp is the current UTC time in milliseconds.
			Thread t = new Thread(new Runnable() {
				public void run() {
					User user = UserHelper.getCurrentUser(PlayControl.this.context);
					if (user == null) {
						return;
					}
					RecordUserActionRequest.sendSingleRequest(user.userId, currentNewsId, "NEWSARTICLE",
							"Skip", progress, Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTimeInMillis());
				}
			});

			t.start();
		}
	}

	/**
	 * The icon follows isPlaying. The ring shows the playing story's saved progress only when that
	 * story is also the current news; otherwise it shows 0.
	 */
	public void updatePlayControl() {
		NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
		if (newsPlayManager != null && playIV != null) {
			if (newsPlayManager.isPlaying()) {
				playIV.setImageResource(R.drawable.news_play_button_pause);
			} else {
				playIV.setImageResource(R.drawable.news_play_button_play);
			}

			if (playManager.getPlayingNews() != null && roundProgressBar != null) {
				// For example, a playing story saved at 40 while a different story is current
				// gives a ring of 0.
				if (playManager.getPlayingNews().equals(playManager.getCurrentNews())) {
					int p = playManager.getPlayingNews().getProgress();
					if (p >= 0 && p <= 100) {
						roundProgressBar.setProgress(p);
					}
				} else {
					roundProgressBar.setProgress(0);
				}
			} else {
				roundProgressBar.setProgress(0);
			}
		} else {
			Log.e(TAG, "updatePlayControl() failed,newsPlayManager is null or playIV is null ");
		}

	}

	@Override
	protected void onAttachedToWindow() {
		Log.i(TAG, "onAttachedToWindow");
		IntentFilter intentFilter = new IntentFilter();
		// Must match the action that onReceive checks.
		intentFilter.addAction("com.ixrovex.newsplay.current.progress");
		if (context != null) {
			// the receiver is dropped on detach, so recreate it when the view is attached again
			if (progressBroadcastReciver == null) {
				progressBroadcastReciver = new ProgressBroadcastReciver();
			}
			context.registerReceiver(progressBroadcastReciver, intentFilter);
		}
		playManager = NewsPlayApplication.getInstance().getNewsPlayManager();
		if (playManager != null) {
			playManager.registerNextNewsChangeListenerList(this);
			playManager.registerLastNewsChangeListenerList(this);
			playManager.registerPlayStateChangeListener(this);
			playManager.registerPlayProgressChangeListener(this);
		}

		// Syncs the icon and ring at once, since playback may have changed while the view was
		// detached.
		updatePlayControl();
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		Log.i(TAG, "onDetachedFromWindow");

		if (context != null && progressBroadcastReciver != null) {
			context.unregisterReceiver(progressBroadcastReciver);
			// Nulling the receiver after unregistering means a later detach does not unregister it
			// again.
			progressBroadcastReciver = null;
		}

		if (playManager != null) {
			playManager.unregisterNextNewsChangeListenerList(this);
			playManager.unregisterLastNewsChangeListenerList(this);
			playManager.unRegisterPlayStateChangeListener(this);
			playManager.unRegisterPlayProgressChangeListener(this);
		}

		super.onDetachedFromWindow();
	}

	@Override
	public void onLastNewsChange(News nextNews) {
		if (handler != null) {
			handler.sendEmptyMessage(HANDLER_MESSAGE_LAST_NEWS);
		}
	}

	@Override
	public void onNextNewsChange(News nextNews) {
		if (handler != null) {
			handler.sendEmptyMessage(HANDLER_MESSAGE_NEXT_NEWS);
		}
	}

	@Override
	public void onPlayStateChange(NewsPlayState state) {
		if (handler != null) {
			handler.sendEmptyMessage(HANDLER_MESSAGE_UPDATE_CONTROL);
		}

	}

	@Override
	public void onPlayProgressChange() {
		Log.i(TAG, "clear progress!");
		if (handler != null) {
			handler.sendEmptyMessage(HANDLER_MESSAGE_CLEAR_PROGRESS);
		}

	}

	/**
	 * Receives position broadcasts while the view is attached and feeds both the ring and the
	 * playing News.
	 */
	private class ProgressBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.ixrovex.newsplay.current.progress")) {
				// A missing extra reads as 0.
				progress = intent.getIntExtra("current_position", 0);
				@SuppressWarnings("unused")
				long _length = intent.getLongExtra("length", 0);
				if (handler != null) {
					Message m = handler.obtainMessage(UPDATE_PROGRESS);
					m.arg1 = progress;
					handler.sendMessage(m);
				}

				NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
				if (newsPlayManager != null) {
					News playingNews = newsPlayManager.getPlayingNews();
					if (playingNews != null) {
						// Saving progress on the News lets updatePlayControl restore the ring
						// after the view is attached again.
						playingNews.setProgress(progress);
					}
				}
			}

		}
	}

	/**
	 * Returns the last broadcast position, or 0 before any broadcast arrives.
	 */
	public int getProgress() {
		return progress;
	}
}
