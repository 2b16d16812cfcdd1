/*
 * Implements NewsPlayer by stepping through the list held by NewsPlayManager in order and by
 * sending intents with PLAY_SERVICE_ACTION to a play service. The next and previous lookups read
 * the list and the current news from the manager on every call. Playing a news item first starts
 * buffering and updates the notification. When paused, it then only records the item as current;
 * otherwise it sets PLAY, stops the service if a different id is current, and starts it with
 * PLAY_NEW_RESOURCE. onCompletion chains into playNextNews, so playback keeps advancing until
 * getNextNews returns null at the end of the list.
 */
package com.ixrovex.tdv.kcpq.playbackcontrol;

import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.utils.TDVConstants;

import java.util.List;

public class NewsSequencePlayer implements NewsPlayer {

    private static final String TAG = "NewsSequencePlayer";
    /**
     * Public static and mutable. This count is passed to getNextNewsList on every playNews to
     * choose which items to buffer.
     */
    public static int bufferNumber = 10;

    /**
     * Overwritten from the manager on each next or previous lookup, so it only holds the most
     * recently read list.
     */
    private List<News> newsList;

    /**
     * This method will be invoked when the media file is finished
     * playing to the end.
     *
     * @param mp the MediaPlayer that reached the end of the file
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        // A completion reported at position 0 neither marks the current news STOP nor advances.
        // Any other position stops the current item and plays the next one with listeners
        // notified.
        if(mp.getCurrentPosition() != 0) {
            News wating = NewsPlayApplication.getInstance().getNewsPlayManager().getCurrentNews();
            if(wating  != null)
                wating.setState(NewsPlayState.STOP);

            playNextNews(true);
        }
        Log.i(TAG, "======isPlaying" + mp.isPlaying());
        Log.i(TAG, "======mp.getCurrentPosition()" + mp.getCurrentPosition());
    }

    /**
     * Matches the current news with indexOf, so News.equals decides the match. Returns null when
     * the list is null or empty, the current news is null, no match is found, or the current news
     * is the last item. For a list of 5, a current item at index 2 yields index 3, and one at
     * index 4 yields null.
     */
    @Override
    public News getNextNews() {
        News next = null;
        newsList = NewsPlayApplication.getInstance().getNewsPlayManager().getNewsList();
        if(newsList != null && !newsList.isEmpty()){
            News current = NewsPlayApplication.getInstance().getNewsPlayManager().getCurrentNews();
            int position;
            if(current != null){
                position = newsList.indexOf(current);

                // When the current news is not in the list, its moreSourceNews is looked up
                // instead and then cleared, so this fallback works at most once for that news.
                if (position == -1 && current.moreSourceNews != null) {
                    Log.w(TAG, "moreSourceNews is not empty");
                    position = newsList.indexOf(current.moreSourceNews);
                    current.moreSourceNews = null;
                }


                if(position != -1){
                    if (position == (newsList.size() - 1))
                        Log.i(TAG, "this news is the end of news list");
                    else {
                        ++position;
                        if(position >= 0 && position < newsList.size()){
                            next = newsList.get(position);
                        }
                    }
                }

            }else{
                Log.e(TAG, "getNextNews()-> current news is null");
            }
        }
        return next;
    }

    /**
     * Mirrors getNextNews, stepping back one item. It returns null when the current news is first
     * (index 0), is not found, or is null; the null case is not logged here. A current item at
     * index 3 yields index 2.
     */
    @Override
    public News getLastNews() {
        News last = null;
        newsList = NewsPlayApplication.getInstance().getNewsPlayManager().getNewsList();
        if(newsList != null && !newsList.isEmpty()){
            News current = NewsPlayApplication.getInstance().getNewsPlayManager().getCurrentNews();
            int position;
            if(current != null){
                position = newsList.indexOf(current);

                if (position == -1 && current.moreSourceNews != null) {
                    Log.w(TAG, "moreSourceNews is not empty");
                    position = newsList.indexOf(current.moreSourceNews);
                    current.moreSourceNews = null;
                }
                if(position != -1 && position != 0){
                    --position;
                    if(position >= 0){
                        last = newsList.get(position);
                    }
                }
            }
        }

        return last;
    }

