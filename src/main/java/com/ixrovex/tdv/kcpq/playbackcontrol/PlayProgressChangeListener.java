package com.ixrovex.tdv.kcpq.playbackcontrol;

/**
 * 对news play progress change进行监听；
 *
 *
 */
public interface PlayProgressChangeListener {
    void onPlayProgressChange();
}
