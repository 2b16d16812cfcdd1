package com.ixrovex.tdv.kcpq.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * The scrolling part of the horizontal list: rows recycled by view type, drag, fling and the paged
 * fling that moves exactly one card. Every scroll ends with a card at the anchor (the left offset of
 * the last selection), reports the idle state and calls the callback's endFling.
 */
public abstract class HTDVAbsListView extends TDVAdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(HTDVAbsListView view, int scrollState);

        void onScroll(HTDVAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public interface TDVListViewCallback {
        void endFling();
    }

    private static final int PAGE_DURATION = 300;

    protected ListAdapter mAdapter;
    /** Where a card rests: its left edge this many pixels from the list's left. */
    protected int mAnchorLeft;
    protected final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    private final SparseArray<ArrayList<View>> mScrap = new SparseArray<ArrayList<View>>();
    private final FlingRunnable mFlingRunnable = new FlingRunnable();
    private OnScrollListener mOnScrollListener;
    private TDVListViewCallback mCallback;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;
    /** The finger went past the touch slop, in either direction: the touch is no click. */
    private boolean mMoved;

    public HTDVAbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    /** The gap between two rows. */
    protected abstract int dividerWidth();

    /** Moves the content dx pixels to the left (right when negative), adding and removing rows at the edges. */
    protected abstract void scrollContentBy(int dx);

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setTDVListViewCallback(TDVListViewCallback callback) {
        mCallback = callback;
    }

    public FlingRunnable getFlingRunnable() {
        return mFlingRunnable;
    }

    public void reportScrollStateChange(int newState) {
        if (newState != mScrollState) {
            mScrollState = newState;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, newState);
            }
        }
    }

    protected void invokeOnScroll() {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, mFirstPosition, getChildCount(), getCount());
        }
    }

    /** A row for the position, made from a recycled row of its type when there is one. */
    protected View obtainView(int position) {
        ArrayList<View> scrap = mScrap.get(mAdapter.getItemViewType(position));
        View convertView = scrap == null || scrap.isEmpty() ? null : scrap.remove(scrap.size() - 1);
        return mAdapter.getView(position, convertView, this);
    }

    protected void recycleView(View child, int position) {
        if (position >= mAdapter.getCount()) {
            return;
        }
        int type = mAdapter.getItemViewType(position);
        ArrayList<View> scrap = mScrap.get(type);
        if (scrap == null) {
            scrap = new ArrayList<View>();
            mScrap.put(type, scrap);
        }
        scrap.add(child);
    }

    protected void clearRecycler() {
        mScrap.clear();
    }

    /** The distance to scroll so that the card next to the anchored one (direction ±1) rests at the anchor. */
    private int distanceToPage(int direction) {
        int anchor = anchoredChild();
        if (anchor < 0) {
            return 0;
        }
        int target = anchor + direction;
        if (target >= getChildCount() && mFirstPosition + target < getCount()) {
            // The next row is not laid out yet: it starts a divider after the anchored one.
            return getChildAt(anchor).getRight() + dividerWidth() - mAnchorLeft;
        }
        if (target < 0 || target >= getChildCount()) {
            return 0;
        }
        return getChildAt(target).getLeft() - mAnchorLeft;
    }

    /** The index of the child whose left edge is nearest the anchor, -1 with no children. */
    private int anchoredChild() {
        int best = -1;
        for (int i = 0; i < getChildCount(); i++) {
            if (best < 0 || Math.abs(getChildAt(i).getLeft() - mAnchorLeft)
                    < Math.abs(getChildAt(best).getLeft() - mAnchorLeft)) {
                best = i;
            }
        }
        return best;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    mLastX = ev.getX();
                    reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mFlingRunnable.stop();
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                mMoved |= Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop;
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                if (mDragging) {
                    scrollContentBy((int) (mLastX - ev.getX()));
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mFlingRunnable.start((int) -velocity);
                    } else {
                        mFlingRunnable.settle();
                    }
                } else if (!mMoved) {
                    clickChildAt((int) ev.getX());
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mFlingRunnable.settle();
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void endTouch() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void clickChildAt(int x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()) {
                int position = mFirstPosition + i;
                performItemClick(child, position, mAdapter.getItemId(position));
                return;
            }
        }
    }

    /**
     * Scrolls the list by one card (start) or back onto the anchor (settle), then reports the idle
     * state and calls endFling. start may be called from any thread.
     */
    public class FlingRunnable implements Runnable {

        private final Scroller mScroller = new Scroller(getContext());
        private int mLastScrollX;

        /** A positive velocity moves to later cards, a negative one to earlier cards; one card either way. */
        public void start(final int initialVelocity) {
            post(new Runnable() {
                @Override
                public void run() {
                    scrollBy(distanceToPage(initialVelocity > 0 ? 1 : -1));
                }
            });
        }

        void settle() {
            int anchor = anchoredChild();
            scrollBy(anchor < 0 ? 0 : getChildAt(anchor).getLeft() - mAnchorLeft);
        }

        void stop() {
            removeCallbacks(this);
            mScroller.forceFinished(true);
        }

        private void scrollBy(int distance) {
            stop();
            if (distance == 0) {
                finish();
                return;
            }
            mLastScrollX = 0;
            mScroller.startScroll(0, 0, distance, 0, PAGE_DURATION);
            ViewCompat.postOnAnimation(HTDVAbsListView.this, this);
        }

        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int x = mScroller.getCurrX();
            scrollContentBy(x - mLastScrollX);
            mLastScrollX = x;
            if (more && !mScroller.isFinished()) {
                ViewCompat.postOnAnimation(HTDVAbsListView.this, this);
            } else {
                finish();
            }
        }

        private void finish() {
            reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
            if (mCallback != null) {
                mCallback.endFling();
            }
        }
    }
}
