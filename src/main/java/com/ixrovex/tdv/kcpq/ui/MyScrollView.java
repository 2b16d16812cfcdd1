/*
 * A ScrollView that shows the flow_bar_rl_fake view in its parent once scrolling reaches the flow
 * bar container, and hides it again above that point. This only happens while
 * BrandPermission.canCategoryBarFlow() allows it. It also ignores focus requests from WebView
 * descendants. Every method looks its views up again on each call, so the fields only cache the
 * most recent lookups.
 */
package com.ixrovex.tdv.kcpq.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ixrovex.tdv.BrandPermission;
import com.ixrovex.tdv.kcpq.R;

public class MyScrollView extends ScrollView {
    private ViewGroup parent;
    private RelativeLayout flowBar;
    private RelativeLayout flowBarFake;
    private LinearLayout flowContainer;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Keep a focused WebView from making the scroll view jump to it
    @Override
    public void requestChildFocus(View child, View focused) {
        if (!(focused instanceof WebView))
            super.requestChildFocus(child, focused);
    }

    /**
     * Shows the fake bar, which lives in the parent and not in the scrolled content.
     * postInvalidate asks the parent to redraw, and it may be called from any thread.
     */
    public void flowFlowBar(){
        flowBar = (RelativeLayout)findViewById(R.id.flow_bar_rl);
        parent = (ViewGroup) getParent();
        if(parent != null){
            flowBarFake = (RelativeLayout)parent.findViewById(R.id.flow_bar_rl_fake);
            if(flowBarFake != null){
                flowBarFake.setVisibility(View.VISIBLE);
                parent.postInvalidate();
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden fake bar also takes no layout space.
     */
    public void resetFlowBar(){
        flowBar = (RelativeLayout)findViewById(R.id.flow_bar_rl);
        parent = (ViewGroup) getParent();
        if(parent != null){
            flowBarFake = (RelativeLayout)parent.findViewById(R.id.flow_bar_rl_fake);
            if(flowBarFake != null) {
                flowBarFake.setVisibility(View.GONE);
                parent.postInvalidate();
            }
        }

    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int odlt) {
        // Smooth scrolling is switched back on at every scroll callback.
        setSmoothScrollingEnabled(true);
        if(BrandPermission.canCategoryBarFlow()) {
            flowBar = (RelativeLayout) findViewById(R.id.flow_bar_rl);
            flowContainer = (LinearLayout) findViewById(R.id.flow_bar_container_ll);
            if (flowBar != null && flowContainer != null) {
                // t is the new vertical scroll offset. For example, with the container's top at
                // 400, t of 400 or more shows the fake bar and t = 399 hides it.
                if (t >= 0) {
                    if (t >= flowContainer.getTop()) {
                        flowFlowBar();
                    } else {
                        resetFlowBar();
                    }
                }
            } else {
                // When either view is missing, only a negative offset (overscroll past the top)
                // hides the bar.
                if (t < 0) {
                    resetFlowBar();
                }
            }
        }
        super.onScrollChanged(l, t, oldl, odlt);
    }
}
