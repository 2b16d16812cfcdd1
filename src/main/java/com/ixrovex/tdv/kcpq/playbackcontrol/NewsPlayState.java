/*
 * Five play states a news item can be in.
 */
package com.ixrovex.tdv.kcpq.playbackcontrol;

/**
 * 正在播放的新闻状态
 *
 *
 */
public enum NewsPlayState {
    PLAY, STOP, NONE, PAUSE,INIT
}
