/*
 * Small replacement for the SlidingMenu library (not served by any registry). The menu (behind view)
 * and the content (above view) are both in the window; showing the menu slides the content to the
 * right, leaving the behind offset of it in view, with the shadow at its left edge. A tap on the
 * uncovered content closes the menu. With TOUCHMODE_FULLSCREEN a swipe to the right opens it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Menu and content switch at once here, unlike the library, which animates the slide and follows a
 * drag.
 */
public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    /**
     * Fixed here; the library takes the shadow width from setShadowWidth.
     */
    private static final int SHADOW_WIDTH = 16;

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;
    private float fadeDegree;
    private float behindScrollScale;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private Drawable shadow;
    private boolean menuShowing;
    private float downX;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind.setVisibility(View.INVISIBLE);
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowDrawable(int resId) {
        shadow = getContext().getResources().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getContext().getResources().getDimensionPixelSize(resId);
        behind.setPadding(0, 0, behindOffset, 0);
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        menuShowing = true;
        behind.setVisibility(View.VISIBLE);
        behind.setAlpha(1f);
        behind.setTranslationX(0);
        above.setTranslationX(Math.max(0, getWidth() - behindOffset));
        invalidate();
    }

    public void showContent() {
        menuShowing = false;
        above.setTranslationX(0);
        // The behind view fades and moves by its scroll scale as the content covers it.
        behind.setAlpha(1f - fadeDegree);
        behind.setTranslationX(-behindScrollScale * behind.getWidth());
        // Hidden at once, so the fade and scroll set above never show; the library draws them
        // while the content slides.
        behind.setVisibility(View.INVISIBLE);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (menuShowing) {
            return ev.getX() >= above.getTranslationX();
        }
        if (touchModeAbove == TOUCHMODE_FULLSCREEN && ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return touchModeAbove == TOUCHMODE_FULLSCREEN && ev.getAction() == MotionEvent.ACTION_MOVE
                && ev.getX() - downX > getWidth() / 4f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean up = ev.getAction() == MotionEvent.ACTION_UP;
        if (menuShowing) {
            if (up && ev.getX() >= above.getTranslationX()) {
                showContent();
            }
            return true;
        }
        // Margin mode opens nothing here; in the library a drag from the content's left edge opens
        // the menu.
        if (touchModeAbove != TOUCHMODE_FULLSCREEN) {
            return false;
        }
        if (up && ev.getX() - downX > getWidth() / 4f) {
            showMenu();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (menuShowing && shadow != null) {
            int left = (int) above.getTranslationX();
            shadow.setBounds(left - SHADOW_WIDTH, 0, left, getHeight());
            shadow.draw(canvas);
        }
    }
}
