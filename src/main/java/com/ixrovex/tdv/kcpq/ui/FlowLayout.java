/*
 * Wraps chips into rows, and unless showAll is set, shows only the first row. onMeasure measures
 * every child at its natural size, then runs place in measure-only mode to get the height.
 * onLayout runs the same place walk again to position and show or hide each child. Both passes
 * read showAll, so the height and the visible chips stay in step. Hidden chips still get bounds
 * but are GONE.
 */
package com.ixrovex.tdv.kcpq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (the topic and source chips) left to right, wrapping onto new lines. Each
 * child's LayoutParams give the space after it and below its line. Unless setShowAll(true), only the
 * first line is shown.
 */
public class FlowLayout extends ViewGroup {

    /**
     * False by default, so at first only the first row is shown.
     */
    private boolean showAll;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        public LayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        // The flag changes the height as well as visibility, so a full measure and layout must run
        // again.
        requestLayout();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params get zero spacing on both axes.
        return new LayoutParams(0, 0);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Params of another type are replaced, not converted: their sizes are dropped and spacing
        // becomes zero.
        return new LayoutParams(0, 0);
    }

    /** Places the children within width; returns the height used. With layout false it only measures. */
    private int place(int width, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean firstLine = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Wraps only when the row already holds a chip. A chip wider than the row then sits
            // alone instead of leaving an empty row. Example: width 300, no padding, x 200, child
            // 150 gives 350 > 300, so it wraps.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
                firstLine = false;
            }
            boolean shown = showAll || firstLine;
            if (layout) {
                child.setVisibility(shown ? VISIBLE : GONE);
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
            // A hidden chip neither advances x nor adds to lineHeight. Every later chip therefore
            // starts at the left padding and never wraps again. The result is paddingTop +
            // first-row height + paddingBottom.
            if (!shown) {
                continue;
            }
            x += child.getMeasuredWidth() + lp.horizontalSpacing;
            // Line height includes the spacing below, so the last row's spacing is part of the
            // returned height.
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.verticalSpacing);
        }
        return y + lineHeight + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // UNSPECIFIED lets each chip take its natural width, whatever the row width.
        int childSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        // The width is the spec size in any mode. The computed height is passed through
        // resolveSize, so an EXACTLY or AT_MOST parent limit still caps it.
        setMeasuredDimension(width, resolveSize(place(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }
}
