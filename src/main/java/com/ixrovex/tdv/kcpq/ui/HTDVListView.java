package com.ixrovex.tdv.kcpq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.ixrovex.tdv.kcpq.R;

/**
 * A horizontal list: adapter rows side by side, R.dimen.horizontal_list_divider_width apart. The
 * adapter's count may change without a notification; the rows follow it at the next layout or
 * scroll. The list ends where its second-last row meets the right edge: the last row, a spacer,
 * stays beyond it, so a list scrolled to its end has the second-last row as its last one on show.
 */
public class HTDVListView extends HTDVAbsListView {

    private final int mDividerWidth;
    /** Left edge of the first child, kept across layouts. */
    private int mFirstLeft;
    private int mPendingPosition = -1;

    public HTDVListView(Context context) {
        this(context, null);
    }

    public HTDVListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HTDVListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDividerWidth = context.getResources().getDimensionPixelSize(R.dimen.horizontal_list_divider_width);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        removeAllViewsInLayout();
        clearRecycler();
        mFirstPosition = 0;
        mFirstLeft = 0;
        requestLayout();
    }

    /** Places the row at position with its left edge x pixels from the list's left, now or at the first layout. */
    public void setSelectionFromLeft(int position, int x) {
        mPendingPosition = position;
        mAnchorLeft = x;
        requestLayout();
    }

    @Override
    protected int dividerWidth() {
        return mDividerWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mAdapter == null) {
            return;
        }
        if (mPendingPosition >= 0) {
            mFirstPosition = mPendingPosition;
            mFirstLeft = mAnchorLeft;
            mPendingPosition = -1;
        } else if (getChildCount() > 0) {
            mFirstLeft = getChildAt(0).getLeft();
        }
        for (int i = 0; i < getChildCount(); i++) {
            recycleView(getChildAt(i), mFirstPosition + i);
        }
        removeAllViewsInLayout();
        int count = getCount();
        if (count == 0) {
            mFirstPosition = 0;
            return;
        }
        mFirstPosition = Math.max(0, Math.min(mFirstPosition, count - 1));
        addRow(mFirstPosition, mFirstLeft, true);
        fillEdges();
        invokeOnScroll();
    }

    @Override
    protected void scrollContentBy(int dx) {
        dx = Math.min(dx, roomToTheEnd());
        if (getChildCount() == 0 || dx == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(-dx);
        }
        // Rows that left the view go to the recycler.
        while (getChildCount() > 1 && getChildAt(0).getRight() < 0) {
            recycleView(getChildAt(0), mFirstPosition);
            removeViewInLayout(getChildAt(0));
            mFirstPosition++;
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() > getWidth()) {
            recycleView(getChildAt(getChildCount() - 1), mFirstPosition + getChildCount() - 1);
            removeViewInLayout(getChildAt(getChildCount() - 1));
        }
        fillEdges();
        invalidate();
        invokeOnScroll();
    }

    /** How far the content may still move to the left before the list's end meets its right edge. */
    private int roomToTheEnd() {
        int end = getCount() - 2 - mFirstPosition;
        if (end >= getChildCount()) {
            return Integer.MAX_VALUE;
        }
        return end < 0 ? 0 : Math.max(0, getChildAt(end).getRight() - getWidth());
    }

    /** Adds rows at the right while there is room and rows left, then at the left likewise. */
    private void fillEdges() {
        int count = getCount();
        View last = getChildAt(getChildCount() - 1);
        while (last.getRight() + mDividerWidth < getWidth() && mFirstPosition + getChildCount() < count) {
            last = addRow(mFirstPosition + getChildCount(), last.getRight() + mDividerWidth, true);
        }
        View first = getChildAt(0);
        while (first.getLeft() - mDividerWidth > 0 && mFirstPosition > 0) {
            mFirstPosition--;
            first = addRow(mFirstPosition, first.getLeft() - mDividerWidth, false);
        }
    }

    /** Lays out the row of position with its left edge (atEnd) or its right edge (at the start) at edge. */
    private View addRow(int position, int edge, boolean atEnd) {
        View child = obtainView(position);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, atEnd ? -1 : 0, lp, true);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        int width = child.getMeasuredWidth();
        int left = atEnd ? edge : edge - width;
        child.layout(left, getPaddingTop(), left + width, getPaddingTop() + height);
        return child;
    }
}
