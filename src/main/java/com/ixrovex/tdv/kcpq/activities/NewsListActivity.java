/*
 * Shows the news rows whose availability is "1" and finishes itself after 30 seconds without a
 * touch. onCreate puts a NewsListFragment in the content frame and a menu fragment behind it. On a
 * background thread it also schedules a repeating AlarmManager broadcast to NewsListAlarmReceiver,
 * and every dispatched touch cancels and reschedules that alarm. When the alarm fires, the
 * receiver posts MSG_FINISH_ACTIVITY to the static NewsListHandler, which finishes the activity. A
 * row's close button slides the row out, sets its availability to "0" and requeries; onDestroy
 * sets availability back to "1" across the news table.
 */
package com.ixrovex.tdv.kcpq.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.fragments.MenuTempFragment;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.kcpq.ui.TDVHeaderRelativeLayout;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NewsListActivity extends BaseActivity {
    private static final String LOG_TAG = "[TDV]" + NewsListActivity.class.getSimpleName();
    /**
     * Used both as the delay before the first alarm and as the repeat interval, in milliseconds of
     * elapsed realtime.
     */
    private static final long TIMEOUT_30_SEC = 30000;
    /**
     * Action set on the alarm intent; NewsListAlarmReceiver ignores broadcasts that carry any
     * other action.
     */
    private static final String RECEIVER_ACTION = "com.ixrovex.tdv.kcpq.activities.NewsListActivity.RECEIVER_ACTION";
    /* Message that finishes the activity */
    private static final int MSG_FINISH_ACTIVITY = 100;
    /**
     * Static so the static NewsListAlarmReceiver can reach it; each onCreate replaces it with a
     * handler bound to the newest instance, and the receiver sends nothing while it is still null.
     */
    private static NewsListHandler mHandler;
    protected Fragment mBehindContent;
    // Content view above with fragment
    private Fragment mListAboveContent;
    /**
     * A NewsListFragment made only to receive touch notifications and never added to the fragment
     * manager; its onTouchEvent needs no view because it only calls this activity's timer methods.
     */
    private NewsListInterface mNewsListInterface;
    private AlarmManager mAlarmManager;
    private PendingIntent mSender;
    private Intent mIntent;
    // Thread pool
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate()");
        // The list fragment is an inner class, which the FragmentManager cannot rebuild when the
        // activity is restored: the fragments start anew instead.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Assigned before the alarm is scheduled, so the receiver already has a handler when the
        // first broadcast arrives 30 seconds later.
        mHandler = new NewsListHandler(this);

        mNewsListInterface = new NewsListFragment();

        // Scheduling runs on the single-thread executor, off the main thread; a touch that arrives
        // before it runs is still handled, because cancelTimer builds the intent and PendingIntent
        // itself when they are null.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                setTimer();
            }
        });

        // A fragment stored under the key "mContent" is reused; when there is none, a new list
        // fragment is made below.
        if (savedInstanceState != null) {
            mListAboveContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        }
        if (mListAboveContent == null) {
            mListAboveContent = new NewsListFragment();
        }
        // Display the fragment as content view
        setContentView(R.layout.content_frame);
        // replace rather than add, so the content frame ends up holding only this one fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, mListAboveContent)
                .commit();

        // Set the menu view behind the content
        setBehindContentView(R.layout.menu_frame);

        // The menu fragment is added unless the fragment manager already holds it, which avoids
        // adding a second copy.
        if (this.getSupportFragmentManager().findFragmentById(R.id.menu_frame) == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            mBehindContent = new MenuTempFragment();
            t.replace(R.id.menu_frame, mBehindContent);
            t.commit();
        } else {
            mBehindContent = this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }

        SlidingMenu sm = getSlidingMenu();
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        sm.setBehindScrollScale(0);
        // With TOUCHMODE_NONE, swipes on the content do not drag the menu open.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);

        final Tracker easyTracker = EasyTracker.getInstance(this);
        // Sets the screen name parameter, so the app-view hit sent on the next line is recorded as
        // "List View".
        easyTracker.set("&cd", "List View");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    /**
     * Builds the broadcast intent for NewsListAlarmReceiver and its PendingIntent, then starts the
     * repeating alarm.
     */
    private void setTimer() {
        mIntent = new Intent(NewsListActivity.this, NewsListAlarmReceiver.class);
        mIntent.setAction(RECEIVER_ACTION);
        // Request code 0, the same component and the same action let cancelTimer's own
        // getBroadcast call yield a matching PendingIntent, which AlarmManager.cancel needs in
        // order to find this alarm.
        mSender = PendingIntent.getBroadcast(NewsListActivity.this, 0, mIntent, 0);
        setTimerRepeating();
    }

    /**
     * Reads mSender, so setTimer or cancelTimer must have built it first. ELAPSED_REALTIME_WAKEUP
     * counts from boot, sleep included, and wakes the device: at elapsedRealtime 100000 the first
     * broadcast is due at 130000, then every 30000 ms after that.
     */
    private void setTimerRepeating() {
        long firstTime = android.os.SystemClock.elapsedRealtime();
        firstTime += TIMEOUT_30_SEC;
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Schedule the alarm!
        mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                firstTime, TIMEOUT_30_SEC, mSender);
    }

    /**
     * Rebuilds any missing intent, PendingIntent or AlarmManager, so it works even before setTimer
     * has run on the executor thread, then cancels whatever alarm matches that PendingIntent.
     */
    private void cancelTimer() {
        if (mSender == null) {
            if (mIntent == null) {
                mIntent = new Intent(NewsListActivity.this, NewsListAlarmReceiver.class);
                mIntent.setAction(RECEIVER_ACTION);
            }
            mSender = PendingIntent.getBroadcast(NewsListActivity.this, 0, mIntent, 0);
        }
        if (mAlarmManager == null) {
            mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        }
        mAlarmManager.cancel(mSender);
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");
        super.onDestroy();
        /* Cancel the alarm timer */
        cancelTimer();
        // The update passes no selection, so it applies to the whole news table URI and brings
        // back rows hidden with the close button for the next list.
        ContentValues values = new ContentValues();
        values.put(NewsPlayDBStore.NewsTable.AVAILABILITY, "1");
        getContentResolver().update(UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null),
                values, null, null);
    }

    /**
     * Each touch in the window restarts the 30-second countdown before the event reaches any view;
     * the event is then dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        /* Reset the timer when user interaction */
        mNewsListInterface.onTouchEvent();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Callback through which the activity reports each touch it dispatches.
     */
    private interface NewsListInterface {
        void onTouchEvent();
    }

    /**
     * A non-static inner class, so it calls the activity's getContentResolver, findViewById,
     * startManagingCursor and timer methods directly.
     */
    public class NewsListFragment extends ListFragment implements NewsListInterface {
        /**
         * Coordinates of the previous touch event, updated on every down and move, so deltas are
         * measured per event and not across the whole gesture.
         */
        private float lastX = 0, lastY = 0;
        private int mHeaderHeight;
        private TDVHeaderRelativeLayout mHeaderRelativeLayout;
        private boolean mIsTitleHide = false;
        /**
         * True while a header animation runs; the touch listener ignores events until it ends, so
         * a collapse and an expand never overlap.
         */
        private boolean mIsAnim = false;

        private NewsListAdapter mListAdapter;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            Log.d(LOG_TAG, "onActivityCreated()");
            super.onActivityCreated(savedInstanceState);
            // Only rows with availability "1" are listed; rows hidden with the close button hold
            // "0".
            Cursor c = getContentResolver().query(
                    UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null),
                    null,
                    NewsPlayDBStore.NewsTable.AVAILABILITY + " = ?",
                    new String[]{"1"},
                    null
            );
            // The activity then handles this cursor across its own lifecycle, deactivating it on
            // stop and requerying it on restart.
            startManagingCursor(c);

            mListAdapter = new NewsListAdapter(getActivity(), c);
            setListAdapter(mListAdapter);

            // The header is looked up in the activity's layout, not the fragment's; the touch
            // listener animates its height.
            mHeaderRelativeLayout = (TDVHeaderRelativeLayout) findViewById(R.id
                    .news_list_header);
            mHeaderRelativeLayout.mNewsList.setImageResource(R.drawable.icon_player_list);
            mHeaderRelativeLayout.invalidate();

            // Full header height in pixels: the end value for expanding and the start value for
            // collapsing.
            mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);

            // Vertical swipes on the list collapse or expand the header; the listener always
            // returns false, so the ListView still scrolls and gets its clicks.
            getListView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mIsAnim)
                        return false;

                    int action = event.getAction();
                    float x = event.getX();
                    float y = event.getY();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            lastY = y;
                            lastX = x;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Screen y grows downward, so y greater than lastY means the finger
                            // moved down.
                            float dY = Math.abs(y - lastY);
                            float dX = Math.abs(x - lastX);
                            boolean down;
                            if (y > lastY) {
                                down = true;
                            } else {
                                down = false;
                            }
                            lastY = y;
                            lastX = x;

                            // Only a mostly vertical step counts: under 8 px sideways and over 8
                            // px vertically. For example, lastY 200 to y 190 with dX 3 gives dY 10
                            // moving up, so the header collapses.
                            if (dX < 8 && dY > 8 && !down) {
                                Log.d(LOG_TAG, "up..." + mHeaderHeight);
                                // Collapses only from full height; a header that is partly open or
                                // already hidden is left as it is.
                                if (mHeaderRelativeLayout.getLayoutParams().height < mHeaderHeight)
                                    return false;
                                // Animates the height from full to 0 over 300 ms, writing each
                                // value into the header's layout params.
                                ValueAnimator animator = ValueAnimator.ofInt(mHeaderHeight, 0)
                                        .setDuration(300);
                                animator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        mIsAnim = false;
                                    }
                                });
                                animator.addUpdateListener(
                                        new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(
                                                    ValueAnimator valueAnimator) {
                                                RelativeLayout.LayoutParams header_lp =
                                                        (RelativeLayout.LayoutParams)
                                                                mHeaderRelativeLayout
                                                                        .getLayoutParams();
                                                header_lp.height = (Integer) valueAnimator
                                                        .getAnimatedValue();
                                                mHeaderRelativeLayout.setLayoutParams(header_lp);
                                            }
                                        });
                                animator.start();
                            } else if (dX < 8 && dY > 8 && down) {
                                Log.d(LOG_TAG, "down..." + mHeaderHeight);
                                // Expands only when the header is fully hidden, at height 0.
                                if (mHeaderRelativeLayout.getLayoutParams().height > 0)
                                    return false;
                                ValueAnimator animator = ValueAnimator.ofInt(0, mHeaderHeight)
                                        .setDuration(300);
                                animator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        mIsAnim = false;
                                    }
                                });
                                animator.addUpdateListener(
                                        new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(
                                                    ValueAnimator valueAnimator) {
                                                RelativeLayout.LayoutParams header_lp =
                                                        (RelativeLayout.LayoutParams)
                                                                mHeaderRelativeLayout
                                                                        .getLayoutParams();
                                                header_lp.height = (Integer) valueAnimator
                                                        .getAnimatedValue();
                                                mHeaderRelativeLayout.setLayoutParams(header_lp);
                                            }
                                        });
                                animator.start();
                            } else {
                                // Steps that are too small or too sideways leave mIsAnim
                                // unchanged.
                                break;
                            }
                            // Set once either animation has started; the animation's end listener
                            // clears it.
                            mIsAnim = true;
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        }

        @Override
        public void onTouchEvent() {
            // Reset the alarm timer
            resetTimer();
        }

        /**
         * Cancels and then reschedules, so the next alarm is due 30 seconds after this touch.
         */
        private void resetTimer() {
            cancelTimer();
            setTimerRepeating();
        }

        /**
         * Rows set their own click listeners in the adapter, so this only logs.
         */
        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            Log.i("NewsListFragment", "Item clicked: " + id);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            Log.d(LOG_TAG, "onCreateView()");
            return inflater.inflate(R.layout.news_list, null);
        }

        /**
         * Shrinks the dismissed row to 1 px over 300 ms. It then resets the view and swaps in a
         * fresh cursor that leaves out the row just marked unavailable.
         */
        private void performDismiss(final View dismissView,
                                    final int dismissPosition) {
            final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
            // Height before shrinking, used afterwards to give the recycled view back its size.
            final int originalHeight = dismissView.getHeight();

            ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(300);

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The reset comes before the cursor swap, so the reused row view is back to
                    // normal when the list rebinds.
                    removePendingDismisses(originalHeight);
                    Cursor fresh = getContentResolver().query(
                            UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null), null,
                            NewsPlayDBStore.NewsTable.AVAILABILITY + " = ?",
                            new String[]{"1"}, null);
                    // changeCursor closes the old cursor, which a restart must not requery: the
                    // new one is managed in its place.
                    stopManagingCursor(mListAdapter.getCursor());
                    // The fresh cursor takes the old one's place under activity management.
                    startManagingCursor(fresh);
                    mListAdapter.changeCursor(fresh);
                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    lp.height = (Integer) valueAnimator.getAnimatedValue();
                    dismissView.setLayoutParams(lp);
                }
            });

            // Recorded before the animation starts, so the end listener finds it in
            // pendingDismisses.
            pendingDismisses.add(new PendingDismissData(dismissPosition,
                    dismissView));

            animator.start();
        }

        /**
         * Rows being dismissed; performDismiss fills this list and removePendingDismisses empties
         * it.
         */
        private ArrayList<PendingDismissData> pendingDismisses = new ArrayList<PendingDismissData>();

        /**
         * Resets every pending row view to full opacity, no horizontal offset and the given
         * height, so ListView can reuse it as a plain row, then empties the list. All rows get the
         * height measured for the row whose animation just ended.
         */
        private void removePendingDismisses(int originalHeight) {
            // Sort by descending position
            Collections.sort(pendingDismisses);
            int[] dismissPositions = new int[pendingDismisses.size()];
            for (int i = pendingDismisses.size() - 1; i >= 0; i--) {
                dismissPositions[i] = pendingDismisses.get(i).position;
            }

            for (PendingDismissData pendingDismiss : pendingDismisses) {
                if (pendingDismiss.view != null) {
                    ViewHelper.setAlpha(pendingDismiss.view, 1f);
                    ViewHelper.setTranslationX(pendingDismiss.view, 0);
                    ViewGroup.LayoutParams lp = pendingDismiss.view
                            .getLayoutParams();
                    lp.height = originalHeight;
                    pendingDismiss.view.setLayoutParams(lp);
                }
            }

            pendingDismisses.clear();
        }

        /**
         * One dismiss: the adapter position and the row view being collapsed.
         */
        class PendingDismissData implements Comparable<PendingDismissData> {
            public int position;
            public View view;

            public PendingDismissData(int position, View view) {
                this.position = position;
                this.view = view;
            }

            /**
             * Reversed order: for records at 2 and 5, the record at 2 compares as 5 - 2 = 3, so
             * Collections.sort puts 5 before 2.
             */
            @Override
            public int compareTo(PendingDismissData other) {
                // Sort by descending position
                return other.position - position;
            }
        }

        /**
         * Rows are bound in getView, which reads the cursor itself; bindView is left empty.
         */
        private class NewsListAdapter extends ResourceCursorAdapter {
            private static final int ADAPTER_LENGTH = 30;
            private LayoutInflater mInflater;
            private Bitmap mCloseBtn;
            private Bitmap mNewsIcon;

            /**
             * autoRequery false means the cursor is not requeried on content changes; after a
             * dismiss, changeCursor refreshes the list. The two bitmaps are decoded once and
             * shared by every row.
             */
            public NewsListAdapter(Context context, Cursor c) {
                super(context, R.layout.news_list_items, c, false);
                mInflater = LayoutInflater.from(context);
                mNewsIcon = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.news_list_img_default);
                mCloseBtn = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon_tap_close);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
            }

            /**
             * Reuses a recycled view and its ViewHolder when one is given, moves the cursor to
             * position and fills in the texts. Listeners are set anew each time, so they capture
             * this row's ids and position.
             */
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.news_list_items, null);
                    /*
                     *	The first time the item view is created, create a holder,
                     *	fill it with the item's child views and set it as convertView's tag
                     */
                    holder = new ViewHolder();
                    holder.location = (TextView) convertView.findViewById(R.id.news_location);
                    holder.icon = (ImageView) convertView.findViewById(R.id.news_icon);
                    holder.closeBtn = (ImageView) convertView.findViewById(R.id.news_close_btn);
                    holder.title = (TextView) convertView.findViewById(R.id.news_title);
                    convertView.setTag(holder);
                } else {
                    /* Get the holder if the view has been created */
                    holder = (ViewHolder) convertView.getTag();
                }

                Cursor c = getCursor();
                // A position the cursor cannot reach is an error rather than an empty row.
                if (!c.moveToPosition(position)) {
                    throw new IllegalStateException("couldn't move cursor to position " + position);
                }
                holder.icon.setImageBitmap(mNewsIcon);
                holder.closeBtn.setImageBitmap(mCloseBtn);
                holder.location.setText(c.getString(c.getColumnIndex(NewsPlayDBStore.NewsTable
                        .DISPLAY_CATEGORY)));
                holder.title.setText(c.getString(c.getColumnIndex(NewsPlayDBStore.NewsTable
                        .HEADLINE)));

                // _id picks the row for the availability update; ID and NEWS_ORDER are passed to
                // the player.
                final int _id = c.getInt(c.getColumnIndex(NewsPlayDBStore.NewsTable._ID));
                final String news_id = c.getString(c.getColumnIndex(NewsPlayDBStore
                        .NewsTable.ID));
                final long news_order = c.getLong(c.getColumnIndex(NewsPlayDBStore.NewsTable
                        .NEWS_ORDER));

                final View view = convertView;
                // Tapping a row starts playback of that news item and opens MainActivity.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewsPlayManager playManager =
                                NewsPlayApplication.getInstance().getNewsPlayManager();
                        playManager.playNews(news_id, news_order);

                        startActivity(new Intent(NewsListActivity.this, MainActivity.class));
                    }
                });

                // Slides the row right by its own width over 300 ms, then marks it unavailable and
                // collapses it.
                holder.closeBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ViewPropertyAnimator.animate(view)
                                .translationX(view.getWidth())
                                .setDuration(300)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // The row is set to "0" through its _id URI before
                                        // performDismiss requeries, so the fresh cursor no longer
                                        // contains it.
                                        ContentValues values = new ContentValues();
                                        values.put(NewsPlayDBStore.NewsTable.AVAILABILITY,
                                                "0");
                                        getContentResolver().update(
                                                UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME,
                                                        String.valueOf(_id)),
                                                values,
                                                null,
                                                null
                                        );

                                        performDismiss(view, position);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                });
                    }
                });
                return convertView;
            }

            /**
             * Child views looked up once per inflated row and kept in the row's tag.
             */
            class ViewHolder {
                TextView location;
                ImageView icon;
                ImageView closeBtn;
                TextView title;
            }
        }
    }

    /* Timer handler */
    public static class NewsListAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only RECEIVER_ACTION triggers the finish. Posting to mHandler runs the finish on the
            // thread that built the handler, the one that ran onCreate.
            String action = intent.getAction();
            if (RECEIVER_ACTION.equals(action)) {
                Log.d(LOG_TAG, "The News List Activity will be finished...");
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_FINISH_ACTIVITY);
                }
            }
        }
    }

    /**
     * Finishes the activity it was built with when MSG_FINISH_ACTIVITY arrives; every message then
     * also goes to Handler's default handling.
     */
    private static class  NewsListHandler extends Handler {
        private Activity mActivity;

        public NewsListHandler(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_FINISH_ACTIVITY) {
                if (mActivity != null) {
                    mActivity.finish();
                }
            }

            super.handleMessage(msg);
        }
    }
}
