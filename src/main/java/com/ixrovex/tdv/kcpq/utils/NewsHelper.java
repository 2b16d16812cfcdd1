/*
 * Loads news from the server into the local news table and into the play manager's in-memory news
 * map. refreshNews fetches a user's full list, replaces the stored sequence token and every news
 * row, adds a held sponsored unit to the map, and notifies listeners. onRefreshNews runs only
 * while the map holds fewer items than a limit: it sends the stored token, appends the newer items
 * returned to the table and the map, and stores the new token. The token table is kept to one row
 * because each write deletes before inserting. bufferFirstOne restarts buffering with a given item
 * and then starts the audio download.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.httpclient.GetNewsRequest;
import com.ixrovex.tdv.kcpq.httpclient.RefreshNewsRequest;
import com.ixrovex.tdv.kcpq.httpclient.TDVApiResult;
import com.ixrovex.tdv.kcpq.httpclient.TDVRefreshNews;
import com.ixrovex.tdv.kcpq.json.NewsJsonObject;
import com.ixrovex.tdv.kcpq.json.NewsListJsonObject;
import com.ixrovex.tdv.kcpq.jsonparser.NewsJsonParser;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsIdOrder;
import com.ixrovex.tdv.kcpq.tasks.QuickUpdateTask;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

public class NewsHelper {
    private static final String TAG = "NewsHelper";

    /**
     * Sets the loading flag before the request and clears it when the request is over, whatever
     * its result: after the notify where the response parses.
     */
    public static TDVApiResult refreshNews(Context context, String userId, String loadType) {
        NewsPlayApplication.getInstance().getNewsPlayManager().setLoadingData(true);
        TDVApiResult apiResult = GetNewsRequest.getNews(userId);
        // A null result is returned as is, with no parsing and no notify. A FAIL result likewise
        // skips parsing, and in both cases the loading flag is still cleared below.
        if (apiResult == null) {
            apiResult = null;
        } else if (apiResult.getResult() != TDVApiResult.EnumResult.FAIL) {

            String newsJsonString = apiResult.getResponseJson();
            NewsListJsonObject parseNewsJson = NewsJsonParser.parseNewsJson(newsJsonString);
            // A response that does not parse leaves the token, the table and the map unchanged,
            // and no listener is notified.
            if (parseNewsJson == null) {
                Log.w(TAG, "The parseNewsJson is empty");
            } else {
                // update seq-token
                updateNewsToken(context, parseNewsJson);
                // 批量插入到其中
                bulkInsertNews(context, userId, parseNewsJson);

                // add the special sponsored unit
                if(QuickUpdateTask.specialSponsoredUnit!=null){
                    // The sponsored unit goes only into the in-memory map, not into the news
                    // table, and it is added after the table has been rewritten.
                    NewsPlayApplication.getInstance().getNewsPlayManager().
                            addNewsToMap(QuickUpdateTask.specialSponsoredUnit);
                }

                // Listeners are notified only after the token, the table and the map are updated,
                // and the caller's loadType is passed through.
                NewsPlayApplication.getInstance().getNewsPlayManager().notifyLoadDataDone(loadType);
            }

        }
        NewsPlayApplication.getInstance().getNewsPlayManager().setLoadingData(false);
        return apiResult;
    }

    /**
     * Every item is stamped with userId. All existing news rows are deleted before the insert, so
     * the table holds only this response. A null item list empties the table and bulk-inserts
     * nothing.
     */
    public static void bulkInsertNews(Context context, String userId, NewsListJsonObject parseNewsJson) {
        // 插入到NEWSTABLE
        List<ContentValues> cvList = new ArrayList<ContentValues>();
        if (parseNewsJson.newsJsonObjectList != null) {
            for (NewsJsonObject newsJson : parseNewsJson.newsJsonObjectList) {
                News castToNews = newsJson.castToNews();
                castToNews.userId = userId;
                ContentValues contentValues = castToNews.getContentValues();
                cvList.add(contentValues);
            }
        }
        Uri uriNews = Uri.parse("content://com.ixrovex.tdv.kcpq.providers.NewsPlayProvider/"
                + NewsPlayDBStore.NewsTable.TABLE_NAME);
        // 先删除所有的数据
        context.getContentResolver().delete(uriNews, null, null);
        context.getContentResolver()
                .bulkInsert(uriNews, cvList.toArray(new ContentValues[0]));
    }

    /**
     * Deleting before inserting keeps a single token row, which onRefreshNews reads back as the
     * first row.
     */
    public static void updateNewsToken(Context context, NewsListJsonObject parseNewsJson) {
        Uri newsTokenUri = UriHelper.getUri("SEQUENCE_TOKEN_TABLE", null);
        context.getContentResolver().delete(newsTokenUri, null, null);
        ContentValues tokenValues = new ContentValues();
        tokenValues.put("NEWS_SEQUENCE_TOKEN", parseNewsJson.sequenceToken);
        context.getContentResolver().insert(newsTokenUri, tokenValues);
    }

    /**
     * Queued resource work is cancelled first. Buffering then restarts with this item when a
     * buffer manager exists. The audio download starts in every case, because a buffering failure
     * is only logged.
     */
    public static void bufferFirstOne(Context context, News news) {
        ResourceManager.getInstance().cancelQueue();
        try {
            BufferNewsManager bufferNewsManager = NewsPlayApplication.getInstance().getBufferNewsManager();
            if (bufferNewsManager != null) {
                bufferNewsManager.stopBufferNews();
                bufferNewsManager.bufferNews(news);
            }
        } catch (Exception e) {
            Log.e(TAG, "buffer first news failed ," + "news headline=" + news.headline);
        }
        ResourceManager.getInstance().downloadNewsAudio(context);
    }

    public static void onRefreshNews(Context context) {
        Log.e(TAG, "onRefreshNews() -=========================> ");
        if (context == null) {
            Log.e(TAG, "onRefreshNews error , context is nulls");
        }
        Cursor c = null;
        SortedMap<NewsIdOrder, News> mNewsMap = NewsPlayApplication.getInstance().getNewsPlayManager().getNewsMap();
        ArrayList<News> mNewsArray = new ArrayList<>(mNewsMap.values());

        try {
            // When the map already holds at least REFLESH_NEWS_LIMIT items, nothing is fetched,
            // but the finally block still sends the hide broadcast.
            if (mNewsMap.size() < TDVConstants.REFLESH_NEWS_LIMIT) {
                Uri uri = UriHelper.getUri("SEQUENCE_TOKEN_TABLE", null);
                c = context.getContentResolver().query(uri, new String[]{"NEWS_SEQUENCE_TOKEN" }, null, null, null);
                if (c != null && !c.isClosed()) {
                    // Only the first token row is read. With no stored token, no request and no
                    // show broadcast are made.
                    if (c.moveToNext()) {
                        // The show broadcast goes out before the network request. The hide
                        // broadcast in finally runs on every path, including exceptions.
                        Intent refreshDataIntent = new Intent("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_SHOW");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(refreshDataIntent);

                        String newsSequenceToken = c.getString(0);
                        TDVRefreshNews refreshNews = RefreshNewsRequest.getInstance().onRequest(context, newsSequenceToken);
                        if (refreshNews == null) {
                            Log.w(TAG, "refreshNews is null...");
                        } else {
                            // An empty item list or an empty new token counts as nothing new, and
                            // the stored token is kept for the next call.
                            if (refreshNews.newsArrayList == null || refreshNews.newsArrayList.isEmpty()
                                    || TextUtils.isEmpty(refreshNews.sequenceToken)) {
                                Log.w(TAG, "refreshNews.newsArrayList is empty...");
                            } else {
                                Log.w(TAG, "refreshNews.newsArrayList is empty...");
                                ContentValues[] values = new ContentValues[refreshNews.newsArrayList.size()];
                                for (int i = 0; i < values.length; i++) {
                                    News news = refreshNews.newsArrayList.get(i);
                                    // Each item gets a fresh System.nanoTime value, so items later
                                    // in the response get larger order values than earlier ones.
                                    news.newsOrder = System.nanoTime();
                                    values[i] = news.getContentValues();
                                    values[i].put(NewsPlayDBStore.NewsTable.NEWS_ORDER, news.newsOrder);
                                    mNewsArray.add(news);
                                }
                                Uri newsUri = UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null);
                                context.getContentResolver().bulkInsert(newsUri, values);

                                ContentValues tokenValues = new ContentValues();
                                Uri tokenUri = UriHelper.getUri("SEQUENCE_TOKEN_TABLE", null);
                                // The token is replaced only after the new rows are inserted, so a
                                // failure in the insert leaves the old token in place for a retry.
                                context.getContentResolver().delete(tokenUri, null, null);
                                tokenValues.put("NEWS_SEQUENCE_TOKEN", refreshNews.sequenceToken);
                                context.getContentResolver().insert(tokenUri, tokenValues);
                                NewsPlayApplication.getInstance().getNewsPlayManager().addNewsByArrayNews(refreshNews.newsArrayList);
                                Log.w(TAG, "refreshNews.newsArrayList size =" + refreshNews.newsArrayList.size());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, and the finally block still closes the cursor
            // and sends the hide broadcast.
            Log.e(TAG, "onRefreshNews() -> " + e.getMessage());
        } finally {
            try {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "onRefreshNews() -> Can not close cursor; " + e.getMessage());
            }
            Intent refreshDataIntent = new Intent("COM.TRIBUNE.TDV.NEWSPLAY.BROADCAST.RELOAD_HIDE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(refreshDataIntent);
        }

    }

}