    /**
     * Returns early for a null news, or, with a log entry, when there is no manager. Buffering and
     * the notification update happen before the state check, so they run in the paused case too.
     */
    @Override
    public void playNews(News news, boolean auto) {
        if(news != null){
            News temp;
            NewsPlayManager mEngine = NewsPlayApplication.getInstance().getNewsPlayManager();
            if (mEngine == null) {
                Log.e(TAG, "play news error ,as newsPlayManager is null, news's headline = " + news.headline);
                return;
            }

            // The list the manager returns for this news and bufferNumber is handed straight to
            // the buffer manager.
            List<News> bufferNews = mEngine.getNextNewsList(news, bufferNumber);
            NewsPlayApplication.getInstance().getBufferNewsManager().startBufferNews(bufferNews);

            NewsPlayApplication.getInstance().getNewsPlayNotificationManager().setNotification(news);

            NewsPlayState oldState = mEngine.getNewsPlayState();
            // When paused, only the current news is replaced and no intent reaches the service.
            if (oldState == NewsPlayState.PAUSE) {
                mEngine.setCurrentNews(news, auto);
            } else {
                //update the state
                mEngine.setNewsPlayState(NewsPlayState.PLAY);

                //start new news to play.
                Intent svrIntent = new Intent();
                svrIntent.setAction(TDVConstants.PLAY_SERVICE_ACTION);
                svrIntent.putExtra(TDVConstants.INTENT_EXTRA_NEWS_ID, news.id);
                svrIntent.putExtra(TDVConstants.INTENT_EXTRA_NEWS_ORDER, news.newsOrder);
                svrIntent.putExtra(TDVConstants.PLAY_OPERATION, TDVConstants.PLAY_NEW_RESOURCE);

                // stop current news
                temp = mEngine.getCurrentNews();
                // The running service is stopped and the current news replaced only when a
                // different id is current. When nothing is current or the ids match, the service
                // is started with no stop first and the current news is not changed here.
                if (temp != null && !temp.id.equals(news.id)) {
                    NewsPlayApplication.getInstance().stopService(svrIntent);
                    Log.i(TAG, "changes news Play from " + temp.id + "  to " + news.id);
                    mEngine.setCurrentNews(news, auto);
                }

                // start play news service
                NewsPlayApplication.getInstance().startService(svrIntent);

                mEngine.setPlayingNews(news);

            }
        }
    }

    /**
     * Delivers the pause as a command through startService, identified by id and order; the
     * manager's state is not changed here.
     */
    @Override
    public void pauseNews(News news) {
        if(news != null){
            Intent svrIntent = new Intent();
            svrIntent.setAction(TDVConstants.PLAY_SERVICE_ACTION);
            svrIntent.putExtra(TDVConstants.INTENT_EXTRA_NEWS_ID, news.id);
            svrIntent.putExtra(TDVConstants.INTENT_EXTRA_NEWS_ORDER, news.newsOrder);
            svrIntent.putExtra(TDVConstants.PLAY_OPERATION, TDVConstants.PAUSE_ACTION);

            // pause play news service
            NewsPlayApplication.getInstance().startService(svrIntent);
        }
    }

    /**
     * Sets the news progress to 0 locally before asking the service to rewind.
     */
    @Override
    public void rewindNews(News news) {
        if(news != null){
            news.setProgress(0);
            Intent svrIntent = new Intent();
            svrIntent.setAction(TDVConstants.PLAY_SERVICE_ACTION);
            svrIntent.putExtra(TDVConstants.INTENT_EXTRA_NEWS_ID, news.id);
            svrIntent.putExtra(TDVConstants.INTENT_EXTRA_NEWS_ORDER, news.newsOrder);
            svrIntent.putExtra(TDVConstants.PLAY_OPERATION, TDVConstants.REWIND);

            // rewind play news service
            NewsPlayApplication.getInstance().startService(svrIntent);
        }
    }

    /**
     * A null result from getNextNews makes this a no-op.
     */
    @Override
    public void playNextNews(boolean needNotify) {
        News next = getNextNews();
        playNextNews(next, needNotify);
    }

