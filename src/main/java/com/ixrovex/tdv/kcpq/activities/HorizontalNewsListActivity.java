/*
 * Shows the player's queue of news stories as a horizontally scrolling list on the front layer of
 * a sliding-menu layout, with a menu fragment behind it. The rows are backed by mNewsArray, a list
 * filled from the NewsPlayManager's sorted story map, and the adapter adds a leading spacer, a
 * refresh row and a trailing spacer around the stories. Tapping a story makes the player play it
 * and opens MainActivity; a vertical fling deletes a card; the "more sources" button swaps a card
 * for a similar story; the "related" button inserts a related story after it; and resting on the
 * refresh row fetches more stories into the database. Network and database work runs on
 * single-thread executors and hands results to a Handler on the UI thread, and the atomic
 * mIsLocked lets only one delete, related-story or load-more edit run at a time. A 30-second
 * countdown, restarted on every user interaction, closes the activity when it runs out.
 */
package com.ixrovex.tdv.kcpq.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.fragments.MenuTempFragment;
import com.ixrovex.tdv.kcpq.httpclient.GetRelatedNewsRequest;
import com.ixrovex.tdv.kcpq.httpclient.GetSimilarNewsRequest;
import com.ixrovex.tdv.kcpq.httpclient.RefreshNewsRequest;
import com.ixrovex.tdv.kcpq.httpclient.TDVRefreshNews;
import com.ixrovex.tdv.kcpq.httpclient.UserActionRequest;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.playbackcontrol.LastNewsChangeListener;
import com.ixrovex.tdv.kcpq.playbackcontrol.LoadDataDoneListener;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsEdgeListener;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsIdOrder;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayState;
import com.ixrovex.tdv.kcpq.playbackcontrol.NextNewsChangeListener;
import com.ixrovex.tdv.kcpq.statistics.TrackerUtil;
import com.ixrovex.tdv.kcpq.ui.HTDVAbsListView;
import com.ixrovex.tdv.kcpq.ui.HTDVListView;
import com.ixrovex.tdv.kcpq.ui.PlayControl;
import com.ixrovex.tdv.kcpq.ui.TDVAdapterView;
import com.ixrovex.tdv.kcpq.ui.TDVHeaderRelativeLayout;
import com.ixrovex.tdv.kcpq.utils.AdModHelper;
import com.ixrovex.tdv.kcpq.utils.DateUtils;
import com.ixrovex.tdv.kcpq.utils.ImageLoderHelper;
import com.ixrovex.tdv.kcpq.utils.NewsPollPolicy;
import com.ixrovex.tdv.kcpq.utils.StringUtils;
import com.ixrovex.tdv.kcpq.utils.TDVConstants;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.SortedMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hosts the list fragment and owns the row data, the caches for similar and related stories, and
 * the idle timer that the fragment reads and changes through the outer-class fields.
 */
