/*
 * Requests the current user's quick-update list in the background, sending location, session time,
 * timezone offset and the resume flag as query parameters. Each result item is dispatched by its
 * category: sponsored units go into the shared playlist, ads and weather send local broadcasts,
 * and breaking news sets an application flag. Any audio or summary link is downloaded into a
 * tdv_audio cache folder and recorded in the QuickUpdateManager. Finally the caller's callback
 * receives either the push-notification file path or onError. Weather values and the takeover
 * sponsored unit are shared through static fields.
 */
package com.ixrovex.tdv.kcpq.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.httpclient.HttpMethodHelper;
import com.ixrovex.tdv.kcpq.json.NewsJsonObject;
import com.ixrovex.tdv.kcpq.jsonparser.NewsJsonParser;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.QuickUpdateManager;
import com.ixrovex.tdv.kcpq.tools.HttpUtils;
import com.ixrovex.tdv.kcpq.utils.CurrentLocationHelper;
import com.ixrovex.tdv.kcpq.utils.FileUtils;
import com.ixrovex.tdv.kcpq.utils.TDVService;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the quick updates, downloads their audio and stores their ids and files in the QuickUpdateManager.
 */
public class QuickUpdateTask extends AsyncTask<TDVService.QuickUpdateCallback, Void, Void> {
    private static final String TAG = QuickUpdateTask.class.getSimpleName();
    /**
     * This action is broadcast only after a takeover-image sponsored unit has been inserted at the
     * front of the playlist.
     */
    public static String STORY_NOTIFICATION = "storyNotification";
    /**
     * The static weather fields are all assigned before this action is broadcast, so receivers can
     * read them when it arrives.
     */
    public final static String WEATHER_NOTIFICATION = "com.ixrovex.tdv.kcpq.tasks.QuickUpdateTask.Weather";
    private Context context;
    private JSONObject sponsoredUnitJson;
    private boolean appResumed = false;
    private String category = "";
    /**
     * This value is sent as the timeSinceSessionStart query parameter.
     */
    private int startTime;
    private String currentLocationJson;
    private int timezoneOffset;
    private NewsPlayManager newsPlayManager;
    private QuickUpdateManager quickUpdateManager;
    /**
     * This field is assigned only for sponsored units that have a takeover image.
     */
    public static News specialSponsoredUnit;
    //Used for weather info
    public static String iconCode;
    /**
     * Each weather item overwrites these static values, so only the last weather item in a
     * response is kept.
     */
    public static String iconUrl;
    public static String city;
    public static String temperature;

    /**
     * Every new task replaces both static lists with empty ones.
     */
    public static ArrayList<String> quickUpdateFiles;
    public static ArrayList<String> quickUpdateIds;

    /**
     * Milliseconds in one minute, used to convert the timezone offset into minutes.
     */
    private static final int ONEMINUTE = 60000;

    /**
     * @param appResumed true if this request is being done when the app resumes
     */
    public QuickUpdateTask(Context context, boolean appResumed, int startTime) {
        this.context = context;
        this.appResumed = appResumed;
        this.startTime = startTime;
        quickUpdateFiles = new ArrayList<String>();
        quickUpdateIds = new ArrayList<String>();
    }

