/*
 * Contract for a news player: picking the next or previous News, and starting, pausing, rewinding,
 * stopping or resuming one, plus playing a bare file path. It extends
 * MediaPlayer.OnCompletionListener, so every implementation also receives the end-of-playback
 * callback.
 */
package com.ixrovex.tdv.kcpq.playbackcontrol;

import android.media.MediaPlayer;

import com.ixrovex.tdv.kcpq.model.News;

public interface NewsPlayer extends MediaPlayer.OnCompletionListener{

    public News getNextNews();

    public News getLastNews();

    public void playNews(News news, boolean auto);

    public void pauseNews(News news);

    public void rewindNews(News news);

    public void stopNews(News news);

    public void continuePlayNews(News news);

    public void playNextNews(boolean needNotify);

    public void playNextNews(News next, boolean needNotify);

    public void playLastNews(boolean needNotify);

    public void playLastNews(News last, boolean needNotify);

    public void playSingleFile(String filePath);
}