public class HorizontalNewsListActivity
extends BaseActivity {

	 private static final String LOG_TAG = "HorizontalNewsListActivity";

	 /**
	  * The fragment that fills the front view; the activity's public gotoMainStoryScreen()
	  * forwards to it when the idle timer runs out.
	  */
	 private HorizontalNewsListFragment mListAboveContent; 
	 /**
	  * The ImageLoader singleton used by bindView for card photos; onDestroy clears its memory
	  * cache.
	  */
	 private ImageLoader mImageLoader;
	 /**
	  * Display options for card photos, built in initDisplayOptions and passed to every
	  * displayImage call.
	  */
	 private DisplayImageOptions options;
	 /**
	  * The stories behind the list rows, in the map's key order; row r of the list shows index r -
	  * 1. The adapter wraps this same list object, so edits appear after notifyDataSetChanged, and
	  * those edits are made on the UI thread.
	  */
	 private ArrayList<News> mNewsArray;
	 /**
	  * Cache for the "more sources" button, keyed by the id of the story a card now shows; each
	  * value holds the fetched similar stories followed by the card's first story, and is moved to
	  * a new key whenever the card is swapped.
	  */
	 private HashMap<String, ArrayList<News>> mSimilarNewsArray;
	 /**
	  * Related-story responses keyed by the id of the tapped story, so a second tap on the same
	  * story reuses the stored list instead of asking the server again.
	  */
	 private HashMap<String, ArrayList<News>> mRelatedNewsArray;
	 /**
	  * Shared preferences read in bindView to decide whether the category label is shown.
	  */
	 private SharedPreferences _settings;
	 /**
	  * Typeface loaded from the font asset in onActivityCreated; left null if loading fails, and
	  * bindView then keeps the default face.
	  */
	 private Typeface fontFace;
	 /**
	  * Set by a tap on the refresh row just before it finishes the activity; onDestroy reads and
	  * clears it to send EVENT_MANUAL once.
	  */
	 private AtomicBoolean mIsReloaded = new AtomicBoolean(false);
	 /**
	  * The player manager's story map, taken in initCursorValues; the adapter's row count and row
	  * types are computed from its size.
	  */
	 private SortedMap<NewsIdOrder, News> mNewsMap;
	 /**
	  * Single thread for the "More" analytics event, apart from the fragment's executor so the
	  * event does not wait behind network requests.
	  */
	 private ExecutorService mTrackerExecutorService = Executors.newSingleThreadExecutor();
	 /**
	  * Idle timer: onFinish closes the list after 30 seconds; onUserInteraction restarts it, and
	  * the related-story path stops and restarts it around its network call.
	  */
	 private CountDownTimer mCountDownTimer;
	   
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	  
		 // The list fragment is an inner class, which the FragmentManager cannot rebuild when the
		 // activity is restored: the fragments start anew instead.
		 if (savedInstanceState != null)
			 savedInstanceState.remove("android:support:fragments");
		 // The saved fragment state is removed before super.onCreate so the FragmentManager has
		 // nothing to rebuild from it.
		 super.onCreate(savedInstanceState);
		 
		 Log.i(LOG_TAG, "onCreate()...");
		 
		 // A window feature must be requested before setContentView, so this call stays ahead of
		 // it.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 // A list fragment saved under "mContent" is taken back; a new one is created only when none
		 // is found.
		 if (savedInstanceState != null)
			 mListAboveContent = (HorizontalNewsListFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
	
		 if (mListAboveContent == null)
			 mListAboveContent = new HorizontalNewsListFragment();
	
		 // set the Above View
		 setContentView(R.layout.content_frame);
		 // commit() runs later, so the fragment's onActivityCreated sees the mNewsArray filled by
		 // initCursorValues below in this same onCreate.
		 getSupportFragmentManager()
		 .beginTransaction()
		 .replace(R.id.content_frame, mListAboveContent)
		 .commit();

		 // set the Behind View
		 setBehindContentView(R.layout.menu_frame);
		 // The menu fragment is added unless the FragmentManager already holds it in menu_frame.
		 if (getSupportFragmentManager().findFragmentById(R.id.menu_frame) == null) {
			 FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			 final MenuTempFragment mBehindContent = new MenuTempFragment();
			 t.replace(R.id.menu_frame, mBehindContent);
			 t.commit();
		 } else {
			 getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		 }

		 // customize the SlidingMenu
		 SlidingMenu sm = getSlidingMenu();
		 sm.setShadowDrawable(R.drawable.shadow);
		 sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		 // The front view fades by 35% of its darkness as the menu opens.
		 sm.setFadeDegree(0.35f);
		 sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		 // A scale of 0 keeps the behind view still while the front view slides.
		 sm.setBehindScrollScale(0);
		 // This later call replaces the full-screen touch mode set just above, so with
		 // TOUCHMODE_NONE a swipe on the list does not drag the menu open.
		 sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		 // Must run before the fragment builds its adapter, which wraps mNewsArray; the commit
		 // above is deferred, so running it here in onCreate is early enough.
		 initCursorValues();
		 initDisplayOptions();
		 // Both caches start with room for 50 story ids.
		 this.mSimilarNewsArray = new HashMap<String, ArrayList<News>>(50);
		 this.mRelatedNewsArray = new HashMap<String, ArrayList<News>>(50);
		 
		 /**
		  * Initiate counter here.
		  */
		 mCountDownTimer = new CountDownTimer(
					        30000L, 1000) {
					        public void onTick(long millisUntilFinished) {
					        }
					 
					       public void onFinish() {
					    	   gotoMainStoryScreen();
					       }	       
		  }.start();
		  
			// Set screen to stay on when app is started
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	 }
	 
		/**
		 * Copies the values of the manager's SortedMap into a new list; a SortedMap gives its
		 * values in key order, so rows follow NewsIdOrder. When the manager returns no map,
		 * mNewsArray stays null and the fragment shows only the three extra rows.
		 */
		private void initCursorValues() {

			this.mNewsMap = NewsPlayApplication.getInstance().getNewsPlayManager()
					.getNewsMap();

			if (mNewsMap != null) {
				this.mNewsArray = new ArrayList<News>(mNewsMap.values());
			}

		}
		
		
		/**
		 * Builds the photo options from ImageLoderHelper with the list_icon drawable and takes the
		 * shared ImageLoader instance that bindView uses.
		 */
		private void initDisplayOptions() {

			options = ImageLoderHelper.getOption(R.drawable.list_icon);

			mImageLoader = ImageLoader.getInstance();

		}
	 
		/**
		 * Root view of the fragment, set in its onCreateView and walked by leakCleanUpRootView
		 * from onDestroy.
		 */
		public ViewGroup mLeakContentView;
		
		/**
		 * Current depth of the recursive drawable cleanup, compared with
		 * TDVConstants.LEAKS_CLEAN_UP_STACK_RECURSIONS_LIMIT to bound how deep the walk goes.
		 */
		private int mStackRecursions;
		
		/**
		 * Takes the root view, nulls the field so a second call does nothing, resets the depth
		 * counter and walks the tree; System.gc only asks the runtime to collect.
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
		 * Children are cleaned before the view itself. For a view that is not a ViewGroup the cast
		 * throws, the catch swallows it, and only its own drawables are cleared. Once the depth
		 * reaches the limit, the remaining children of that group are skipped by the break, but
		 * the group's own drawables are still cleared.
		 */
		private void leakCleanUpChildsDrawables(View v) {
			if (v == null)
				return;
			try {
				ViewGroup group = (ViewGroup) v;
				int childs = group.getChildCount();
				for (int i = 0; i < childs; i++) {
					if (TDVConstants.LEAKS_CLEAN_UP_STACK_RECURSIONS_LIMIT > mStackRecursions) {
						mStackRecursions++;
						leakCleanUpChildsDrawables(group.getChildAt(i));
						mStackRecursions--;
					} else
						break;
				}
			} catch (Throwable e) {
			}
			leakCleanUpDrawables(v);
		}

		/**
		 * Each step has its own try so a failure in one still lets the next run. The background's
		 * callback is detached before the background is removed; for a non-ImageView the cast in
		 * the last block throws and is ignored.
		 */
		private void leakCleanUpDrawables(View v) {
			if (v == null)
				return;
			try {
				if (v.getBackground() != null)
					v.getBackground().setCallback(null);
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
		
		/**
		 * Entry point for the idle timer; the fragment finishes the activity with a fade.
		 */
		public void gotoMainStoryScreen() {
			 
			this.mListAboveContent.gotoMainStoryScreen();

		}
	 
	 @Override
	 protected void onDestroy() {
	  
		  // The superclass teardown runs first; the rest only drops data and cached drawables held
		  // by this activity.
		  super.onDestroy();

		 // Only a non-empty list is cleared and nulled; an empty list stays referenced.
		 if (mNewsArray != null && !mNewsArray.isEmpty()) {
			this.mNewsArray.clear();
			this.mNewsArray = null;
		 }

		// Set only when the refresh item closed the activity. getAndSet clears it, so EVENT_MANUAL is
		// sent once.
		if (mIsReloaded.getAndSet(false)) {
			NewsPollPolicy.getInstance(this).handleEvent(this, NewsPollPolicy.EVENT_MANUAL);
		}
		
		// The ImageLoader is a process-wide singleton, so this drops every cached bitmap in
		// memory, not only this screen's.
		if (mImageLoader != null) {
			mImageLoader.clearMemoryCache();
		}
		if (mSimilarNewsArray != null) {
			mSimilarNewsArray.clear();
		}
		
		if (mRelatedNewsArray != null) {
			mRelatedNewsArray.clear();
		}
		
		//in order to clear memory leak...
		leakCleanUpRootView();
	 }
	 
	 /**
	  * Reset counter when user interacts with the device.
	  */
	@Override
	public void onUserInteraction() {
	        // start() on a cancelled CountDownTimer counts again from the full 30000 ms, so 30
	        // seconds of no input are needed to close the screen.
	        mCountDownTimer.cancel();
	        mCountDownTimer.start();
	    }

	 
	 	/**
	 	 * Lets getContentValues fetch a list of stories for a story id without knowing where it
	 	 * comes from; addRelatedStories passes one that reads through mRelatedNewsArray.
	 	 */
	 	private interface RequestCall {
	 	
		 	ArrayList<News> request(String newsId);
	 	
	 	}

	 	private class NewsView {
	 	
	 		public View view;
	 		public News news;

	 	}

	 	/**
	 	 * Holds the list UI and its gestures. onAttach registers it with the player for
	 	 * data-loaded, next, last and edge events, and onDetach removes the same four
	 	 * registrations. It also answers the list's fling callbacks and the play control.
	 	 * Background jobs run on mExecutorService and report back through mHandler.
	 	 */
	 	private class HorizontalNewsListFragment
	 	extends Fragment
	 	implements LoadDataDoneListener, NextNewsChangeListener,
	 	LastNewsChangeListener,
	 	PlayControl.PlayControlCallback, HTDVAbsListView.TDVListViewCallback,
	 	NewsEdgeListener {

		 /**
		  * Handler message that loads an ad into adView once the view is in place.
		  */
		 private static final int HANDLER_MESSAGE_LOAD_ADMOD = 8;
			private AdView adView;
			private LinearLayout adArea;
	 		private TDVHeaderRelativeLayout listHeaderLayout;
	 		private HorizontalNewsListAdapter mAdapter;
	 		private HTDVListView mListView;
	 		private NewsPlayManager playManager;
	 		private PlayControl mPlayControl;
	 		/**
	 		 * Index in mNewsArray of the player's current story when the view was built, or -1;
	 		 * read on the executor thread and passed to the handler in arg1.
	 		 */
	 		private AtomicInteger mNewsPosition = new AtomicInteger(-1);
	 		/**
	 		 * Pixel offset from the left edge for the selected row, set to twice the header/footer
	 		 * width in onActivityCreated.
	 		 */
	 		private int mSelectionFromLeft;

	 		private LayoutInflater mInflater;
	 		/**
	 		 * Message codes for mHandler, one per branch of handleMessage. Each branch that ends a
	 		 * locked edit clears mIsLocked in a finally block, so an exception while notifying
	 		 * cannot leave the list locked.
	 		 */
	 		private static final int WHAT_LIST_VIEW_SELECTION = 1;
	 		private static final int WHAT_ADD_RELATED = 2;
	 		private static final int WHAT_ADD_RELATED_IS_EMPTY = 3;
	 		private static final int WHAT_NOTIFY_DATA_SET_CHANGED = 4;
	 		private static final int WHAT_DELETE_NEWS = 5;
	 		private static final int WHAT_DELETE_NEWS_DONE = 6;
	 		private static final int WHAT_DELETE_NEWS_ERROR = 7;
	 		/**
	 		 * Fling thresholds in pixels and pixels per second. A 120 px vertical swipe at 900
	 		 * px/s deletes a card; a 60 px one at any speed does not.
	 		 */
	 		private static final int FLING_MIN_DISTANCE = 80;
	 		private static final int FLING_MIN_VELOCITY = 500;
	 		/**
	 		 * Count sent to the related-stories request; getContentValues also stops scanning
	 		 * after index 20, so at most 21 entries are looked at.
	 		 */
	 		private static final int RELATED_LIMIT = 20;
	 		/**
	 		 * Divider width in pixels, added to a placeholder's width when it shrinks back.
	 		 */
	 		private int listDividerWidth;
	 		private GestureDetector mGestureDetector;
	 		private final GestureListener mGestureListener = new GestureListener();
	 		/**
	 		 * One thread, so refresh, related and similar requests and click, delete and more
	 		 * reports run one after another in the order they were submitted.
	 		 */
	 		private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	 		/**
	 		 * Held by a delete, a related-story insert or a load-more from the moment it is taken
	 		 * until the handler message that ends it; a second gesture that finds it set does
	 		 * nothing.
	 		 */
	 		private AtomicBoolean mIsLocked = new AtomicBoolean(false);
	 		/**
	 		 * Ids of stories already inserted as related stories; getContentValues skips them so
	 		 * one story is not inserted twice. Deleting or replacing a story removes its id so it
	 		 * can be offered again.
	 		 */
	 		private HashSet<String> mRelatedNewsId = new HashSet<String>();
	 		/**
	 		 * Created with the fragment in the activity's onCreate, so it is bound to the main
	 		 * looper and every branch below runs on the UI thread.
	 		 */
	 		private Handler mHandler = new Handler() {

	 			@Override
	 			public void handleMessage(Message msg) {

	 				// arg1 is an index in mNewsArray; row 0 is the leading spacer, so index 3 is
	 				// row 4. An index of -1 means the story was not found and nothing is selected.
	 				if (msg.what == WHAT_LIST_VIEW_SELECTION) {

	 					if (mListView != null && msg.arg1 != -1) {

	 						mListView.setSelectionFromLeft(msg.arg1 + 1,
	 								mSelectionFromLeft);

	 					}

	 				} else if (msg.what == WHAT_ADD_RELATED) {

	 					// obj is the transparent placeholder that opened room for the new story;
	 					// it is hidden after the rows are redrawn. The finally block releases the
	 					// lock and hides the header spinner even if the notify throws.
	 					try {

	 						if (mAdapter != null) {

	 							mAdapter.notifyDataSetChanged();

	 							View obj = (View) msg.obj;

	 							if (obj != null) {

	 								obj.setVisibility(View.GONE);

	 							}

	 						}

	 					} finally {

	 						mIsLocked.set(false);

	 						try {

	 							if (listHeaderLayout != null) {

	 								ProgressBar progressBar = (ProgressBar) listHeaderLayout
	 										.findViewById(R.id.header_reload_progress_bar);

	 								if (progressBar != null) {

	 									progressBar
	 									.setVisibility(View.GONE);

	 								}

	 							}

	 						} catch (Exception e) {
	 						}

	 					}

	 				} else if (msg.what == WHAT_ADD_RELATED_IS_EMPTY) {

	 					// The related request gave nothing: the placeholder shrinks back, and its
	 					// animation end hides the spinner and restarts the timer.
	 					try {

	 						View view = (View) msg.obj;
	 						recoveryRelatedView(view);

	 					} finally {
	 						
	 						mIsLocked.set(false);
	 						
	 					}

	 				} else if (msg.what == WHAT_NOTIFY_DATA_SET_CHANGED) {

	 					try {

	 						if (mAdapter != null) {

	 							Log.w(LOG_TAG, "Adapter notifyDataSetChanged...");

	 							mAdapter.notifyDataSetChanged();

	 						}

	 					} finally {

	 						mIsLocked.set(false);

	 					}

	 				} else if (msg.what == WHAT_DELETE_NEWS) {

	 					try {

	 						if (mAdapter != null) {

	 							mAdapter.notifyDataSetChanged();

	 						}

	 					} finally {

	 						mIsLocked.set(false);

	 					}

	 				} else if (msg.what == WHAT_DELETE_NEWS_DONE) {

	 					// Sent when the slide-out animation ends. The lock stays held here;
	 					// performDismiss sends WHAT_DELETE_NEWS when the row has collapsed, and
	 					// that releases it.
	 					if (msg.obj != null) {

	 						DeleteBean bean = (DeleteBean) msg.obj;
	 						performDismiss(bean.view, bean.newsId,
	 								bean.newsOrder, bean.nextNewsId,
	 								bean.nextNewsOrder, bean.position);

	 					}

	 				} else if (msg.what == WHAT_DELETE_NEWS_ERROR) {

	 					// Slides the card back into place; the lock is released here and again
	 					// when that animation ends.
	 					try {

	 						if (msg.obj != null) {

	 							deleteFailed((View) msg.obj);

	 						}

	 					} finally {

	 						mIsLocked.set(false);

	 					}

	 				} else if (msg.what == HANDLER_MESSAGE_LOAD_ADMOD) { 
	 					// The request is built by AdModHelper and loaded only when createAdView
	 					// produced a view.
	 					AdRequest adRequest = AdModHelper.createAdRequest(); 
	 					if (adView != null) { 
	 						adView.loadAd(adRequest); 
	 					} 
	 				}

	 			}

	 		};

	 		@Override
	 		public View onCreateView(LayoutInflater inflater,
	 				ViewGroup container, Bundle savedInstanceState) {

	 			// Inflated without a parent; the root is handed to the activity so onDestroy can
	 			// clear its drawables. The cast requires the layout's root to be a ViewGroup.
	 			View view = inflater.inflate(R.layout.horizontal_news_list, null);
	 			mLeakContentView = (ViewGroup) view;
	 			return view;

	 		}

	 		@Override
	 		public void onActivityCreated(Bundle savedInstanceState) {

	 			super.onActivityCreated(savedInstanceState);

	 			Log.d(LOG_TAG, "onActivityCreated()");

	 			// Views are looked up in the activity's tree, which holds this fragment's view by
	 			// now.
	 			listHeaderLayout = (TDVHeaderRelativeLayout) getActivity().findViewById(R.id.news_list_header);

	 			// A static flag on the header class; when set, the header's weather UI is updated
	 			// at once.
	 			if(TDVHeaderRelativeLayout.weatherUpdateCalled)
	 			{
	 				listHeaderLayout.updateUiForWeather();
	 			}
	 			
	 			mListView = (HTDVListView) HorizontalNewsListActivity.this.findViewById(R.id.horizontal_news_list);

	 			// The list calls needFling and endFling on this fragment to drive its fling
	 			// animation.
	 			mListView.setTDVListViewCallback(this);
	 			listDividerWidth = getActivity().
	 					getResources().
	 					getDimensionPixelSize(
	 							R.dimen.horizontal_list_divider_width);

	 			mPlayControl = (PlayControl) HorizontalNewsListActivity.this.findViewById(R.id.news_play_control);

	 			if (mPlayControl != null)
	 				mPlayControl.setPlayControlCallback(this);

	 			mInflater = LayoutInflater.from(getActivity());

	 			// ArrayAdapter keeps the list it is given, so later edits to mNewsArray show after
	 			// notifyDataSetChanged.
	 			mAdapter = new HorizontalNewsListAdapter(
	 					getActivity(),
	 					mNewsArray);
	 			mListView.setAdapter(mAdapter);

	 			mGestureDetector = new GestureDetector(getActivity(), mGestureListener);

	 			int header_footer_width = getActivity().
	 					getResources().
	 					getDimensionPixelOffset(
	 							R.dimen.horizontal_list_header_footer_width);
	 			// Twice the header/footer width: with a 40 px dimension the selected row starts 80
	 			// px from the left edge.
	 			mSelectionFromLeft = header_footer_width + header_footer_width;

	 			// playManager was set in onAttach, which runs before this method.
	 			if (playManager != null) {

	 				News news = playManager.getCurrentNews();

	 				if (news != null && mNewsArray != null && !mNewsArray.isEmpty()) {

	 					// indexOf relies on News.equals and gives -1 when the current story is not
	 					// in the list.
	 					mNewsPosition.set(mNewsArray.indexOf(news));
	 					// The selection goes through the executor and then the handler, so it is
	 					// applied on the UI thread after any job already queued on the executor.
	 					mExecutorService.execute(new Runnable() {

	 						@Override
	 						public void run() {

	 							Message msg = mHandler.obtainMessage(WHAT_LIST_VIEW_SELECTION);
	 							msg.arg1 = mNewsPosition.get();
	 							mHandler.sendMessage(msg);

	 						}

	 					});

	 				}

	 			}

	 			// Touches on the list feed the gesture detector, which decides on fling-to-delete;
	 			// its result is returned as the listener's.
	 			mListView.setOnTouchListener(new View.OnTouchListener() {

	 				@Override
	 				public boolean onTouch(View v, MotionEvent event) {

	 					return mGestureDetector.onTouchEvent(event);

	 				}

	 			});

	 			mListView.setOnItemClickListener(new TDVAdapterView.OnItemClickListener() {

	 				@Override
	 				public void onItemClick(TDVAdapterView<?> parent,
	 						View view, int position, long id) {

	 					// Row 0 is the leading spacer, so the row number minus one is the index in
	 					// mNewsArray.
	 					gotoMainStoryScreen(position - 1);

	 				}

	 			});

	 			mListView.setOnScrollListener(new HTDVAbsListView.OnScrollListener() {

	 				@Override
	 				public void onScrollStateChanged(HTDVAbsListView view,
	 						int scrollState) {

	 					// idle and scrolled to the refresh item: load more news
	 					if (0 == scrollState) {

	 						// The refresh row is count - 2: with 5 stories the count is 8, rows 1
	 						// to 5 are stories and row 6 is the refresh row. The fetch starts when
	 						// the list comes to rest with that row as the last visible one.
	 						if (view.getLastVisiblePosition() == view
	 								.getCount() - 2) {

	 							// Taking the lock here stops a second fetch; onRefreshNews
	 							// releases it through WHAT_NOTIFY_DATA_SET_CHANGED in its finally
	 							// block.
	 							if (!mIsLocked.getAndSet(true)) {

	 								mExecutorService.execute(new Runnable() {

	 									@Override
	 									public void run() {

	 										onRefreshNews();

	 									}

	 								});

	 							}

	 						}

	 					}

	 				}

	 				@Override
	 				public void onScroll(HTDVAbsListView view,
	 						int firstVisibleItem, int visibleItemCount,
	 						int totalItemCount) {

	 				}

	 			});
	 			
	 			try {
	 	 			// A failure only logs; fontFace then stays null and rows use the default
	 	 			// typeface.
	 	 			fontFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Poly-Regular.ttf"); 			
	 			} catch (Exception e3) {
	 				Log.e(LOG_TAG, "Cannot create custom font");
	 			}	
	 			
	 			LinearLayout adArea = (LinearLayout) getActivity()
	 					.findViewById(R.id.adArea);
	 			
				if (adArea != null) {
					// Clearing the area first keeps a second onActivityCreated from stacking ads.
					adArea.removeAllViews();
					
					createAdView();
					
					if (adView != null) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, 				
								LinearLayout.LayoutParams.WRAP_CONTENT 
								); 
						adArea.addView(adView, params); 
					}
					
					if (mHandler != null) { 
						// Sent through the handler, so the load starts after this method returns
						// and the ad view is already in its parent.
						mHandler.sendEmptyMessage(HANDLER_MESSAGE_LOAD_ADMOD); 
					}
				}
	 			
	 		}
	 		
			private void createAdView() {
				// Hidden until an ad has loaded into it.
				adView = AdModHelper.createAdView(getActivity());
			}

	 		/**
	 		 * Runs on mExecutorService. Stops once the map holds TDVConstants.REFLESH_NEWS_LIMIT
	 		 * stories. Otherwise it reads the stored sequence token, asks the server for the next
	 		 * stories, bulk-inserts them, stores the new token and hands the stories to the UI
	 		 * thread. The finally block runs on every path, including each early return, so the
	 		 * list is redrawn, the lock released and the RELOAD_HIDE broadcast sent.
	 		 */
	 		private void onRefreshNews() {

	 			Cursor c = null;

	 			try {

	 				if (mNewsMap.size() >= TDVConstants.REFLESH_NEWS_LIMIT) {
	 					return;
	 				}

	 				Uri uri = UriHelper.getUri(
	 						"SEQUENCE_TOKEN_TABLE", null);

	 				c = getActivity()
	 						.getContentResolver()
	 						.query(uri, new String[] { "NEWS_SEQUENCE_TOKEN" },
	 								null, null, null);

	 				// Only the first token row is used; with no row nothing is fetched and the
	 				// finally block still runs.
	 				if (c != null && !c.isClosed() && c.moveToNext()) {

	 					// notify that reloading started
	 					LocalBroadcastManager
	 					.getInstance(HorizontalNewsListActivity.this)
	 					.sendBroadcast(
	 							new Intent(
	 									"COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW"));

	 					String newsSequenceToken = c.getString(0);

	 					TDVRefreshNews refreshNews = RefreshNewsRequest
	 							.getInstance().onRequest(
	 									getActivity(), newsSequenceToken);

	 					// A missing response, an empty list or a missing token stops here without
	 					// touching the stored token, so the next visit to the refresh row asks
	 					// with the same token.
	 					if (refreshNews == null) {

	 						Log.w(LOG_TAG, "refreshNews is null...");
	 						return;

	 					}

	 					if (refreshNews.newsArrayList == null
	 							|| refreshNews.newsArrayList.isEmpty()
	 							|| TextUtils
	 							.isEmpty(refreshNews.sequenceToken)) {

	 						Log.w(LOG_TAG,
	 								"refreshNews.newsArrayList is empty...");

	 						return;

	 					}

	 					// build ContentValues array for News db table
	 					ContentValues[] values = new ContentValues[refreshNews.newsArrayList
	 							.size()];

	 					for (int index = 0; index < values.length; index++) {

	 						News news = refreshNews.newsArrayList.get(index);
	 						// nanoTime does not go down, so stories later in the response get
	 						// orders no smaller than earlier ones and keep the server's order when
	 						// rows are sorted by NEWS_ORDER; the News object and its row share the
	 						// value.
	 						news.newsOrder = System.nanoTime();
	 						ContentValues value = getContentValuesByNews(news);
	 						value.put(NewsPlayDBStore.NewsTable.NEWS_ORDER, news.newsOrder);
	 						values[index] = value;

	 					}

	 					Uri newsUri = UriHelper.getUri(
	 							NewsPlayDBStore.NewsTable.TABLE_NAME, null);
	 					HorizontalNewsListActivity.this
	 					.getContentResolver().bulkInsert(newsUri,
	 							values);

	 					// update sequence token
	 					ContentValues tokenValues = new ContentValues();
	 					uri = UriHelper.getUri(
	 							"SEQUENCE_TOKEN_TABLE", null);
	 					// All token rows are deleted before the new one is inserted, so the table
	 					// keeps a single token.
	 					HorizontalNewsListActivity.this
	 					.getContentResolver()
	 					.delete(uri, null, null);
	 					tokenValues.put(
	 							"NEWS_SEQUENCE_TOKEN",
	 							refreshNews.sequenceToken);
	 					HorizontalNewsListActivity.this
	 					.getContentResolver().insert(uri,
	 							tokenValues);

	 					// add refreshed News data to
	 					// the News list, on the UI thread that reads the rows
	 					final ArrayList<News> refreshed = refreshNews.newsArrayList;
	 					// The list and the player's map are changed on the UI thread, where the
	 					// adapter reads them.
	 					mHandler.post(new Runnable() {

	 						@Override
	 						public void run() {

	 							if (HorizontalNewsListActivity.this.mNewsArray != null) {
	 								HorizontalNewsListActivity.this.mNewsArray
	 								.addAll(refreshed);
	 							}
	 							NewsPlayApplication.getInstance()
	 							.getNewsPlayManager()
	 							.addNewsByArrayNews(refreshed);

	 						}

	 					});

	 				}

	 			} catch (Exception e) {

	 				Log.e(LOG_TAG, "onRefreshNews() -> " + e.getMessage());

	 			} finally {

	 				try {

	 					if (c != null && !c.isClosed()) {

	 						c.close();

	 					}

	 				} catch (Exception e) {

	 					Log.e(LOG_TAG, "onRefreshNews() -> "
	 							+ "Can not close cursor; " + e.getMessage());

	 				}

	 				// This message both redraws the list and clears mIsLocked, ending the lock
	 				// taken by the scroll listener.
	 				mHandler.sendEmptyMessage(WHAT_NOTIFY_DATA_SET_CHANGED);

	 				LocalBroadcastManager
	 				.getInstance(HorizontalNewsListActivity.this)
	 				.sendBroadcast(
	 						new Intent(
	 								"COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE"));

	 			}

	 		}

	 		@Override
	 		public void onAttach(Activity activity) {

	 			super.onAttach(activity);

	 			// Registers this fragment with the player in four listener roles; onDetach must
	 			// unregister the same four, or the player keeps calling a detached fragment.
	 			playManager = NewsPlayApplication.getInstance()
	 					.getNewsPlayManager();
	 			if (playManager != null) {
	 				playManager
	 				.registerCategoryChangeListener(HorizontalNewsListFragment.this);
	 				playManager
	 				.registerLastNewsChangeListenerList(HorizontalNewsListFragment.this);
	 				playManager
	 				.registerNextNewsChangeListenerList(HorizontalNewsListFragment.this);
	 				playManager
	 				.registerNewsEdgelistener(HorizontalNewsListFragment.this);
	 			}

	 		}

	 		@Override
	 		public void onDetach() {

	 			super.onDetach();

	 			// Mirrors the four registrations made in onAttach.
	 			if (playManager != null) {

	 				playManager.unregisterCategoryChangeListener(this);
	 				playManager.unregisterLastNewsChangeListenerList(this);
	 				playManager.unregisterNextNewsChangeListenerList(this);
	 				playManager.unRegisterNewsEdgelistener(this);

	 			}

	 			// The play control would otherwise keep calling back into this detached fragment.
	 			if (mPlayControl != null) {

	 				mPlayControl.clearPlayControlCallback();

	 			}

	 			// The spinner is hidden so it is not left showing if a related-story request was
	 			// still running.
	 			if (listHeaderLayout != null) {

	 				ProgressBar progressBar = (ProgressBar) listHeaderLayout
	 						.findViewById(R.id.header_reload_progress_bar);

	 				if (progressBar != null) {

	 					progressBar.setVisibility(View.GONE);

	 				}

	 			}

	 		}

	 		/**
	 		 * When the player finishes loading data, the first story (index 0 of mNewsArray) is
	 		 * opened.
	 		 */
	 		@Override
	 		public void onLoadDataDone(Context context, String category) {

	 			Log.d("HorizontalNewsListActivity", "onLoadDataDone()");

	 			gotoMainStoryScreen(0);

	 		}

	 		@Override
	 		public void onLastNewsChange(News lastNews) {

	 			// When the player moves to the previous story, the list reports scroll state 2 and
	 			// starts its fling runnable with Short.MIN_VALUE, the opposite sign to
	 			// onNextNewsChange; the call holds the list's monitor, as the other fling starts
	 			// here do.
	 			if (mNewsArray != null && !mNewsArray.isEmpty()) {

	 				if (mListView != null && lastNews != null
	 						&& mListView != null
	 						&& mListView.getFlingRunnable() != null) {

	 					mListView
	 					.reportScrollStateChange(2);

	 					synchronized (mListView) {

	 						mListView.getFlingRunnable().start(Short.MIN_VALUE);

	 					}

	 				}

	 			}

	 		}

	 		private AtomicInteger mPosition = new AtomicInteger(-1);

	 		@Override
	 		public void onNextNewsChange(News nextNews) {

	 			Log.d("HorizontalNewsListActivity", "onNextNewsChange()");

	 			// Same as onLastNewsChange with Short.MAX_VALUE, for a move to the next story.
	 			if (mNewsArray != null && !mNewsArray.isEmpty()) {

	 				if (mListView != null && nextNews != null
	 						&& mListView != null
	 						&& mListView.getFlingRunnable() != null) {

	 					mListView
	 					.reportScrollStateChange(2);

	 					synchronized (mListView) {
	 						Log.d("HorizontalNewsListActivity", "Fling...");

	 						mListView.getFlingRunnable().start(Short.MAX_VALUE);

	 					}

	 				}

	 			}

	 		}

	 		/**
	 		 * newsCount is not read; mNewsArray is rebuilt from the whole map so rows match the
	 		 * map, on the UI thread where the adapter reads them.
	 		 */
	 		@Override
	 		public void onAddMoreDataDone(int newsCount) {

	 			// The player added stories to its map: the rows follow it on the UI thread.
	 			mHandler.post(new Runnable() {

	 				@Override
	 				public void run() {

	 					if (mNewsArray != null && mNewsMap != null) {
	 						mNewsArray.clear();
	 						mNewsArray.addAll(mNewsMap.values());
	 					}
	 					if (mAdapter != null) {
	 						mAdapter.notifyDataSetChanged();
	 					}

	 				}

	 			});

	 		}

	 		/**
	 		 * Index in mNewsArray of the last card replaced by a similar story, set by
	 		 * replaceSimilarNews. needFling uses it once when the current story is no longer in
	 		 * the list, then resets it to -1.
	 		 */
	 		private int mPlayPosition = -1;
	 		/**
	 		 * Held from the start of a fling decision until endFling or an animationEnd answer;
	 		 * while held, needFling answers animationUpdate.
	 		 */
	 		private AtomicBoolean mFlingLock = new AtomicBoolean(false);

	 		/**
	 		 * Decides the list's fling step. If the lock is held it returns animationUpdate.
	 		 * Otherwise it finds the current story's index: with index 4 and first visible
	 		 * position 4 it returns needNotify and keeps the lock for endFling to release; with
	 		 * first visible 5 it releases the lock and returns animationEnd. If the story is not
	 		 * found and mPlayPosition is 3, 3 is used once and mPlayPosition goes back to -1.
	 		 */
	 		@Override
	 		public TDVConstants.FlingStatus needFling() {

	 			if (mFlingLock.getAndSet(true)) {

	 				return TDVConstants.FlingStatus.animationUpdate;

	 			}

	 			NewsPlayManager _playerManager = NewsPlayApplication.getInstance()
	 					.getNewsPlayManager();

	 			int playPosition = -1;

	 			if (_playerManager != null) {

	 				News currentNews = _playerManager.getCurrentNews();

	 				if (currentNews != null) {

	 					playPosition = mNewsArray.indexOf(currentNews);
	 					Log.w(LOG_TAG, "playPosition:" + playPosition
	 							+ "; mPlayPosition :" + mPlayPosition);

	 					if (playPosition == -1) {

	 						playPosition = mPlayPosition;
	 						mPlayPosition = -1;

	 					}

	 					if (playPosition == -1) {

	 						mFlingLock.set(false);
	 						return TDVConstants.FlingStatus.animationEnd;

	 					}

	 					int currentMiddleVisiblePosition = mListView
	 							.getFirstVisiblePosition();

	 					Log.w(LOG_TAG, "playPosition:" + playPosition
	 							+ "; mPlayPosition :" + mPlayPosition
	 							+ "; currentMiddleVisiblePosition: "
	 							+ currentMiddleVisiblePosition);

	 					if (currentMiddleVisiblePosition == playPosition) {

	 						return TDVConstants.FlingStatus.needNotify;

	 					} else {

	 						mFlingLock.set(false);
	 						return TDVConstants.FlingStatus.animationEnd;

	 					}

	 				} else {

	 					Log.e(LOG_TAG, "The current new is empty");

	 				}

	 			}

	 			mFlingLock.set(false);

	 			return TDVConstants.FlingStatus.animationEnd;

	 		}

	 		/**
	 		 * Called by the list when the fling ends; it releases the lock that needNotify kept.
	 		 */
	 		@Override
	 		public void endFling() {

	 			mFlingLock.set(false);
	 			return;

	 		}

	 		@Override
	 		public void toFirst() {

	 		}

	 		@Override
	 		public void toEnd() {

	 			// Acts only when the current story is the map's last entry; the list is then flung
	 			// with Short.MAX_VALUE.
	 			if (mListView != null) {

	 				News currentNews = NewsPlayApplication.getInstance()
	 						.getNewsPlayManager().getCurrentNews();

	 				if (currentNews != null
	 						&& mNewsMap != null
	 						&& currentNews.equals(mNewsMap.get(mNewsMap
	 								.lastKey())) && mListView != null
	 								&& mListView.getFlingRunnable() != null) {

	 					mListView
	 					.reportScrollStateChange(2);

	 					synchronized (mListView) {

	 						mListView.getFlingRunnable().start(Short.MAX_VALUE);

	 					}

	 				}

	 			}

	 		}

	 		@Override
	 		public void returnBackFromEnd() {

	 			// Same test as toEnd, flung with Short.MIN_VALUE when leaving the last story.
	 			if (mListView != null) {

	 				News currentNews = NewsPlayApplication.getInstance()
	 						.getNewsPlayManager().getCurrentNews();

	 				if (currentNews != null
	 						&& mNewsMap != null
	 						&& currentNews.equals(mNewsMap.get(mNewsMap
	 								.lastKey())) && mListView != null
	 								&& mListView.getFlingRunnable() != null) {

	 					mListView
	 					.reportScrollStateChange(2);

	 					synchronized (mListView) {

	 						mListView
	 						.getFlingRunnable()
	 						.start(Short.MIN_VALUE);

	 					}

	 				}

	 			}

	 		}

	 		/**
	 		 * position is the list row. A new row view is inflated and its child views are looked
	 		 * up once and kept in its tag; a recycled row reads them from the tag. Every field is
	 		 * set again on each call so a recycled row shows no trace of its earlier story. A null
	 		 * news returns the view with nothing bound.
	 		 */
	 		private View bindView(News news, int position, View convertView,
	 				ViewGroup parent) {

	 			ViewHolder holder;

	 			if (convertView == null) {

	 				convertView = mInflater.inflate(
	 						R.layout.horizontal_news_list_items, parent, false);

	 				holder = new ViewHolder();
	 				holder.newsPhoto = (ImageView) convertView
	 						.findViewById(R.id.news_list_photo);

	 				holder.newsHeadline = (TextView) convertView
	 						.findViewById(R.id.news_list_headline);
	 				holder.newsContent = (WebView) convertView
	 						.findViewById(R.id.news_list_content);

	 				holder.newsAuthor = (TextView) convertView
	 						.findViewById(R.id.news_list_author);
	 				holder.newsAffiliate = (TextView) convertView
	 						.findViewById(R.id.news_list_affiliate);
	 				holder.newsDate = (TextView) convertView
	 						.findViewById(R.id.news_list_date);
	 				holder.newsCategory = (TextView) convertView
	 						.findViewById(R.id.news_list_category);
	 				holder.newsFavorite = (ImageView) convertView
	 						.findViewById(R.id.news_list_favorite);
	 				holder.newsMoreSourcesBtn = (ImageView) convertView
	 						.findViewById(R.id.news_list_similar_btn);
	 				holder.newsAddRelatedStoriesBtn = (ImageView) convertView
	 						.findViewById(R.id.news_list_add_related_stories_btn);

	 				convertView.setTag(holder);

	 				// The image memory cache is cleared each time a new row view is inflated.
	 				if (mImageLoader != null) {

	 					mImageLoader.clearMemoryCache();

	 				}

	 			} else {

	 				holder = (ViewHolder) convertView.getTag();

	 			}

	 			if (news != null) {

	 				mPosition.set(position);

	 				// photo string
	 				String news_photo_url = news.photosString;

	 				if (!TextUtils.isEmpty(news_photo_url)) {
		
		 				// The photo column holds URLs joined by ";" (see getContentValuesByNews);
		 				// only the first is shown, so "a.jpg;b.jpg" shows a.jpg.
		 				String[] split = news_photo_url.split(";");
		 				if (split != null && split.length != 0 &&  !TextUtils.isEmpty(split[0])) {
		
			 				if (holder != null && holder.newsPhoto != null)
			 				{
			 					holder.newsPhoto.setVisibility(View.VISIBLE);
			 					mImageLoader.displayImage(split[0], holder.newsPhoto, options);			
	
			 				}
		 				}
		 				else {
							// The photo view is hidden when there is no usable URL, so a recycled
							// row does not keep showing an earlier story's photo.
							if (holder != null && holder.newsPhoto != null) {
								holder.newsPhoto.setVisibility(View.GONE);
							}
						}
	 				} 
	 				else {
						if (holder != null && holder.newsPhoto != null) {
							holder.newsPhoto.setVisibility(View.GONE);
						}
					}
					 
					// head line in title
					if (holder != null && holder.newsHeadline != null) {

						holder.newsHeadline.setText(news.headline);
						
						if (fontFace != null)
						{	
							holder.newsHeadline.setTypeface(fontFace);
						}
					}
	
					if (holder != null && holder.newsContent != null) {
		
						// A new client per bind; after each page finishes it clears the WebView's
						// cache.
						holder.newsContent.setWebViewClient(new WebViewClient() {
							
							@Override
							public void onPageFinished(WebView view, String url) {
								super.onPageFinished(view, url);
								view.clearCache(true);
							}
							
						});
						
						// The blank page is loaded before the story HTML is set.
						holder.newsContent.loadUrl("about:blank");
						
						StringBuilder sb = new StringBuilder();
						
						// The story HTML is wrapped in a page that loads the font from the app's
						// assets at 10pt with no margin; news.content is inserted as raw HTML.
						sb.append("<html><head><style>@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/Poly-Regular.ttf\")}");
						sb.append("BODY {font-family:MyFont;");
						sb.append("font-size: 10pt;");			
						sb.append("margin:0px;");
						sb.append("}");
						
						sb.append("</style></head><body>"); 
							
						if (news != null && !TextUtils.isEmpty(news.content)) {
							sb.append(news.content); 
						}
	
						sb.append("</body></html>");
				
						holder.newsContent.getSettings().setDefaultTextEncodingName("utf-8");
						holder.newsContent.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
						// A lift on the story text opens the story at the list's first visible
						// position; a move is consumed so the WebView itself does not scroll;
						// other actions pass on.
						holder.newsContent.setOnTouchListener(new View.OnTouchListener() {

							   @Override
								public boolean onTouch(View v, MotionEvent event) {
									boolean b = false;
									if (event.getAction() == MotionEvent.ACTION_UP) {
	
										int firstVisibleItem = mListView == null ? 0 : mListView.getFirstVisiblePosition();	
										gotoMainStoryScreen(firstVisibleItem);						
									}
									else if(event.getAction() == MotionEvent.ACTION_MOVE)
									{
										b = true;
									}
									return b;
								}
				        	     	        	
				        }); 
		
						holder.newsContent.setHorizontalScrollBarEnabled(false);
						holder.newsContent.setVerticalScrollBarEnabled(false);
					}
		
					String author = news.author;
		
					// Only author text that contains "By " goes through StringUtils.remove.
					if (!TextUtils.isEmpty(author) && StringUtils.contains(author, "By ")) {
						author = StringUtils.remove(author, "By ");

					}
		
					if (holder != null && holder.newsAuthor != null) {
		
						holder.newsAuthor.setText(author);
		
						if (fontFace != null)
						{	
							holder.newsAuthor.setTypeface(fontFace);
						}
					}
		
					if (holder != null && holder.newsAffiliate != null) {
		
						holder.newsAffiliate.setText(news.affiliate);
		
						if (fontFace != null)
						{	
							holder.newsAffiliate.setTypeface(fontFace);
						}
					}
		
					if (holder != null && holder.newsDate != null) {
		
						// The date is blanked first, so a story without publishTime does not show
						// a recycled row's date.
						holder.newsDate.setText("");
		
					}
	
					if (!TextUtils.isEmpty(news.publishTime))
					{
						String publishTime = news.publishTime;
		
						Log.d(LOG_TAG, "The publish time is:" + publishTime);
	
						Date date = DateUtils.parseISO8601Date(publishTime);
	
						// Relative to now at minute resolution with abbreviated units, then shown
						// after a " | " separator.
						String newsDate = (String) android.text.format.DateUtils.getRelativeTimeSpanString(
								date.getTime(), System.currentTimeMillis(), android.text.format.DateUtils.MINUTE_IN_MILLIS,
								android.text.format.DateUtils.FORMAT_ABBREV_ALL);
	
						Log.d(LOG_TAG, "Date:" + newsDate);
	
						if (holder != null && holder.newsDate != null
								&& !TextUtils.isEmpty(newsDate)) {
	
							holder.newsDate.setText("  |  " + newsDate);
		
							if (fontFace != null)
							{	
								holder.newsDate.setTypeface(fontFace);
							}
						}
	
					}
		
					// Mode 0 is MODE_PRIVATE; the preferences are read again on every bind.
					_settings = getActivity().getSharedPreferences("SHARED_PREFERENCES_SHARE", 0);
		
					if (holder != null && holder.newsCategory != null) {
		
						// The category shows only when IS_MYSECTION_DISPLAY_IN_MENU is true;
						// otherwise the label is hidden.
						if (_settings.getBoolean("IS_MYSECTION_DISPLAY_IN_MENU", false)) {
	
							holder.newsCategory.setText(news.displayCategory);
		
						} else {
	
							holder.newsCategory.setVisibility(View.GONE);
		
						}
	
					}
		
					if (holder != null && holder.newsFavorite != null) {
		
						if (news.isFavorite) {
		
							holder.newsFavorite
							.setImageResource(R.drawable.news_play_interest_blue);
		
						} else {
		
							holder.newsFavorite
							.setImageResource(R.drawable.news_play_interest);
		
						}
		
					}
		
					// more stories
					final View view = convertView;
					// The "more sources" button is shown only for stories with
					// hasDuplicateArticles; INVISIBLE keeps its space so the layout does not move.
					final boolean hasDuplicate = news.hasDuplicateArticles;
		
					if (holder != null && holder.newsMoreSourcesBtn != null) {
		
						Log.w(LOG_TAG, "position: " + position
								+ "; news.hasDuplicateArticles: "
								+ news.hasDuplicateArticles);
	
						holder.newsMoreSourcesBtn
						.setVisibility((hasDuplicate ? View.VISIBLE
								: View.INVISIBLE));
		
						final ImageView similarView = holder.newsMoreSourcesBtn;
	
						holder.newsMoreSourcesBtn
						.setOnClickListener(new View.OnClickListener() {
		
							@Override
							public void onClick(View v) {
		
								// position is the list row, so minus one gives the index in
								// mNewsArray.
								addNewSimilarStories(view, position - 1);
								
							}
		
						});
		
						// Swaps the pressed and normal icons; returning false lets the click
						// listener still fire.
						similarView.setOnTouchListener(new View.OnTouchListener() {
		
							@Override
							public boolean onTouch(View v, MotionEvent event) {
		
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
	
									similarView
									.setImageResource(R.drawable.icon_sources_pressed);
	
								} else if (event.getAction() == MotionEvent.ACTION_UP) {
	
									similarView
									.setImageResource(R.drawable.icon_sources_nor);
	
								}
		
								return false;
		
							}
		
						});
					}
		
					// related stories
					final boolean hasRelated = news.hasRelatedArticles;
		
					// The related button follows hasRelatedArticles in the same way as the sources
					// button.
					if (holder != null && holder.newsAddRelatedStoriesBtn != null) {
	
						holder.newsAddRelatedStoriesBtn
						.setVisibility(hasRelated ? View.VISIBLE
								: View.INVISIBLE);
	
						final ImageView relatedView = holder.newsAddRelatedStoriesBtn;
	
						holder.newsAddRelatedStoriesBtn
						.setOnClickListener(new View.OnClickListener() {
		
							@Override
							public void onClick(View v) {
	
								Log.w(LOG_TAG,
										"Click Add Related Button, the news id : "
												+ news.id);
								// position is the list row, so minus one gives the index in
								// mNewsArray.
								addRelatedStories(view, position - 1);
		
							}
		
						});
		
						relatedView.setOnTouchListener(new View.OnTouchListener() {
		
							@Override
							public boolean onTouch(View v, MotionEvent event) {
		
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
	
									relatedView
									.setImageResource(R.drawable.icon_related_pressed);
	
								} else if (event.getAction() == MotionEvent.ACTION_UP) {
	
									relatedView
									.setImageResource(R.drawable.icon_related_nor);
	
								}
		
								return false;
		
							}
		
						});
					}
		
				}
	
				return convertView;
	
			}

	 		/**
	 		 * Closes the activity with a fade; used when the idle timer runs out.
	 		 */
	 		private void gotoMainStoryScreen() {

	 			if (getActivity() != null) {

	 				getActivity().finish();
	 		        getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);

	 			}

	 		}

	 		/**
	 		 * position is an index in mNewsArray. Does nothing while the activity is finishing. It
	 		 * sends a screen view and a "Skip" event for the current story. For a valid position
	 		 * it reports the click and makes the player switch to that story. With no current
	 		 * story it starts the map's first story. It then opens MainActivity and finishes. An
	 		 * empty list only releases the lock and finishes.
	 		 */
	 		private void gotoMainStoryScreen(final int position) {

	 			if (isFinishing()) {

	 				return;

	 			}

	 			if (mNewsArray != null && !mNewsArray.isEmpty()) {

	 				NewsPlayManager playManager = NewsPlayApplication
	 						.getInstance().getNewsPlayManager();
	 				News currentNews = playManager.getCurrentNews();
		
	 				if (currentNews != null) {	
	 					
		 		 		// Get tracker.
		 				EasyTracker easyTracker = EasyTracker.getInstance(HorizontalNewsListActivity.this);
		 		 		// The eight custom dimensions are set on the tracker before send, so the
		 		 		// screen view carries the current story's details.
		 		 		easyTracker.set(Fields.customDimension(1), currentNews.affiliateCode);
		 		 		easyTracker.set(Fields.customDimension(2), currentNews.source);
		 		 		easyTracker.set(Fields.customDimension(3), currentNews.id);
		 		 		easyTracker.set(Fields.customDimension(4), currentNews.affiliate);
		 		 		easyTracker.set(Fields.customDimension(5), currentNews.displayCategory);
		 		 		easyTracker.set(Fields.customDimension(6), currentNews.author);
		 		 		easyTracker.set(Fields.customDimension(7), currentNews.publishTime);
		 		 		easyTracker.set(Fields.customDimension(8), BrandPermission.partnerId);
		 		 		easyTracker.send(MapBuilder.createAppView().build());
		 		 		
		 		 		//Google analytic Event tracker
		 		 		
		 		 		if (mPlayControl != null)
		 		 			TrackerUtil.onEvent(HorizontalNewsListActivity.this, "NEWSSTORY","Skip",currentNews.id,(long)mPlayControl.getProgress());
		 		 		else
		 		 			TrackerUtil.onEvent(HorizontalNewsListActivity.this, "NEWSSTORY","Skip",currentNews.id,null);
		 			}
		 		 		
	 				// An out-of-range position skips the click report and the switch, but
	 				// MainActivity still opens.
	 				if (currentNews != null && !TextUtils.isEmpty(currentNews.id)
	 						&& position < mNewsArray.size() && position >= 0) {

	 					Log.d(LOG_TAG, "The currentNews is not empty");
	
	 					// The tapped story's id and order are captured here because the runnable
	 					// below runs later on the executor.
	 					News news = mNewsArray.get(position);
						String newsId = news.id;
						final long newsOrder = news.newsOrder;

						mExecutorService.execute(new Runnable() {

							@Override
							public void run() {

								UserActionRequest.getInstance().onRequest(
										getActivity(), newsId,
										UserActionRequest.ItemType.NEWSARTICLE,
										UserActionRequest.ActionType.CLICK);

							}

						});
						
						//Google Analytics track click action.
						TrackerUtil.onEvent(HorizontalNewsListActivity.this, "NEWSSTORY","Click",newsId,null);
		 		 		
	 					// A tap on the story already playing does not restart it.
	 					if (!TextUtils.isEmpty(newsId)
								&& !newsId.equals(currentNews.id)) {
							playManager.playNews(newsId,
									newsOrder);

						}

	 				}

	 				// With no current story, the map's first story starts whatever position was
	 				// tapped.
	 				if (currentNews == null && position < mNewsArray.size()
	 						&& position >= 0) {

	 					Log.d(LOG_TAG, "The currentNews is empty");
	
	 					SortedMap<NewsIdOrder, News> newsMap = playManager
	 							.getNewsMap();
	 					News news = newsMap.get(newsMap.firstKey());
	 					final String newsId = news.id;
	 					final long newsOrder = news.newsOrder;

						playManager.setCurrentNews(news, true);
						playManager.playNews(newsId, newsOrder);

	 				}
	
	 				// The new activity is started before this one finishes, with a fade in both
	 				// directions.
	 				startActivity(new Intent(HorizontalNewsListActivity.this,
	 						MainActivity.class));
	
	 				overridePendingTransition(android.R.anim.fade_in,
	 						android.R.anim.fade_out);

	 				finish();

	 			} else {

	 				Log.e(LOG_TAG, "The mNewsArray is empty.");
					mIsLocked.set(false);
					HorizontalNewsListActivity.this.finish();
	 				return;

	 			}

	 		}

	 		/**
	 		 * position is the list row from the gesture listener. Every early return releases the
	 		 * lock that onFling took. A delete stops playback if the card is the story now
	 		 * playing, reports the delete on the executor and then slides the card out.
	 		 */
	 		private void onDeleteItem(final View view, final int position,
	 				final boolean flingDown) {

	 			// Rows whose root view is not a LinearLayout are not deleted.
	 			if (!(view instanceof LinearLayout)) {

	 				mIsLocked.set(false);
	 				return;

	 			}

	 			// Story rows are 1 to size; row 0 is the spacer and rows past size are the refresh
	 			// row and the trailing spacer. With 5 stories, row 6 is rejected.
	 			if (position <= 0
	 					|| position > HorizontalNewsListActivity.this.mNewsArray.size()) {

	 				mIsLocked.set(false);
	 				return;

	 			}

	 			if (mNewsArray == null || mNewsArray.isEmpty()) {

	 				mIsLocked.set(false);
	 				return;

	 			}

	 			// Row r shows index r - 1.
	 			final News news = mNewsArray.get(position - 1);

	 			if (news == null) {

	 				mIsLocked.set(false);
	 				return;

	 			}
	
	 			TrackerUtil.onEvent(HorizontalNewsListActivity.this, "NEWSSTORY", "Delete",
	 	                news.id, null); 
	 			
	 			// if is playing news then stop it
	 			NewsPlayManager newsPlayManager = NewsPlayApplication
	 					.getInstance().getNewsPlayManager();

	 			if (newsPlayManager != null) {

	 				News currentNews = newsPlayManager.getCurrentNews();

	 				// Playback stops only when the deleted story is current and the player is in
	 				// PLAY.
	 				if (news.equals(currentNews)) {

	 					NewsPlayState newsPlayState = newsPlayManager
	 							.getNewsPlayState();

	 					if (NewsPlayState.PLAY == newsPlayState) {

	 						newsPlayManager.stopPlayService();

	 					}

	 				}

	 			}

	 			// report delete news
	 			final String newsId = news.id;
	 			final long newsOrder = news.newsOrder;
				mExecutorService.execute(new Runnable() {

					@Override
					public void run() {

						UserActionRequest.getInstance().onRequest(
								getActivity(), newsId,
								UserActionRequest.ItemType.NEWSARTICLE,
								UserActionRequest.ActionType.DELETE);

					}

				});

	 			final String nextNewsId;
	 			final long nextNewsOrder;

	 			// Row r is index r - 1, so index r is the next story; row size is the last story
	 			// and has none. With 5 stories, deleting row 3 (index 2) gives index 3 as next.
	 			if (position >= mNewsArray.size()) {

	 				nextNewsId = null;
	 				nextNewsOrder = -1;

					startDeleteAnimation(view, flingDown, newsId, newsOrder,
							nextNewsId, nextNewsOrder, position);

	 			} else {

	 				nextNewsId = mNewsArray.get(position).id;
	 				nextNewsOrder = mNewsArray.get(position).newsOrder;

					startDeleteAnimation(view, flingDown, newsId, newsOrder,
							nextNewsId, nextNewsOrder, position);

	 			}

	 		}

	 		/**
	 		 * Slides the card down for a downward fling and up otherwise, by its own height over
	 		 * 300 ms, then sends the delete data to the handler, which collapses the row.
	 		 */
	 		private void startDeleteAnimation(final View view,
	 				final boolean flingDown, final String newsId,
	 				final long newsOrder, final String nextNewsId,
	 				final long nextNewsOrder, final int position) {

	 			ViewPropertyAnimator.animate(view).setDuration(300)
	 			.translationY((flingDown) ? view.getHeight() : -view.getHeight())
	 			.setListener(new Animator.AnimatorListener() {

	 				@Override
	 				public void onAnimationStart(Animator animator) {

	 				}

	 				@Override
	 				public void onAnimationEnd(Animator animator) {

	 					DeleteBean deleteBean = new DeleteBean();
	 					deleteBean.view = view;
	 					deleteBean.newsId = newsId;
	 					deleteBean.newsOrder = newsOrder;
	 					deleteBean.nextNewsId = nextNewsId;
	 					deleteBean.nextNewsOrder = nextNewsOrder;
	 					deleteBean.position = position;
						Message msg = mHandler
								.obtainMessage(WHAT_DELETE_NEWS_DONE);
	 					msg.obj = deleteBean;
	 					mHandler.sendMessage(msg);

	 				}

	 				@Override
	 				public void onAnimationCancel(Animator animator) {

	 				}

	 				@Override
	 				public void onAnimationRepeat(Animator animator) {

	 				}

	 			});

	 		}

	 		/**
	 		 * Slides the card back to where it was in 200 ms and releases the lock when it gets
	 		 * there.
	 		 */
	 		private void deleteFailed(final View view) {

	 			ViewPropertyAnimator.animate(view).translationY(0)
	 			.setDuration(200)
	 			.setListener(new Animator.AnimatorListener() {

	 				@Override
	 				public void onAnimationStart(
	 						Animator animator) {

	 				}

	 				@Override
	 				public void onAnimationEnd(
	 						Animator animator) {

	 					mIsLocked.set(false);

	 				}

	 				@Override
	 				public void onAnimationCancel(
	 						Animator animator) {

	 				}

	 				@Override
	 				public void onAnimationRepeat(
	 						Animator animator) {

	 				}

	 			}).start();

	 		}

	 		/**
	 		 * Shrinks the card's width to 0 in 200 ms so its neighbours close the gap, then
	 		 * removes the view, deletes the story from the player, forgets its related id and
	 		 * removes index position - 1 from mNewsArray. The finally block sends WHAT_DELETE_NEWS
	 		 * even if the removal throws, so the list redraws and the lock is released.
	 		 */
	 		private void performDismiss(final View dismissView,
					final String newsId, final long newsOrder,
					final String nextNewsId, final long nextNewsOrder,
					final int position) {

	 			final ValueAnimator animator = ValueAnimator
	 					.ofInt(dismissView.getWidth(), 0).setDuration(200);
	 			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

	 				@Override
	 				public void onAnimationUpdate(
	 						ValueAnimator valueAnimator) {

	 					ViewGroup.LayoutParams lp = dismissView
	 							.getLayoutParams();

	 					if (lp != null) {

	 						lp.width = (Integer) valueAnimator
	 								.getAnimatedValue();
	 						dismissView.setLayoutParams(lp);

	 					}

	 				}

	 			});

	 			animator.addListener(new Animator.AnimatorListener() {

	 				@Override
	 				public void onAnimationStart(Animator animator) {

	 				}

	 				@Override
	 				public void onAnimationEnd(Animator animator) {

	 					mListView.removeViewInLayout(dismissView);

	 					NewsPlayApplication.getInstance().getNewsPlayManager().deleteNewsByNewsId(newsId, newsOrder);

	 					if (mRelatedNewsId != null
	 							&& !mRelatedNewsId.isEmpty()) {

	 						mRelatedNewsId.remove(newsId);

	 					}

	 					try {

	 						if (mNewsArray != null) {

	 							mNewsArray.remove(position - 1);

	 						}

	 					} catch (Exception e) {
	 					} finally {

	 						mHandler.sendEmptyMessage(WHAT_DELETE_NEWS);

	 					}

	 				}

	 				@Override
	 				public void onAnimationCancel(Animator animator) {

	 				}

	 				@Override
	 				public void onAnimationRepeat(Animator animator) {

	 				}

	 			});
	 			animator.start();

	 		}

	 		/**
	 		 * position is an index in mNewsArray. Takes the lock, shows the spinner and stops the
	 		 * idle timer, widens a transparent placeholder inside the tapped card, and then on the
	 		 * executor picks the first related story not yet inserted. That story is stored with
	 		 * an order between the tapped story and the next one, and is inserted into the list
	 		 * right after the tapped story.
	 		 */
	 		private void addRelatedStories(final View view, final int position) {

	 			if (mIsLocked.getAndSet(true)) {

	 				return;

	 			}

	 			try {

					if (position < 0
							|| position >= mNewsArray.size()) {

	 					mIsLocked.set(false);
	 					return;

	 				}

	 			} catch (Exception e) {

	 				mIsLocked.set(false);

	 			}

	 			if (listHeaderLayout != null) {

	 				ProgressBar progressBar = (ProgressBar) listHeaderLayout
	 						.findViewById(R.id.header_reload_progress_bar);

	 				if (progressBar != null) {

	 					progressBar.setVisibility(View.VISIBLE);

	 				}

	 			}
	
	 			// Stopped so the screen does not close during the request; it is restarted after
	 			// the insert, or when the placeholder shrinks back.
	 			HorizontalNewsListActivity.this.mCountDownTimer.cancel();
	 			
	 			mListView.getFlingRunnable()
	 			.start(Short.MAX_VALUE);

	 			// The tapped story's order and the next one's; for the last story the next is
	 			// Long.MAX_VALUE.
	 			final long current_newsOrder = mNewsArray
						.get(position).newsOrder;
				long next_newsOrder = Long.MAX_VALUE;
				if (position < mNewsArray.size() - 1) {
					next_newsOrder = mNewsArray.get(position + 1).newsOrder;					
				}
				
				// midpoint of the two orders without overflow
				final long final_newsOrder = (next_newsOrder & current_newsOrder) + ((next_newsOrder ^ current_newsOrder) >> 1);

	 			final View transparentView = view
	 					.findViewById(R.id.iv_transparent);
	 			// The placeholder grows from 0 to the card's width plus one divider in 300 ms,
	 			// opening room for the new card before the request starts.
	 			transparentView.setVisibility(View.VISIBLE);

	 			int animatorWidth = view.getWidth() + getActivity().
	 					getResources().
	 					getDimensionPixelSize(
	 							R.dimen.horizontal_list_divider_width);
	 			
	 			final ValueAnimator animator = ValueAnimator.ofInt(0,
	 					animatorWidth).setDuration(300);

	 			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

	 				@Override
	 				public void onAnimationUpdate(ValueAnimator valueAnimator) {

	 					ViewGroup.LayoutParams lp = transparentView
	 							.getLayoutParams();

	 					if (lp != null) {

	 						lp.width = (Integer) valueAnimator.getAnimatedValue();
	 						transparentView.setLayoutParams(lp);

	 					}

	 				}

	 			});
	 			animator.addListener(new Animator.AnimatorListener() {

	 				@Override
					public void onAnimationStart(Animator animator) {
						
					}

	 				@Override
					public void onAnimationEnd(Animator animator) {
						
						mExecutorService.execute(new Runnable() {

	 						@Override
	 						public void run() {
	 							Uri uri = UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null);

	 							// mRelatedNewsId is filled from the database only while it is
	 							// empty. It gets the ids of rows with NEWS_TYPE TYPE_RELATED (related rows,
	 							// as inserted below), so stories added in earlier sessions are not
	 							// offered again.
	 							if (mRelatedNewsId != null
	 									&& mRelatedNewsId.isEmpty()) {
	
	 								Cursor c = HorizontalNewsListActivity.this
	 										.getContentResolver()
	 										.query(uri,
	 												new String[] { NewsPlayDBStore.NewsTable.ID },
	 												NewsPlayDBStore.NewsTable.NEWS_TYPE + " = ?",
	 												new String[] { String
	 														.valueOf(NewsPlayDBStore.NewsTable.TYPE_RELATED) },
	 												null);
	
	 								if (c != null) {
	
	 									if (c.moveToNext()) {
	
	 										do {
	 											String newsId = c
	 													.getString(0);
	 											mRelatedNewsId.add(newsId);
	
	 										} while (c.moveToNext());
	
	 									}
	
	 								}
	
	 								if (c != null && !c.isClosed()) {
	 									c.close();
	 								}
	
	 							}
	
	 							// Returns the first story in the response that has an id and is
	 							// not in mRelatedNewsId, or null.
	 							final ContentValuesNews valuesNews = getContentValues(position,
	 									new RequestCall() {
	
	 										@Override
	 										public ArrayList<News> request(String newsId) {
	
	 											Log.w(LOG_TAG,
	 													"Click Add Related Button - Send to Server, the news id : "
	 															+ newsId);
	 											
	 											ArrayList<News> newsArray = null;
	 											
	 											// A null response is stored too, so later taps on
	 											// the same story get null again without a new
	 											// request.
	 											if(mRelatedNewsArray.containsKey(newsId)){
	 												
	 												newsArray = mRelatedNewsArray.get(newsId);
	 												
	 											}else{
	 												
		 											newsArray = GetRelatedNewsRequest
		 													.getInstance()
		 													.onRequest(getActivity(), newsId,
		 															RELATED_LIMIT);
		 											Log.w(LOG_TAG,
		 													"Get Related News From Sever");
		 											
		 											mRelatedNewsArray.put(newsId, newsArray);
		 												
	 											}
	 												
	 											return newsArray;
	
	 										}
	
	 									});
	
	 							// Nothing usable: the placeholder is handed back to shrink, and
	 							// that message releases the lock.
	 							if (valuesNews == null
	 									|| valuesNews.values == null) {
	
	 								Log.w(LOG_TAG,
	 										"The Response Of Add Related Story IS Empty...");
	 								Message msg = mHandler
	 										.obtainMessage(WHAT_ADD_RELATED_IS_EMPTY);
	 								msg.obj = transparentView;
	 								mHandler.sendMessage(msg);
	 								return;
	
	 							}

	 							// NEWS_TYPE TYPE_RELATED marks a row as an added related story. The midpoint
	 							// order places it right after the tapped row when rows are sorted
	 							// by NEWS_ORDER.
	 							valuesNews.values.put(
										NewsPlayDBStore.NewsTable.NEWS_ORDER,
										final_newsOrder);
	 							valuesNews.values.put(
	 									NewsPlayDBStore.NewsTable.NEWS_TYPE,
	 									NewsPlayDBStore.NewsTable.TYPE_RELATED);

								// The News object gets the same order as its row, so the list and
								// the database agree.
								valuesNews.news.newsOrder = final_newsOrder;
								
	 							HorizontalNewsListActivity.this
	 									.getContentResolver().insert(uri,
	 											valuesNews.values);
	 							// The rows and the map they read change on the UI thread.
	 							mHandler.post(new Runnable() {

	 								@Override
	 								public void run() {

	 							// The story goes into the player's map before it goes into the
	 							// list.
	 							NewsPlayApplication.getInstance()
	 									.getNewsPlayManager()
	 									.addNewsToMap(valuesNews.news);

	 							if (valuesNews.news != null) {

	 								try {

	 									// index position + 1 is directly after the tapped story.
	 									mNewsArray.add(position + 1,
	 											valuesNews.news);

	 								} catch (Exception e) {
	 								}

	 							}

	 								}

	 							});

	 							// Sent after the post above through the same looper, so the redraw
	 							// and lock release run after the story is in the list.
	 							Message msg = mHandler
	 									.obtainMessage(WHAT_ADD_RELATED);
	 							msg.obj = transparentView;
	 							mHandler.sendMessage(msg);

								HorizontalNewsListActivity.this.mCountDownTimer.start();
								
	 						}

	 					});
	 				}

	 				@Override
					public void onAnimationCancel(Animator animator) {
						
					}

	 				@Override
					public void onAnimationRepeat(Animator animator) {
						
					}

	 			});
	 			animator.start();

	 		}

	 		/**
	 		 * Shrinks the placeholder from its width plus one divider to 0 in 200 ms, then hides
	 		 * it and the spinner and restarts the idle timer.
	 		 */
	 		private void recoveryRelatedView(final View view) {

				int animatorWidth = view.getWidth() + listDividerWidth;
				
	 			final ValueAnimator animator = ValueAnimator
	 					.ofInt(animatorWidth, 0).setDuration(200);
	 			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

	 				@Override
	 				public void onAnimationUpdate(ValueAnimator valueAnimator) {

	 					ViewGroup.LayoutParams lp = view.getLayoutParams();
	 					lp.width = (Integer) valueAnimator.getAnimatedValue();
	 					view.setLayoutParams(lp);

	 				}

	 			});

	 			animator.addListener(new Animator.AnimatorListener() {

	 				@Override
	 				public void onAnimationStart(Animator animator) {

	 				}

	 				@Override
	 				public void onAnimationEnd(Animator animator) {

	 					if (view != null) {
	 						view.setVisibility(View.GONE);
	 					}

	 					if (listHeaderLayout != null) {

	 						ProgressBar progressBar = (ProgressBar) listHeaderLayout
	 								.findViewById(R.id.header_reload_progress_bar);

	 						if (progressBar != null) {

	 							progressBar.setVisibility(View.GONE);

	 						}

	 					}

	 					if (mCountDownTimer != null)
	 						mCountDownTimer.start();
	 					
	 				}

	 				@Override
	 				public void onAnimationCancel(Animator animator) {

	 				}

	 				@Override
	 				public void onAnimationRepeat(Animator animator) {

	 				}

	 			});
	 			animator.start();

	 		}	

	 		/**
	 		 * Asks the callback for stories related to mNewsArray[position] and returns the first
	 		 * one that has an id and is not in mRelatedNewsId, with its column values. The chosen
	 		 * id is added to mRelatedNewsId at once. For a response of A (already inserted), B and
	 		 * C it skips A, returns B and stops. It returns null for a bad position, an empty
	 		 * response or no new story.
	 		 */
	 		private ContentValuesNews getContentValues(int position,
	 				RequestCall callback) {

	 			ContentValuesNews valuesNews = null;
	 			if (mNewsArray != null && !mNewsArray.isEmpty() && position >= 0
	 					&& position < mNewsArray.size()) {

	 				String newsId = mNewsArray.get(position).id;
	 				ArrayList<News> newsArray = callback.request(newsId);

	 				if (newsArray == null || newsArray.isEmpty()) {

	 					return valuesNews;

	 				}

	 				ContentValues values;
	 				for (int index = 0; index < newsArray.size()
	 						&& index <= RELATED_LIMIT; index++) {

	 					News news = newsArray.get(index);

	 					if (news == null || TextUtils.isEmpty(news.id)) {
	 						continue;
	 					}

	 					if (mRelatedNewsId.contains(news.id)) {
	 						continue;
	 					} else {
	 						mRelatedNewsId.add(news.id);
	 					}

	 					values = getContentValuesByNews(news);

	 					if (values != null) {

	 						valuesNews = new ContentValuesNews();
	 						valuesNews.values = values;
	 						valuesNews.news = news;

	 					}

	 					break;

	 				}

	 			}

	 			return valuesNews;

	 		}

	 		/**
	 		 * Pairs a story's database values with the News object, so one insert fills both the
	 		 * table and the list.
	 		 */
	 		class ContentValuesNews {

	 			ContentValues values;
	 			News news;

	 		}	

	 		/**
	 		 * Maps a story's fields to News table columns. Photos and topics are joined with ";":
	 		 * ["a","b"] gives ";a;b", and dropping the first character gives "a;b"; an empty list
	 		 * stores "". NEWS_ORDER, NEWS_TYPE and _ID are not set here; callers add them as
	 		 * needed. Returns null for a null story.
	 		 */
	 		private ContentValues getContentValuesByNews(News news) {

	 			if (news == null) {

	 				return null;

	 			}

	 			ContentValues values = new ContentValues();

	 			values.put(NewsPlayDBStore.NewsTable.USER_ID, news.userId);
	 			values.put(NewsPlayDBStore.NewsTable.ID, news.id);
	 			values.put(NewsPlayDBStore.NewsTable.HEADLINE, news.headline);
	 			values.put(NewsPlayDBStore.NewsTable.SUMMARY, news.summary);
	 			values.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK,
	 					news.headlineAudioLink);
	 			values.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R,
	 					news.headlineAudioLink_r);
	 			values.put(NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK,
	 					news.summaryAudioLink);
	 			values.put(NewsPlayDBStore.NewsTable.TOPIC_THUMBNAIL,
	 					news.topicThumbnail);
	 			StringBuilder photos = new StringBuilder(200);

	 			for (String news_photo : news.photos) {

	 				photos.append(";").append(
	 						news_photo);

	 			}

	 			if (photos.length() > 0) {

	 				photos = photos
	 						.deleteCharAt(0);

	 			}

	 			if (photos != null) {

	 				values.put(NewsPlayDBStore.NewsTable.PHOTOS,
	 						photos.toString());

	 			}

	 			values.put(NewsPlayDBStore.NewsTable.AUTHOR, news.author);
	 			values.put(NewsPlayDBStore.NewsTable.AFFILIATE, news.affiliate);
	 			values.put(NewsPlayDBStore.NewsTable.PUBLISH_TIME,
	 					news.publishTime);
	 			values.put(NewsPlayDBStore.NewsTable.AUTHOR_PIC,
	 					news.authorPic);
	 			values.put(
	 					NewsPlayDBStore.NewsTable.DISPLAY_CATEGORY,
	 					news.displayCategory);
	 			values.put(
	 					NewsPlayDBStore.NewsTable.DISPLAY_CATEGORY_ID,
	 					news.displayCategoryId);
	 			values.put(NewsPlayDBStore.NewsTable.SOURCE, news.source);
	 			values.put(NewsPlayDBStore.NewsTable.LOCATION,
	 					news.location);
	 			values.put(NewsPlayDBStore.NewsTable.CONTENT, news.content);

	 			StringBuilder topics = new StringBuilder(200);

	 			for (String news_topic : news.topics) {

	 				topics.append(";").append(
	 						news_topic);

	 			}

	 			if (topics.length() > 0) {

	 				topics = topics
	 						.deleteCharAt(0);

	 			}

	 			if (topics != null) {

	 				values.put(NewsPlayDBStore.NewsTable.TOPICS_STRING,
	 						topics.toString());

	 			}

	 			values.put(
	 					NewsPlayDBStore.NewsTable.HAS_DUPLICATE_ARTICLES,
	 					news.hasDuplicateArticles ? 1 : 0);
	 			values.put(
	 					NewsPlayDBStore.NewsTable.HAS_RELATED_ARTICLES,
	 					news.hasRelatedArticles ? 1 : 0);
	 			values.put(NewsPlayDBStore.NewsTable.SOURCE_URL,
	 					news.sourceUrl);
	 			values.put(NewsPlayDBStore.NewsTable.AFFILIATE_CODE, news.affiliateCode);
	 			values.put(NewsPlayDBStore.NewsTable.LANDING_PAGE_LINK, news.landingPageLink);
	 			values.put(NewsPlayDBStore.NewsTable.HAS_COMBINED_AUDIO, news.hasCombinedAudio ? 1 : 0);
	 			values.put(NewsPlayDBStore.NewsTable.IS_FAVORITE, news.isFavorite);

	 			return values;

	 		}

	 		/**
	 		 * position is an index in mNewsArray. The first tap on a card fetches up to 50 similar
	 		 * stories, appends the card's own story, swaps the card for the first one and files
	 		 * the list under the new id. Later taps cycle through that list: for [S1, S2, O], a
	 		 * card showing S1 moves to S2, and one showing O wraps to index 3 % 3 = 0, S1.
	 		 */
	 		private void addNewSimilarStories(View view,
	 				final int position) {

	 			if (mNewsArray == null || mNewsArray.isEmpty()) {
	 				return;
	 			}

	 			String news_id = "";
	 			try {
	 				news_id = mNewsArray.get(position).id;
	 				if (TextUtils.isEmpty(news_id)) {
	 					mIsLocked.set(false);
	 					return;
	 				}
	 			} catch (Exception e) {
	 				mIsLocked.set(false);
	 			}

	 			final String articleId = news_id;
	 			
	 			mTrackerExecutorService.execute(new Runnable() {

	 				@Override
	 				public void run() {

	 					TrackerUtil.onEvent(HorizontalNewsListActivity.this, "NEWSSTORY", "More",
	 			                articleId, null);

	 				}

	 			});
	 			
				if (mSimilarNewsArray == null) {
					mSimilarNewsArray = new HashMap<String, ArrayList<News>>(50);
				}
				// An empty entry is stored before the request, so a tap while it runs takes the
				// else branch, finds nothing in the empty list and changes nothing.
				if (!mSimilarNewsArray.containsKey(articleId)) {
					mSimilarNewsArray.put(articleId, new ArrayList<News>(10));
					mExecutorService.execute(new Runnable() {

						@Override
						public void run() {

							try {

								final ArrayList<News> similarNewsArrayFromServer = GetSimilarNewsRequest
										.getInstance()
										.onRequest(getActivity(), articleId, 50);

								// On an empty response the empty entry stays, so later taps on
								// that card change nothing and do not ask again. The finally block
								// still sends WHAT_NOTIFY_DATA_SET_CHANGED, whose branch also
								// clears mIsLocked.
								if (similarNewsArrayFromServer == null
										|| similarNewsArrayFromServer.isEmpty()) {
									return;
								}

								// The rows and the maps they read change on the UI thread.
								mHandler.post(new Runnable() {

									@Override
									public void run() {

								if (mSimilarNewsArray != null
										&& !mSimilarNewsArray
										.containsKey(articleId)) {
									mSimilarNewsArray.put(articleId,
											new ArrayList<News>(10));
								}

								ArrayList<News> newsArray = mSimilarNewsArray
										.get(articleId);

								for (News similarNews : similarNewsArrayFromServer) {
									newsArray.add(similarNews);
								}

								// The bound is checked again on the UI thread because the list may
								// have changed while the request ran.
								if (mNewsArray != null
										&& position < mNewsArray.size()) {
									News oldNews = mNewsArray.get(position);
									newsArray.add(oldNews);

									// First replace DB

									replaceSimilarNews(newsArray.get(0),
											oldNews, position);

									// The list moves to the id the card now shows, so the next tap
									// on that card finds it.
									mSimilarNewsArray.put(newsArray.get(0).id, newsArray);
									mSimilarNewsArray.remove(articleId);
								}

									}

								});

							} finally {

								mHandler.sendEmptyMessage(WHAT_NOTIFY_DATA_SET_CHANGED);

							}

						}

					});
	 			} else {

					ArrayList<News> newsArray = null;

					try {
						// 1. get the same article list
						// 2. get current position new and add old new to
						// list
						// 3. according to current position and fetch the
						// next one in the array list
						long start = System.currentTimeMillis();

						newsArray = mSimilarNewsArray.get(articleId);
						News currentPositionNews = mNewsArray
								.get(position);

						// The cycle position is found by the story the card now shows; when it is
						// absent nothing changes.
						int currentNewsPosition = newsArray
								.indexOf(currentPositionNews);

						if (currentNewsPosition != -1) {

							int nextNewsPositon = currentNewsPosition + 1;
							News nextNews = newsArray
									.get(nextNewsPositon
											% newsArray.size());
							// Replace first
							// Then replace the news(Update)
							replaceSimilarNews(nextNews,
									currentPositionNews, position);
							mSimilarNewsArray.put(
									nextNews.id, newsArray);
							mSimilarNewsArray.remove(articleId);

						}
						// Logs how many milliseconds the swap took.
						Log.d(LOG_TAG, ""
								+ (System.currentTimeMillis() - start));

					} finally {

						mAdapter.notifyDataSetChanged();

					}

				}

	 			// A MORE action is reported for every tap, whether or not the card changed.
	 			mExecutorService.execute(new Runnable() {

	 						@Override
	 						public void run() {
	 					UserActionRequest.getInstance().onRequest(
										getActivity(), articleId,
	 									UserActionRequest.ItemType.NEWSARTICLE,
	 									UserActionRequest.ActionType.MORE);
	 				}

	 			});

	 		}

	 		/**
	 		 * Puts newNews into oldNews's place: it takes the old order and database _id, the row
	 		 * with that _id is rewritten with the new story's columns, the player's map and the
	 		 * current story's moreSourceNews are updated, and the list entry at position is
	 		 * swapped. Does nothing when mNewsArray is empty.
	 		 */
	 		private void replaceSimilarNews(News newNews, News oldNews,
					final int position) {

	 			if (mNewsArray == null || mNewsArray.isEmpty()) {

	 				return;

	 			}

	 			ContentValues values = getContentValuesByNews(newNews);

	 			if (values != null) {

					String oldNewsId = oldNews.id;

					newNews.newsOrder = oldNews.newsOrder;

	 				String _id = oldNews._id;
	 				newNews._id = _id;

	 				if (mNewsArray != null) {

	 					// Kept for needFling, which can no longer find the current story in the
	 					// list once it has been replaced.
	 					mPlayPosition = mNewsArray.indexOf(oldNews);

	 				}

					Uri uri = UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null);
	 				HorizontalNewsListActivity.this
	 						.getContentResolver()
	 						.update(uri, values,
	 								NewsPlayDBStore.NewsTable._ID
	 										+ " = ?",
	 								new String[] { _id });

	 				// update the news belonged to NewsPlayManager
	 				News currentNews = NewsPlayApplication
	 						.getInstance()
	 						.getNewsPlayManager()
	 						.getCurrentNews();
	 				if (currentNews != null) {

	 					currentNews.moreSourceNews = newNews;

	 				}

	 				NewsPlayApplication.getInstance()
	 						.getNewsPlayManager()
	 						.replaceNewsByNewsId(
	 								oldNews, newNews);

	 				try {

	 					mNewsArray.remove(position);
	 					mNewsArray.add(position, newNews);

	 				} catch (Exception e) {

	 				}

	 				// The old id is released so the story can be inserted again as a related
	 				// story.
	 				if (mRelatedNewsId != null
	 						&& !mRelatedNewsId.isEmpty()) {

	 					mRelatedNewsId
	 							.remove(oldNewsId);

	 				}

	 			}

	 		}

	 		/**
	 		 * Lays out n stories as n + 3 rows: row 0 and row n + 2 are transparent spacers, rows
	 		 * 1 to n are stories and row n + 1 is the refresh row. With 2 stories that is 5 rows,
	 		 * with the refresh row at 3.
	 		 */
	 		private class HorizontalNewsListAdapter
	 		extends ArrayAdapter<News> {

	 			private static final int HEADER_FOOTER_TYPE = 0;
	 			private static final int NEWS_REFRESH_TYPE = 1;
	 			private static final int NEWS_LIST_DATA_TYPE = 2;

	 			public HorizontalNewsListAdapter(Context context,
	 					ArrayList<News> objects) {

	 				super(context, R.layout.horizontal_news_list_items, objects);

	 			}

	 			@Override
	 			public int getCount() {

	 				// Counted from the map, not from mNewsArray; the code paths that change one
	 				// also change the other so the two sizes match.
	 				return (mNewsMap != null && !mNewsMap
	 						.isEmpty()) ? (mNewsMap.size() + 3) : 3;

	 			}

	 			@Override
	 			public int getViewTypeCount() {

	 				// Every type that getItemViewType can give, also while the map is still
	 				// empty: a list reads the count once, when the adapter is set.
	 				return 3;

	 			}

	 			@Override
	 			public int getItemViewType(int position) {

	 				// The same layout as getCount: the spacers at both ends, then the refresh row
	 				// just before the trailing spacer.
	 				if (position == 0
	 						|| position == (mNewsMap.size() + 2)) {

	 					return HEADER_FOOTER_TYPE;

	 				} else if (position == (mNewsMap.size() + 1)) {

	 					return NEWS_REFRESH_TYPE;

	 				}

	 				return NEWS_LIST_DATA_TYPE;

	 			}

	 			@Override
	 			public View getView(final int position,
	 					View convertView, ViewGroup parent) {

	 				int currentType = getItemViewType(position);

	 				if (currentType == HEADER_FOOTER_TYPE) {

	 					if (convertView == null) {

	 						convertView = mInflater
	 								.inflate(
	 										R.layout.layout_transparent,
	 										parent, false);

	 					}

	 				} else if (currentType == NEWS_LIST_DATA_TYPE) {

	 					News news = null;
	 					// Row r shows index r - 1; an index the list does not have throws, is
	 					// caught, and leaves news null.
	 					int dataPosition = position - 1;

	 					try {

	 						news = getItem(dataPosition);

	 					} catch (Exception e) {
	 					}

	 					convertView = bindView(news, position, convertView, parent);
	 					final View view = convertView;

	 					convertView
	 					.setOnTouchListener(new View.OnTouchListener() {

	 						@Override
	 						public boolean onTouch(View v,
	 								MotionEvent event) {

	 							mGestureListener
	 							.setPosition(position);

	 							mGestureListener.setView(view);

	 							return false;

	 						}

	 					});

	 				} else {

	 					// The refresh row is inflated once and reused.
	 					if (convertView == null) {

	 						convertView = mInflater
	 								.inflate(
	 										R.layout.news_list_refresh,
	 										parent, false);

	 					}

	 					// add refresh click listener
	 					convertView
	 					.setOnClickListener(new View.OnClickListener() {

	 						@Override
	 						public void onClick(View v) {
	 							
	 							// getAndSet lets only the first tap finish the activity; onDestroy
	 							// then sends the poll event.
	 							if (!mIsReloaded.getAndSet(true)) {
	 								HorizontalNewsListActivity.this.finish();
	 							}
	 							
	 						}

	 					});

	 				}

	 				final View view = convertView;

	 				// Every row records its list row and view in the gesture listener, so a fling
	 				// knows which card to delete; returning false leaves the touch unconsumed.
	 				convertView.setOnTouchListener(new View.OnTouchListener() {

	 					@Override
	 					public boolean onTouch(View v, MotionEvent event) {

	 						mGestureListener.setPosition(position);

	 						mGestureListener.setView(view);

	 						return false;

	 					}

	 				});

	 				return convertView;

	 			}

	 		}

	 		/**
	 		 * Records the last touched row and position; a vertical fling on it deletes it. Every
	 		 * other gesture callback falls through to the default behaviour.
	 		 */
	 		private class GestureListener
	 		extends GestureDetector.SimpleOnGestureListener {

	 			/**
	 			 * List row of the last touched card; onDeleteItem turns it into an index by
	 			 * subtracting one.
	 			 */
	 			private int mPosition;
	 			private boolean DEBUG = true;
	 			private View mView;

	 			public void setView(View view) {
	 				this.mView = view;
	 			}

	 			public void setPosition(int mPosition) {
	 				this.mPosition = mPosition;
	 			}

	 			@Override
	 			public boolean onScroll(MotionEvent e1,
	 					MotionEvent e2, float distanceX, float distanceY) {

	 				return super.onScroll(e1, e2, distanceX, distanceY);

	 			}

	 			/**
	 			 * A vertical fling on a card, past both the minimum distance and the minimum
	 			 * velocity, deletes the card: down or up as flung.
	 			 */
	 			@Override
	 			public boolean onFling(MotionEvent e1, MotionEvent e2,
	 					float velocityX, float velocityY) {

	 				// Needs the first event and a recorded card, more than 80 px of vertical
	 				// travel, more than 500 px/s vertical speed, and more vertical than horizontal
	 				// speed. The lock is tried last, so a fling that fails an earlier test does
	 				// not set it. With 120 px of travel, velocityY -900 and velocityX 200 the card
	 				// is deleted upward; velocityY > 0 sends it down.
	 				if (e1 != null && mView != null
	 						&& Math.abs(e2.getY() - e1.getY()) > FLING_MIN_DISTANCE
	 						&& Math.abs(velocityY) > FLING_MIN_VELOCITY
	 						&& Math.abs(velocityY) > Math.abs(velocityX)
	 						&& !mIsLocked.getAndSet(true)) {

	 					onDeleteItem(mView, mPosition, velocityY > 0);
	 					return true;

	 				}

	 				return super.onFling(e1, e2, velocityX, velocityY);

	 			}

	 			@Override
	 			public void onLongPress(MotionEvent e) {

	 				super.onLongPress(e);

	 			}

	 			@Override
	 			public boolean onDown(MotionEvent e) {

	 				return super.onDown(e);

	 			}

	 			@Override
	 			public void onShowPress(MotionEvent e) {

	 				super.onShowPress(e);

	 			}

	 			@Override
	 			public boolean onSingleTapUp(MotionEvent e) {

	 				return super.onSingleTapUp(e);

	 			}

	 			@Override
	 			public boolean onSingleTapConfirmed(MotionEvent e) {

	 				return super.onSingleTapConfirmed(e);

	 			}

	 			@Override
	 			public boolean onDoubleTapEvent(MotionEvent e) {

	 				return super.onDoubleTapEvent(e);

	 			}

	 			@Override
	 			public boolean onDoubleTap(MotionEvent e) {

	 				return super.onDoubleTap(e);

	 			}

	 		}

	 		/**
	 		 * Child views of a story row, found once when the row is inflated and kept in the
	 		 * row's tag.
	 		 */
	 		class ViewHolder {

	 			ImageView newsPhoto;
	 			TextView newsHeadline;
	 			WebView newsContent;
	 			TextView newsAuthor;
	 			TextView newsAffiliate;
	 			TextView newsDate;
	 			TextView newsCategory;
	 			ImageView newsFavorite;
	 			ImageView newsMoreSourcesBtn;
	 			ImageView newsAddRelatedStoriesBtn;

	 		}

	 		/**
	 		 * Carries the card and its story details from the slide-out animation's end to the
	 		 * handler, which passes them to performDismiss.
	 		 */
	 		class DeleteBean {

	 			public View view;
	 			public String newsId;
	 			public long newsOrder;
	 			public String nextNewsId;
	 			public long nextNewsOrder;
	 			public int position;

	 		}

	 	} // end of horizontalNewsListFragment Class

	} //end of HorizontalNewsListActivity Class
