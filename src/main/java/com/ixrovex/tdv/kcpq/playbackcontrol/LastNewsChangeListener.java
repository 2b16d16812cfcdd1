/*
 * Callback contract that receives a News item through onLastNewsChange.
 */
package com.ixrovex.tdv.kcpq.playbackcontrol;

import com.ixrovex.tdv.kcpq.model.News;

public interface LastNewsChangeListener {
    void onLastNewsChange(News news);
}
