/*
 * Base for adapter-backed views. It keeps mFirstPosition, which subclasses must keep matched to
 * their first child, and the click listener. The visible range comes from that field and the child
 * count, and the count from the adapter.
 */
package com.ixrovex.tdv.kcpq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view whose children come from an Adapter, as AdapterView for the horizontal list.
 */
public abstract class TDVAdapterView<T extends Adapter> extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClick(TDVAdapterView<?> parent, View view, int position, long id);
    }

    /** The adapter position of the first child. */
    protected int mFirstPosition;
    private OnItemClickListener mOnItemClickListener;

    public TDVAdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract T getAdapter();

    public abstract void setAdapter(T adapter);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Returns false with no listener, so the caller can tell that no one handled the click.
     */
    public boolean performItemClick(View view, int position, long id) {
        if (mOnItemClickListener == null) {
            return false;
        }
        mOnItemClickListener.onItemClick(this, view, position, id);
        return true;
    }

    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    public int getLastVisiblePosition() {
        // With no children this is mFirstPosition - 1. With first 4 and 3 children it is 6.
        return mFirstPosition + getChildCount() - 1;
    }

    public int getCount() {
        T adapter = getAdapter();
        // No adapter counts as empty.
        return adapter == null ? 0 : adapter.getCount();
    }
}
