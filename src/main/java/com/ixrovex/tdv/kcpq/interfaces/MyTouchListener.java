/*
 * One method that receives a MotionEvent and returns a boolean.
 */
package com.ixrovex.tdv.kcpq.interfaces;

import android.view.MotionEvent;

public interface MyTouchListener {
    public boolean onTouchEvent(MotionEvent event);
}
