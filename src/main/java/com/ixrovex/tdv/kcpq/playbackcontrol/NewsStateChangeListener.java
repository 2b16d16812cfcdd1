/*
 * Three callbacks: a news id's state change, a retry, and a favorite change.
 */
package com.ixrovex.tdv.kcpq.playbackcontrol;

/**
 * 对news state的change进行监听
 *
 *
 */
public interface NewsStateChangeListener {
    void onNewsStateChange(String newsId, NewsPlayState state);
    void onRetry();
    void onFavoriteChange();
}