    @Override
    protected Void doInBackground(TDVService.QuickUpdateCallback... params) {
        // With no current user, no request is made and neither the callback nor onError is called.
        User currentUser = UserHelper.getCurrentUser(context);
        if (currentUser == null) {
            Log.d(TAG, "Current user is null");
        } else {
            String quickUpdateUrl = buildQuickUpdateUrl();
            String quickUpdateService = "/pfn/v3/news/quickUpdates/";

            HttpClient httpClient = new DefaultHttpClient();
            // The request path is the service path followed by the user id, and the query string
            // built above is passed alongside it.
            HttpGet httpaget = HttpMethodHelper.getHttpGet(quickUpdateService + currentUser.userId, quickUpdateUrl);

            StringBuilder result = new StringBuilder();
            try {
                HttpResponse response = httpClient.execute(httpaget);
                int resStatusCode = response.getStatusLine().getStatusCode();
                Log.d(TAG, "resCode = " + resStatusCode);
                // Any status other than 200 leaves result empty, and that empty text is still
                // handed to parseJson.
                if (resStatusCode == 200) {
                    result.append(EntityUtils.toString(response.getEntity(), "utf-8"));
                }
                Log.d(TAG, "result = " + result.toString());
            } catch (ClientProtocolException cpe) {
                cpe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                // The client's connections are shut down on every outcome, including exceptions.
                httpClient.getConnectionManager().shutdown();
            }

            JSONObject responseObject = HttpUtils.parseJson(result.toString());
            if (responseObject != null) {
                // The managers are looked up only when a response parsed. quickUpdateManager can
                // still be null, so each use below checks it.
                newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
                quickUpdateManager = newsPlayManager.getQuickUpdateManager();
                try {
                    // A missing or non-array "result" throws JSONException, caught below, where
                    // onError is called.
                    JSONArray result1 = responseObject.getJSONArray("result");
                    // A response with an empty result array reports onError instead of the ready
                    // callback.
                    if (result1.length() > 0) {
                        for (int i = 0; i < result1.length(); i++) {
                            String audioUrl = "";
                            JSONObject curObj = (JSONObject) result1.get(i);
                            JSONObject item = curObj.getJSONObject("item");
                            // getString throws when an item lacks "category", which aborts the
                            // remaining items and reports an error.
                            if (TextUtils.equals(item.getString("category"), "SponsoredUnit")) {

                                category = "Sponsored";
                                JSONObject contentDetails = item.getJSONObject("contentDetails");
                                sponsoredUnitJson = contentDetails.getJSONObject("sponsoredUnit");
                                Log.d(TAG, "Got a sponsored unit");
                                category = "SponsoredUnit";

                                if (sponsoredUnitJson != null) {
                                    insertSponsoredUnit(sponsoredUnitJson);
                                }
                                // Sponsored ids are stored in the map under the key Sponsored, and
                                // ad ids under Ad.
                                if (item.has("quickUpdateId") && quickUpdateManager != null) {
                                    quickUpdateManager.insertIntoQuickUpdateMap("Sponsored", item.getString("quickUpdateId"));
                                }
                            }

                            if (TextUtils.equals(item.getString("category"), "Ad")) {
                                category = "Ad";
                                // adTimerExpired is broadcast once for every ad item in the
                                // response.
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NewsPlayApplication.adTimerExpired));

                                if (item.has("quickUpdateId") && quickUpdateManager != null) {
                                    quickUpdateManager.insertIntoQuickUpdateMap("Ad", item.getString("quickUpdateId"));
                                }
                            }

                            if (TextUtils.equals(item.getString("category"), "Weather")) {
                                // iconCode, temperature, city and iconUrl are all required. If any
                                // of them is missing, a JSONException aborts the remaining items
                                // and reports onError.
                                JSONObject contentDetails = item.getJSONObject("contentDetails");
                                Intent weatherIntent = new Intent(WEATHER_NOTIFICATION);
                                iconCode = contentDetails.getString("iconCode");
                                temperature = contentDetails.getString("temperature");
                                // drop the decimals, if there are any
                                if (temperature.lastIndexOf(".") >= 0) {
                                    // The text is cut at the last dot, so 21.7 becomes 21 and -3.5
                                    // becomes -3. A value without a dot is left unchanged.
                                    temperature =TextUtils.substring(temperature, 0,temperature.lastIndexOf("."));
                                }
                                city = contentDetails.getString("city");
                                iconUrl = contentDetails.getString("iconUrl");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(weatherIntent);
                                Log.d(TAG, "Weather broadcast sent");
                            }

                            if (TextUtils.equals(item.getString("category"), "breakingNews")) {
                                // This task only ever sets the flag, never clears it, and it
                                // decides below whether the ready callback runs.
                                NewsPlayApplication.readyToPlayBreakingNews = true;
                            }

                            if (item.has("audioLink")) {
                                audioUrl = item.getString("audioLink");
                            }
                            // Items without an audioLink keep the empty audioUrl and download
                            // nothing, even if they have a summaryLink.
                            if (!TextUtils.isEmpty(audioUrl)) {
                                String quickUpdateFile = "quickUpdateFile";
                                StringBuilder saveFileDir = new StringBuilder();
                                // When there is no external cache directory, the folder becomes
                                // /tdv_audio/ at the filesystem root. Otherwise it becomes
                                // <cache>/tdv_audio/.
                                if (context.getExternalCacheDir() != null) {
                                    saveFileDir.append(context.getExternalCacheDir());
                                }
                                saveFileDir = saveFileDir.append(File.separator).append("tdv_audio").append(File.separator);
                                // The file name comes from the item's position, so item 2 is saved
                                // as quickUpdateFile2.mp3, and a later response reuses the same
                                // names for the same positions.
                                FileUtils.downloadAndSave(context, saveFileDir.toString(), quickUpdateFile + (String.valueOf(i)) + ".mp3", audioUrl, null);
                                // getString throws here when quickUpdateId is missing, after the
                                // download above has already started.
                                Log.d(TAG, "Quickupdate id is:" + item.getString("quickUpdateId"));
                                if (quickUpdateManager != null) {
                                    // Each file entry gets its item's id, so the id and file lists
                                    // line up by index.
                                    quickUpdateManager.insertIntoGenericQuickUpdateIdList(item.getString("quickUpdateId"));
                                    // This path is rebuilt from the same folder and name that were
                                    // passed to downloadAndSave, so the list entry points at the
                                    // downloaded file.
                                    quickUpdateManager.insertIntoGenericQuickUpdateFilesList(new StringBuilder().append(saveFileDir).append(quickUpdateFile).append(String.valueOf(i)).append(".mp3").toString());
                                }
                                if (item.has("summaryLink")) {
                                    String summaryFile = "summaryFile";
                                    //Could be a JSON null, we have to make sure we are not handling that here
                                    if (item.get("summaryLink") != JSONObject.NULL) {
                                        String summaryUrl = item.getString("summaryLink");
                                        if (!TextUtils.isEmpty(summaryUrl)) {
                                            FileUtils.downloadAndSave(context, saveFileDir.toString(), summaryFile + (String.valueOf(i)) + ".mp3", summaryUrl, null);
                                            if (quickUpdateManager != null) {
                                                // An item with both audio and a summary adds two
                                                // consecutive entries with the same id, for example
                                                // quickUpdateFile2.mp3 and then summaryFile2.mp3.
                                                quickUpdateManager.insertIntoGenericQuickUpdateIdList(item.getString("quickUpdateId"));
                                                quickUpdateManager.insertIntoGenericQuickUpdateFilesList(new StringBuilder().append(saveFileDir).append(summaryFile).append(String.valueOf(i)).append(".mp3").toString());
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // We have read the quickupdates. If there is a streaming request waiting for this,
                        // let them know we're ready to go
                         // Check if it is a breaking news
                        if(NewsPlayApplication.readyToPlayBreakingNews){
                            //decline the push notification callback
                            NewsPlayApplication.readyToPlayQuickUpdate = false;
                        }else{
                            // The callback receives the push-notification file path from
                            // FileUtils, not the paths of the quick-update files.
                            NewsPlayApplication.readyToPlayQuickUpdate = true;
                            if (params != null && params.length > 0 && params[0] != null) {
                                params[0].callback(FileUtils.getPushNotificationFilePath(context));
                            }
                        }
                    } else {
                        //Let people know that we dropped the call
                        if (params != null && params.length > 0 && params[0] != null) {
                            params[0].onError();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (params != null && params.length > 0 && params[0] != null) {
                        params[0].onError();
                    }
                }
            } else {
                //Let people know that we dropped the call
                if (params != null && params.length > 0 && params[0] != null) {
                    params[0].onError();
                }
            }
        }
        return null;
    }

    /**
     * Nothing is done on the UI thread after the work. Results reach other code only through the
     * callbacks, broadcasts and shared state set in doInBackground.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    /**
     * For example, location {"a":1}, startTime 30, offset -300 and appResumed false give
     * ?location=%7B%22a%22%3A1%7D&timeSinceSessionStart=30&timezoneOffset=-300&appResumed=false.
     * An empty location leaves location= with no value.
     */
    private String buildQuickUpdateUrl() {
        StringBuilder urlBuilder = new StringBuilder();
        CurrentLocationHelper currentLocationHelper = new CurrentLocationHelper();
        currentLocationJson = currentLocationHelper.getCurrLocation(context);
        urlBuilder.append("?location=");
        if (!TextUtils.isEmpty(currentLocationJson)) {
            try {
                urlBuilder.append(URLEncoder.encode(currentLocationJson, "utf-8"));
            } catch (UnsupportedEncodingException ex) {
                Log.e(TAG, "Encoding exception in location");
            }
        } else {
            urlBuilder.append("");
        }

        urlBuilder.append("&timeSinceSessionStart=").append(startTime);
        // getOffset includes daylight saving at the current moment, and integer division turns
        // milliseconds into minutes. For example, UTC-5 gives -18000000 / 60000 = -300.
        timezoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / ONEMINUTE;
        urlBuilder.append("&timezoneOffset=").append(timezoneOffset);
        urlBuilder.append("&appResumed=").append(appResumed);
        return urlBuilder.toString();
    }

    /**
     * A takeover-image unit is stored statically and inserted at the front of the playlist, and
     * the story broadcast is sent only if that insertion succeeds. Any other unit has its audio
     * downloaded first and is then inserted next, and it is added to the news map only if that
     * insertion succeeds.
     */
    private void insertSponsoredUnit(JSONObject sponsoredUnitJson) {
        if (sponsoredUnitJson != null) {
            NewsJsonObject newsJSonObject = NewsJsonParser.parseSponsoredArticleJson(sponsoredUnitJson.toString());
            if (newsJSonObject != null) {
                News sponsored = newsJSonObject.castToNews();
                if (sponsored.hasTakeoverImage) {
                    specialSponsoredUnit = sponsored;
                    NewsPlayApplication app = NewsPlayApplication.getInstance();
                    NewsPlayManager newsPlayManager = app.getNewsPlayManager();
                    boolean inserted = newsPlayManager.insertToFirst(specialSponsoredUnit);
                    Log.d(TAG, "Inserted to the first:" + inserted);
                    if (inserted) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(STORY_NOTIFICATION));
                    }
                } else {
                    downloadNewsAudio(sponsored);
                    boolean insertIntoPlaylist = NewsPlayApplication.getInstance().getNewsPlayManager().insertToNext(sponsored);
                    if (insertIntoPlaylist) {
                        NewsPlayApplication.getInstance().getNewsPlayManager().addNewsToMap(sponsored);
                    }
                }
            }
        }
    }

    /**
     * Each non-null link among the headline, reversed-headline and summary links is saved into the
     * audio path. Its file name comes from FileUtils.encryption with the mp3 extension. If that
     * throws NoSuchAlgorithmException, the name stays empty and downloadAndSave is still called
     * with it.
     */
    private void downloadNewsAudio(News news) {
        if (news.headlineAudioLink != null) {
            String headLineFileName = "";
            try {
                headLineFileName = FileUtils.encryption(news.headlineAudioLink, "mp3");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            FileUtils.downloadAndSave(context, FileUtils.getAudioPath(context), headLineFileName, news.headlineAudioLink, null);
        }
        if (news.headlineAudioLink_r != null) {
            String headLineRFileName = "";
            try {
                headLineRFileName = FileUtils.encryption(news.headlineAudioLink_r, "mp3");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            FileUtils.downloadAndSave(context, FileUtils.getAudioPath(context), headLineRFileName, news.headlineAudioLink_r, null);
        }
        if (news.summaryAudioLink != null) {
            String summaryFileName = "";
            try {
                summaryFileName = FileUtils.encryption(news.summaryAudioLink, "mp3");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            FileUtils.downloadAndSave(context, FileUtils.getAudioPath(context), summaryFileName, news.summaryAudioLink, null);
        }
    }
}