    /**
     * When paused, next becomes current and appears in the notification but is not played;
     * otherwise it is played and a PLAY change is reported. setCurrentNews runs in both branches,
     * so next is current even when playNews skipped that step because the ids matched. The
     * progress listeners are always notified, and the next-news listeners only when needNotify is
     * true.
     */
    @Override
    public void playNextNews(News next, boolean needNotify) {
        if(next != null){
            NewsPlayManager engine = NewsPlayApplication.getInstance().getNewsPlayManager();
            if(engine != null){
                // The manager is given the next item before any state change.
                engine.addMoreIftheEnd(next);

                if(engine.getNewsPlayState() == NewsPlayState.PAUSE){ //if news play state is pause, just set news not playing
                    engine.onPlayStateChange(next.id, next.newsOrder, NewsPlayState.PAUSE);
                    // make sure the update bar notification is correct
                    NewsPlayApplication.getInstance().getNewsPlayNotificationManager().setNotification(next);
                }else{ // else start play next news.
                    playNews(next, false);

                    // notify the playState and current news is changed!
                    engine.onPlayStateChange(next.id, next.newsOrder, NewsPlayState.PLAY);
                }
                engine.setCurrentNews(next, false);
                if(needNotify){
                    engine.notifyNextNewsChange(next);
                }
                engine.notifyPlayProgressChange();
            }
        }
    }

    /**
     * A null result from getLastNews makes this a no-op.
     */
    @Override
    public void playLastNews(boolean needNotify) {
        News last = getLastNews();
        playLastNews(last, needNotify);
    }

    /**
     * Same flow as playNextNews(News, boolean), except that it does not call addMoreIftheEnd and
     * it notifies the last-news listeners.
     */
    public void playLastNews(News last, boolean needNotify){
        if(last != null){
            NewsPlayManager engine = NewsPlayApplication.getInstance().getNewsPlayManager();
            if(engine != null){

                if(engine.getNewsPlayState() == NewsPlayState.PAUSE){ //if news play state is pause, just set news not playing
                    engine.onPlayStateChange(last.id, last.newsOrder, NewsPlayState.PAUSE);
                    // make sure the update bar notification is correct
                    NewsPlayApplication.getInstance().getNewsPlayNotificationManager().setNotification(last);
                }else{ // else start play last news.
                    playNews(last, false);

                    // notify the playState and current news is changed!
                    engine.onPlayStateChange(last.id, last.newsOrder, NewsPlayState.PLAY);
                }
                engine.setCurrentNews(last, false);
                if(needNotify){
                    engine.notifyLastNewsChange(last);
                }
                engine.notifyPlayProgressChange();
            }
        }
    }

    /**
     * Marks the news NONE if one is given, yet stops the service even when news is null. The
     * manager's play state is not touched.
     */
    @Override
    public void stopNews(News news) {
        if(news != null){
            news.onNewsPlayStateChange(NewsPlayState.NONE);
        }
        Intent svrIntent = new Intent();
        svrIntent.setAction(TDVConstants.PLAY_SERVICE_ACTION);
        NewsPlayApplication.getInstance().stopService(svrIntent);
    }

    /**
     * Play a news which is currently in pause mode.
     *
     * @param news
     */
    @Override
    public void continuePlayNews(News news) {
        // Sends PLAY_ACTION for this id and order. Unlike playNews, it leaves the manager's state,
        // the current news, buffering and the notification unchanged.
        if(news != null){
            Intent svrIntent = new Intent();
            svrIntent.setAction(TDVConstants.PLAY_SERVICE_ACTION);
            svrIntent.putExtra(TDVConstants.INTENT_EXTRA_NEWS_ID, news.id);
            svrIntent.putExtra(TDVConstants.INTENT_EXTRA_NEWS_ORDER, news.newsOrder);
            svrIntent.putExtra(TDVConstants.PLAY_OPERATION, TDVConstants.PLAY_ACTION);

            // start play news service
            NewsPlayApplication.getInstance().startService(svrIntent);
        }
    }

    /**
     * Plays a path that is not tied to any News. It sets PLAY and sends PLAY_NEW_RESOURCE with the
     * path under PLAYFILE. It does not stop the service first, does no buffering or notification
     * update, and does not change the current news.
     */
    @Override
    public void playSingleFile(String filePath){
        NewsPlayManager engine = NewsPlayApplication.getInstance().getNewsPlayManager();
        if (engine == null) {
            Log.e(TAG, "play news error ,as newsPlayManager is null, news's headline = " + filePath);
            return;
        }

        //update the state
        engine.setNewsPlayState(NewsPlayState.PLAY);

        //start new file to play.
        Intent svrIntent = new Intent();
        svrIntent.setAction(TDVConstants.PLAY_SERVICE_ACTION);
        svrIntent.putExtra(TDVConstants.PLAYFILE, filePath);
        svrIntent.putExtra(TDVConstants.PLAY_OPERATION, TDVConstants.PLAY_NEW_RESOURCE);

        // start play news service
        NewsPlayApplication.getInstance().startService(svrIntent);
    }
}
