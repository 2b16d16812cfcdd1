package com.ixrovex.tdv.kcpq.playbackcontrol;

/**
 * 对news play state change进行监听
 *
 *
 */
public interface PlayStateChangeListener {
    void onPlayStateChange(NewsPlayState state);
}
