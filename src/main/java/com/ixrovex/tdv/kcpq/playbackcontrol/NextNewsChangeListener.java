/*
 * Single callback that receives a News for a next-item change.
 */
package com.ixrovex.tdv.kcpq.playbackcontrol;

import com.ixrovex.tdv.kcpq.model.News;

//对下一条新闻进行监听
public interface NextNewsChangeListener {
    void onNextNewsChange(News next);
}
