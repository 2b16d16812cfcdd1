/*
 * Downloads the headline, headline-R and summary audio for news rows into a local cache, and saves
 * each file's path back into the news table through the content resolver. A scan runs on one
 * background thread. It selects rows where any cache column is NULL. For each empty column that
 * has a link, it writes an in-progress marker (the column's own name) and adds a tagged Volley
 * request. That request's listeners replace the marker with the cached path or with "". Wi-Fi
 * state gates the scans, and turning Wi-Fi off cancels all tagged requests and resets the markers
 * to NULL, while getCachePath and the file lookups read back what the scans stored.
 */
package com.ixrovex.tdv.kcpq.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.StreamNetwork;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.NewsTable;
import com.ixrovex.tdv.kcpq.model.NEWSCacheProjection;
import com.ixrovex.tdv.kcpq.playbackcontrol.GreetingManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsIdOrder;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ResourceManager {

    private static final String TAG = "[TDV]ResourceManager";

    /**
     * Every request this class enqueues carries this tag, so cancelAll(REQUEST_TAG) in
     * setWifiEnable, cancelQueue and the scan loop removes only requests tagged with it.
     */
    private static final String REQUEST_TAG = "TDV";

    /**
     * Built eagerly during class initialization, so the constructor's Wi-Fi check and Volley
     * setup, which both go through NewsPlayApplication.getInstance(), run the first time this
     * class is touched.
     */
    private static ResourceManager ourInstance = new ResourceManager();

    /**
     * A row is picked when at least one of the three cache columns is NULL. Markers, saved paths
     * and "" are all non-NULL, so a row whose three columns all hold one of these is not selected.
     * Work per column is then decided by the isEmpty checks in the handle methods.
     */
    private static final String SELECTION =
            NewsTable.HEADLINE_AUDIO_LINK_CACHE + " IS NULL OR "
            + NewsTable.HEADLINE_AUDIO_LINK_R_CACHE + " IS NULL OR "
            + NewsTable.SUMMARY_AUDIO_LINK_CACHE + " IS NULL";

    private RequestQueue queue;
    private HttpStack stack;

    /**
     * Read and written only through the synchronized accessors. The scan thread rereads it before
     * each row via isWifiEnable, while setWifiEnable runs on whatever thread calls it.
     */
    private boolean wifiEnable = false;

    /**
     * One worker thread, so scans submitted by downloadNewsAudio run one after another in
     * submission order. A later scan therefore sees the markers an earlier one wrote.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    public static ResourceManager getInstance() {
        return ourInstance;
    }

    private ResourceManager() {

        // Wi-Fi is sampled once here, and afterwards only setWifiEnable changes the flag. Only
        // WIFI_STATE_ENABLED counts; enabling, disabling or unknown states leave it false.
        WifiManager wifiManager = (WifiManager) NewsPlayApplication.getInstance()
                .getBaseContext()
                .getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            // queue is still null at this point, and the value is true anyway, so setWifiEnable's
            // cancel branch cannot run from the constructor.
            setWifiEnable(true);
        }

        // The same HTTP stack is wrapped in a StreamNetwork, so requests on this queue go through
        // StreamNetwork rather than Volley's default network.
        stack = com.android.volley.toolbox.Volley.initStack(
                NewsPlayApplication.getInstance().getBaseContext(), null);
        queue = com.android.volley.toolbox.Volley.newRequestQueue(
                NewsPlayApplication.getInstance().getBaseContext(),
                new StreamNetwork(stack));
    }

    public synchronized boolean isWifiEnable() {
        return wifiEnable;
    }

    /**
     * Setting false, even when it is already false, cancels every tagged request and clears
     * in-progress markers. Setting true only flips the flag and starts no scan, so nothing
     * downloads until downloadNewsAudio is called.
     */
    public synchronized void setWifiEnable(boolean wifiEnable) {
        this.wifiEnable = wifiEnable;

        if (!this.wifiEnable && queue != null) {
            Log.i(TAG, "setWifiEnable() -> Cancel Queue");
            queue.cancelAll(REQUEST_TAG);
            clearLoadingMarkers();
        }
    }

    /**
     * A cancelled request calls neither of its listeners: the in-progress markers go back to NULL,
     * so that a later pass downloads those files.
     */
    private void clearLoadingMarkers() {
        Uri uri = UriHelper.getUri(TDVConstants.UPDATE_NEWS_FOR_CACHE, null);
        for (String column : new String[]{NewsTable.HEADLINE_AUDIO_LINK_CACHE,
                NewsTable.HEADLINE_AUDIO_LINK_R_CACHE, NewsTable.SUMMARY_AUDIO_LINK_CACHE}) {
            ContentValues values = new ContentValues();
            values.putNull(column);
            // A marked column stores its own name, so "column = ?" with the column name as the
            // argument matches exactly the rows still marked in that column. For example, a
            // summary marker becomes NULL, while a saved path or "" is left untouched.
            NewsPlayApplication.getInstance().getContentResolver().update(uri, values, column + " = ?",
                    new String[]{column});
        }
    }

    /**
     * Drops pending tagged requests without touching wifiEnable or the markers. Columns marked for
     * those requests keep the marker until setWifiEnable(false) resets them.
     */
    public synchronized void cancelQueue() {
        if (queue != null) {
            queue.cancelAll(REQUEST_TAG);
        }
    }

    /**
     * Only submits a scan and returns. The lock covers the submission, not the download, which
     * runs later on mExecutorService.
     */
    public synchronized void downloadNewsAudio(Context context) {
        downloadNewsAudioRunnable(context);
    }

    private synchronized void downloadNewsAudioRunnable(final Context context) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "downloadNewsAudio()...");

                // Wi-Fi is checked when the task runs, not when it was submitted, so a scan queued
                // before Wi-Fi went off does nothing.
                if (!isWifiEnable()) {
                    Log.i(TAG, "The wifi is not enable...");
                    return;
                }

                Cursor c = null;
                try {
                    Uri uri = UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null);
                    // Ordered by NEWS_ORDER, so requests are added in news order. SELECTION leaves
                    // out rows whose three cache columns are all non-NULL.
                    c = context.getContentResolver().query(uri, NEWSCacheProjection.SUMMARY_PROJECTION, SELECTION,
                            null, NewsPlayDBStore.NewsTable.NEWS_ORDER);

                    if (c == null) {
                        return;
                    }

                    if (c.isClosed()) {
                        return;
                    }

                    // moveToNext both tests for an empty result and positions the cursor on the
                    // first row, which the do-while then handles before advancing.
                    if (!c.moveToNext()) {
                        Log.i(TAG, "No data need to download");
                        return;
                    }

                    Log.d(TAG, "There are " + c.getCount() + " data need to download");
                    Log.i(TAG, "loading audio...");

                    // URI used to write the cache columns back
                    Uri newsUri = UriHelper.getUri("UPDATE_NEWS_FOR_CACHE", null);

                    do {

                        // Cancel current task
                        if (!isWifiEnable()) {
                            Log.i(TAG, "downloadNewsAudio() -> Cancel Queue");
                            if (queue != null) {
                                queue.cancelAll(REQUEST_TAG);
                            }
                        } else {

                            NewsIdOrder newsIdOrder = getNewsIdOrder(c);

                            if (queue != null && newsIdOrder != null) {

                                // Rows with the combined flag set (column 9 == 1) only get the
                                // summary download. Their headline columns stay as they are.
                                // Each request gets its own NewsIdOrder, since each writes its
                                // file name into it.
                                if (!newsIdOrder.hasCombined) {
                                    handleHeadline(c, queue, newsIdOrder, context, newsUri);
                                    handleHeadlineR(c, queue, getNewsIdOrder(c), context, newsUri);
                                }

                                handleSummary(c, queue, getNewsIdOrder(c), context, newsUri);
                            }
                        }
                    } while (c.moveToNext());

                } catch (Exception e) {

                } finally {
                    try {
                        // Closed in finally, so the cursor is released on every exit, including
                        // the early returns above.
                        if (c != null && !c.isClosed()) {
                            c.close();
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });

    }

    /**
     * Requests a download only when the summary cache column is NULL or "" and the row has a
     * non-empty summary link; otherwise nothing is written. A row with no link keeps a NULL
     * column, so it matches SELECTION again on every scan but never produces a request.
     */
    private void handleSummary(Cursor c, RequestQueue queue, final NewsIdOrder newsIdOrder,
                                                              final Context context,
                                                              final Uri uri) {
        final String summaryAudioCache = c.getString(NEWSCacheProjection.SUMMARY_AUDIO_LINK_CACHE_IDX);

        if (TextUtils.isEmpty(summaryAudioCache)) {
            String summaryAudioLink = c.getString(NEWSCacheProjection.SUMMARY_AUDIO_LINK_IDX);
            if (!TextUtils.isEmpty(summaryAudioLink)) {
                Log.i(TAG, "Add summary audio link to queue...");
                // The marker is written before the request is queued, so a later scan sees a
                // non-empty value and does not request the same file again while this one is
                // pending.
                ContentValues loadingV = new ContentValues();
                loadingV.put(NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK_CACHE,
                        NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK_CACHE);

                // ID plus NEWS_ORDER pick out one row. For example, newsId "n1" at order 4 gives
                // the args {"n1", "4"} and leaves the same id at other orders untouched.
                context.getContentResolver().update(uri, loadingV,
                        NewsTable.ID + " = ? AND " + NewsTable.NEWS_ORDER + " = ?",
                        new String[]{newsIdOrder.newsId, String.valueOf(newsIdOrder.newsOrder)});

                StreamRequest streamRequest = new StreamRequest(summaryAudioLink, newsIdOrder,
                        new Response.Listener<NewsIdOrder>() {

                            @Override
                            public void onResponse(NewsIdOrder newsIdOrder) {
                                Log.i(TAG, "Already downloaded summary audio");
                                ContentValues values = new ContentValues();
                                // The file name comes from the NewsIdOrder handed to onResponse
                                // and is appended to the audio folder path as is. The stored value
                                // replaces the marker.
                                values.put(NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK_CACHE,
                                        FileUtils.getAudioPath(context) + newsIdOrder.fileName);
                                context.getContentResolver().update(uri, values,
                                        NewsTable.ID + " = ? AND " + NewsTable.NEWS_ORDER + " = ?",
                                        new String[]{newsIdOrder.newsId,
                                                String.valueOf(newsIdOrder.newsOrder)});
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ContentValues loadingV = new ContentValues();
                        // On failure the column gets "" in place of the in-progress marker, as
                        // for the headlines: isEmpty treats it as not cached.
                        loadingV.put(NewsPlayDBStore.NewsTable.SUMMARY_AUDIO_LINK_CACHE, "");
                        // "" is not NULL, so the row comes back into SELECTION only while another
                        // cache column is still NULL. The summary is then retried because isEmpty
                        // accepts "".
                        context.getContentResolver().update(uri, loadingV,
                                NewsTable.ID + " = ? AND " + NewsTable.NEWS_ORDER + " = ?",
                                new String[]{newsIdOrder.newsId,
                                        String.valueOf(newsIdOrder.newsOrder)});
                    }
                });

                // Tagged before it is added, so cancelAll(REQUEST_TAG) can find it once it is
                // queued.
                streamRequest.setTag(REQUEST_TAG);
                queue.add(streamRequest);
            }
        }
    }

    /**
     * Same flow as handleSummary, applied to the headline-R columns: write the marker, queue a
     * tagged request, then store a path on success or "" on failure.
     */
    private void handleHeadlineR(Cursor c, RequestQueue queue, final NewsIdOrder newsIdOrder,
                                                                 final Context context,
                                                                 final Uri uri) {
        final String headlineAudioRCache = c.getString(NEWSCacheProjection.HEADLINE_AUDIO_LINK_R_CACHE_IDX);

            // handle the headline audio link r
            if (TextUtils.isEmpty(headlineAudioRCache)) {
                String headlineRLink = c.getString(NEWSCacheProjection.HEADLINE_AUDIO_LINK_R_IDX);
                if (!TextUtils.isEmpty(headlineRLink)) {
                    Log.i(TAG, "Add headline audio link_r to queue...");
                    ContentValues loadingV = new ContentValues();
                    loadingV.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R_CACHE,
                            NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R_CACHE);
                    context.getContentResolver().update(uri, loadingV,
                            NewsTable.ID + " = ? AND " + NewsTable.NEWS_ORDER + " = ?",
                            new String[]{newsIdOrder.newsId, String.valueOf(newsIdOrder.newsOrder)});

                    StreamRequest streamRequest = new StreamRequest(headlineRLink, newsIdOrder,
                            new Response.Listener<NewsIdOrder>() {
                                @Override
                                public void onResponse(NewsIdOrder newsIdOrder) {
                                    Log.i(TAG, "Already downloaded headline audio(R)");
                                    ContentValues values = new ContentValues();
                                    values.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R_CACHE,
                                            FileUtils.getAudioPath(context) + newsIdOrder.fileName);
                                    context.getContentResolver().update(uri, values,
                                            NewsTable.ID + " = ? AND " + NewsTable.NEWS_ORDER + " = ?",
                                            new String[]{newsIdOrder.newsId,
                                                    String.valueOf(newsIdOrder.newsOrder)});
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ContentValues loadingV = new ContentValues();
                            loadingV.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_R_CACHE, "");
                            context.getContentResolver().update(uri, loadingV,
                                    NewsTable.ID + " = ? AND " + NewsTable.NEWS_ORDER + " = ?",
                                    new String[]{newsIdOrder.newsId,
                                            String.valueOf(newsIdOrder.newsOrder)});
                        }
                    });

                    streamRequest.setTag(REQUEST_TAG);
                    queue.add(streamRequest);
                }
            }
    }

    /**
     * Same flow for the plain headline columns. The scan calls it first for each row, so its
     * request is queued ahead of that row's R and summary requests.
     */
    private void handleHeadline(Cursor c, RequestQueue queue, final NewsIdOrder newsIdOrder,
                                                               final Context context,
                                                               final Uri uri) {
        final String headlineAudioCache = c.getString(NEWSCacheProjection.HEADLINE_AUDIO_LINK_CACHE_IDX);

            // handle the headline audio link
            if (TextUtils.isEmpty(headlineAudioCache)) {
                String headlineLink = c.getString(NEWSCacheProjection.HEADLINE_AUDIO_LINK_IDX);
                if (!TextUtils.isEmpty(headlineLink)) {
                    Log.i(TAG, "Add headline audio link to queue...");
                    ContentValues loadingV = new ContentValues();
                    loadingV.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_CACHE,
                            NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_CACHE);
                    context.getContentResolver().update(uri, loadingV,
                            NewsTable.ID + " = ? AND " + NewsTable.NEWS_ORDER + " = ?",
                            new String[]{newsIdOrder.newsId, String.valueOf(newsIdOrder.newsOrder)});

                    StreamRequest streamRequest = new StreamRequest(headlineLink, newsIdOrder,
                            new Response.Listener<NewsIdOrder>() {
                        @Override
                        public void onResponse(NewsIdOrder newsIdOrder) {
                            Log.i(TAG, "Already downloaded headline audio");
                            ContentValues values = new ContentValues();
                            values.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_CACHE,
                                    FileUtils.getAudioPath(context) + newsIdOrder.fileName);
                            context.getContentResolver().update(uri, values,
                                    NewsTable.ID + " = ? AND " + NewsTable.NEWS_ORDER + " = ?",
                                    new String[]{newsIdOrder.newsId,
                                            String.valueOf(newsIdOrder.newsOrder)});
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            ContentValues loadingV = new ContentValues();
                            loadingV.put(NewsPlayDBStore.NewsTable.HEADLINE_AUDIO_LINK_CACHE, "");
                            context.getContentResolver().update(uri, loadingV,
                                    NewsTable.ID + " = ? AND " + NewsTable.NEWS_ORDER + " = ?",
                                    new String[]{newsIdOrder.newsId,
                                            String.valueOf(newsIdOrder.newsOrder)});
                        }
                    });

                    streamRequest.setTag(REQUEST_TAG);
                    queue.add(streamRequest);
                }
            }
    }

    /**
     * Builds a fresh key from the cursor's current row, so the cursor must still be on that row.
     * hasCombined is true only for an exact 1; 0 or any other number gives false.
     */
    private NewsIdOrder getNewsIdOrder(Cursor c) {

        NewsIdOrder newsIdOrder = new NewsIdOrder();

        String newsId = c.getString(NEWSCacheProjection.NEWS_ID_IDX);
        long newsOrder = c.getLong(NEWSCacheProjection.NEWS_ORDER_IDX);
        boolean hasCombined = c.getInt(NEWSCacheProjection.HAS_COMBINED_IDX) == 1;

        newsIdOrder.newsId = newsId;
        newsIdOrder.newsOrder = newsOrder;
        newsIdOrder.hasCombined = hasCombined;

        return newsIdOrder;
    }

    /**
     * Returns the three cache values for the first row matching newsId, keyed by column name, or
     * an empty map when there is no cursor or no row. A value may be null, "", the column's own
     * name while a download is pending, or the saved path. No sort order is given, so which row is
     * read when several share the id is not fixed. Query exceptions propagate, and the finally
     * only closes the cursor.
     */
    public HashMap<String, String> getCachePath(Context context, String newsId) {
        HashMap<String, String> mCachePath = new HashMap<>(3);

        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                            UriHelper.getUri(NewsTable.TABLE_NAME, null),
                            new String[]{NewsTable.HEADLINE_AUDIO_LINK_CACHE,
                                    NewsTable.HEADLINE_AUDIO_LINK_R_CACHE,
                                    NewsTable.SUMMARY_AUDIO_LINK_CACHE},
                            NewsTable.ID + " = ?",
                            new String[]{newsId},
                            null);
            if (c == null) {
                return mCachePath;
            }

            if (c.isClosed()) {
                return mCachePath;
            }

            if (!c.moveToFirst()) {
                return mCachePath;
            }

            // Indexes 0 to 2 follow the projection order above.
            mCachePath.put(NewsTable.HEADLINE_AUDIO_LINK_CACHE, c.getString(0));
            mCachePath.put(NewsTable.HEADLINE_AUDIO_LINK_R_CACHE, c.getString(1));
            mCachePath.put(NewsTable.SUMMARY_AUDIO_LINK_CACHE, c.getString(2));

        } finally {
            try {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {

            }
        }

        return mCachePath;
    }

    /**
     * Same as the one-argument form, but NEWS_ORDER narrows the match to the single row the scan
     * writes to. newsOrder is passed as its decimal string, so 7 becomes "7".
     */
    public HashMap<String, String> getCachePath(Context context, String newsId, long newsOrder) {
        HashMap<String, String> mCachePath = new HashMap<>(3);

        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    UriHelper.getUri(NewsTable.TABLE_NAME, null),
                    new String[]{NewsTable.HEADLINE_AUDIO_LINK_CACHE,
                            NewsTable.HEADLINE_AUDIO_LINK_R_CACHE,
                            NewsTable.SUMMARY_AUDIO_LINK_CACHE},
                    NewsTable.ID + " = ? AND " + NewsTable.NEWS_ORDER + " = ?",
                    new String[]{newsId, String.valueOf(newsOrder)},
                    null);
            if (c == null) {
                return mCachePath;
            }

            if (c.isClosed()) {
                return mCachePath;
            }

            if (!c.moveToFirst()) {
                return mCachePath;
            }

            mCachePath.put(NewsTable.HEADLINE_AUDIO_LINK_CACHE, c.getString(0));
            mCachePath.put(NewsTable.HEADLINE_AUDIO_LINK_R_CACHE, c.getString(1));
            mCachePath.put(NewsTable.SUMMARY_AUDIO_LINK_CACHE, c.getString(2));

        } finally {
            try {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {

            }
        }

        return mCachePath;
    }

    /**
     * Get the file in cache folder
     * @param context the context
     * @param fileLink the file link
     * @param suffix the suffix used to build the cached file name
     * @return the file if it exist
     * @throws NoSuchAlgorithmException
     */
    public File getCacheFileByLink(Context context, String fileLink, String suffix) throws NoSuchAlgorithmException {

        // The name is derived from both the link and the suffix by FileUtils.encryption, then
        // appended to the audio folder path without adding a separator. A missing file gives null
        // rather than a File object.
        String fileName = FileUtils.encryption(fileLink, suffix);
        String filePath = FileUtils.getAudioPath(context);
        File file = new File(filePath + fileName);

        return !file.exists() ? null : file;
    }

    /**
     * Get the greeting file by its file name
     * @param context the context
     * @param fileName the greeting file name
     * @return the greeting File if it exist
     * @throws NoSuchAlgorithmException
     */
    public File getGreetingFileByFileName(Context context, String fileName) throws NoSuchAlgorithmException {

        // Looks in GreetingManager's greeting folder, not the audio cache folder, joining path and
        // name by plain concatenation. Returns null when no such file exists.
        String filePath = GreetingManager.getGreetingPath(context);
        File file = new File(filePath + fileName);

        return !file.exists() ? null : file;
    }
}
