/*
 * Prepares the spoken pieces of the start-up greeting (traffic, weather and news count) as audio
 * files in an external cache folder and tells a handler when they are ready. prepareData stores
 * the handler and starts GreetingHelper.checkInitTTSResource, which calls prepareNewsCount on a
 * background thread; prepareTraffic and prepareWeather are invoked separately. Each prepare method
 * either requests a text-to-speech download with this object as the OnGreetingDownLoad listener,
 * or marks its part done at once and calls OnGreetingDownLoadDone itself. When both the traffic
 * and news-count flags are true, the handler gets SplashScreenActivity.EVENT_LOAD_GREETING_DONE.
 * Playback is delegated to PlayGreetingService through start and stop intents.
 */
package com.ixrovex.tdv.kcpq.playbackcontrol;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.activities.SplashScreenActivity;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore;
import com.ixrovex.tdv.kcpq.model.NEWSProjection;
import com.ixrovex.tdv.kcpq.services.LocationService;
import com.ixrovex.tdv.kcpq.services.PlayGreetingService;
import com.ixrovex.tdv.kcpq.utils.FileUtils;
import com.ixrovex.tdv.kcpq.utils.ReadspeakerHelper;
import com.ixrovex.tdv.kcpq.utils.ResourceManager;
import com.ixrovex.tdv.kcpq.utils.TDVConstants;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

import java.io.File;
import java.util.ArrayList;

public class GreetingManager implements OnGreetingDownLoad
{
    private static final String TAG = "[TDV]GreetingManager";

    private Context context;
    public ArrayList<String> greetingUpdateList;

    private Handler handler;

    private String trafficFileFullPath;
    private String weatherFileFullPath;
    private String newsCountFullPath;

    /**
     * Set by the prepare methods or by the download callback; only the traffic and news-count
     * flags gate the done message.
     */
    public boolean isTrafficPrepareDone;

    public boolean isWeatherPrepareDone;

    public boolean isPrepareQuickUpdateDone;

    public boolean isGreetingGoodXXXDone;
    public boolean isNewsCountPrepareDone;
    /**
     * Remembered so the callback can recognise the news-count file, whose name depends on the
     * count and the time of day.
     */
    private String newsAmountFileName;

    public static final String GREETING_FOLDER = "tdv_greeting";

    /**
     * Read by startGreeting and changed only through setGreetingPlaying; startGreeting itself does
     * not set it.
     */
    private boolean isGreetingRunning = false;

    public GreetingManager(Context context)
    {
        this.context = context;
    }

    /**
     * Speaks the current traffic description only when one exists and is not the "No traffic
     * incident around" placeholder; otherwise the part is finished at once with an empty path. The
     * path is recorded right after the download is requested, while isTrafficPrepareDone stays
     * false until the callback reports "traffic.mp3".
     */
    public void prepareTraffic()
    {
        isTrafficPrepareDone = false;
        String fullFolderPath = getGreetingPath(context);

        if (LocationService._currTafficIncidetsInfo != null && !LocationService._currTafficIncidetsInfo.description.trim().equalsIgnoreCase("No traffic incident around") && !TextUtils.isEmpty(LocationService._currTafficIncidetsInfo.description))
        {
            String content = "Here is your traffic update." + LocationService._currTafficIncidetsInfo.description;
            FileUtils.downloadAndSave(context, fullFolderPath, "traffic.mp3", ReadspeakerHelper.getMaleVoiceUrl(content), this);
            trafficFileFullPath = fullFolderPath + "traffic.mp3";
        }
        else
        {
            trafficFileFullPath = "";
            isTrafficPrepareDone = true;
            OnGreetingDownLoadDone("");
        }
        Log.d(TAG, "The traffic file path is : " + trafficFileFullPath);
    }

    /**
     * Counts rows of the news table and turns "We have N stories for you this <period>" into
     * audio; for example, 12 rows at 14:00 give "news_count_12_afternoon.mp3". Because the count
     * and the period are both in the file name, an existing file is reused, and a new one is
     * fetched only when either changes.
     */
    public void prepareNewsCount()
    {
        isNewsCountPrepareDone = false;
        String fullFolderPath = getGreetingPath(context);

        //get news total
        String newsAmount = "";
        Cursor dbCursor = null;
        try
        {
            if (context != null)
            {
                dbCursor = context.getContentResolver().query(UriHelper.getUri(NewsPlayDBStore.NewsTable.TABLE_NAME, null), NEWSProjection.SUMMARY_PROJECTION, null, null, NewsPlayDBStore.NewsTable.NEWS_ORDER);
                // The count is read and the cursor closed inside the try. On any exception the
                // catch closes the cursor too, and newsAmount stays "", so the method takes the
                // empty-path branch below.
                if (dbCursor != null && !dbCursor.isClosed())
                {
                    newsAmount = String.valueOf(dbCursor.getCount());
                    Log.d(TAG, "News items: " + newsAmount);
                    dbCursor.close();
                }
            }
        }
        catch (Exception e)
        {
            if (dbCursor != null)
            {
                try
                {
                    dbCursor.close();
                }
                catch (Exception exception)
                {
                    Log.d(TAG, "close cursor error in method prepareNewsCount() ");
                }
            }
        }

        //save news audio
        if (!TextUtils.isEmpty(newsAmount) && NewsPlayApplication.getInstance().getBrandPackageName().contains("newsplay"))
        {
            newsAmountFileName = "news_count_" + newsAmount + "_" + GreetingHelper.getGreetingStringByCurrentTime() + ".mp3";
            String content = "We have " + newsAmount + " stories for you this " + GreetingHelper.getGreetingStringByCurrentTime();
            try
            {
                //check file exists
                File file = ResourceManager.getInstance().getGreetingFileByFileName(context, newsAmountFileName);
                if (file == null)
                {
                    FileUtils.downloadAndSave(context, fullFolderPath, newsAmountFileName, ReadspeakerHelper.getMaleVoiceUrl(content), this);
                }
                else
                {
                    Log.i(TAG, newsAmountFileName + " has been downloaded before");
                    // The flag is set before calling the callback with "", because "" matches no
                    // file name and the callback only re-checks the gate.
                    isNewsCountPrepareDone = true;
                    OnGreetingDownLoadDone("");
                }
                newsCountFullPath = fullFolderPath + newsAmountFileName;
            }
            catch (Exception e)
            {
                Log.e(TAG, "prepare news amount error");
                newsCountFullPath = "";
                isNewsCountPrepareDone = true;
                OnGreetingDownLoadError("");
            }
        }
        else
        {
            newsCountFullPath = "";
            isNewsCountPrepareDone = true;
            OnGreetingDownLoadDone("");
        }
    }

    public void prepareWeather()
    {
        isWeatherPrepareDone = false;
        String fullFolderPath = getGreetingPath(context);
        // Follows the same pattern as traffic and skips the "No Weather" placeholder. The weather
        // flag is not part of the gate, so the done message can go out before the weather audio
        // exists.
        if (LocationService._currWeatherQUInfo != null && !TextUtils.isEmpty(LocationService._currWeatherQUInfo.weatherDescription) && !LocationService._currWeatherQUInfo.weatherDescription.trim().equalsIgnoreCase("No Weather"))
        {
            Log.d(TAG, "Weather " + LocationService._currWeatherQUInfo.weatherDescription);
            String content = LocationService._currWeatherQUInfo.weatherDescription;
            FileUtils.downloadAndSave(context, fullFolderPath, "weather.mp3", ReadspeakerHelper.getMaleVoiceUrl(content), this);
            weatherFileFullPath = fullFolderPath + "weather.mp3";
        }
        else
        {
            weatherFileFullPath = "";
            isWeatherPrepareDone = true;
            OnGreetingDownLoadDone("");
        }

    }
    /**
     * Matches type against the file names this class downloads and sets the matching flag. Any
     * other value, including "" and "weather.mp3", only re-checks the gate. Each call made while
     * both the traffic and news-count flags are true sends the message again.
     */
    @Override
    public void OnGreetingDownLoadDone(String type)
    {
        Log.i(TAG, "OnGreetingDownLoadDone type=" + type);
        if ("traffic.mp3".equals(type))
        {
            isTrafficPrepareDone = true;
        }else if("quickUpdateFile1.mp3".equals(type))
        {
            isPrepareQuickUpdateDone=true;
        }
        else if(!TextUtils.isEmpty(newsAmountFileName) && newsAmountFileName.equals(type))
        {
            isNewsCountPrepareDone = true;
        }
        if(isTrafficPrepareDone && isNewsCountPrepareDone){
            Log.i(TAG,"download greeting done !!!");
            if (handler != null)
            {
                handler.sendEmptyMessage(SplashScreenActivity.EVENT_LOAD_GREETING_DONE);
            }
            else
            {
                Log.e(TAG, "OnGreetingDownLoadDone()  prepare greeting done,but handler is null");
            }
        }


    }

    @Override
    public void OnGreetingDownLoadError(String type)
    {
        OnGreetingDownLoadDone(type);
    }

    /**
     * Call this before the prepare steps report back, because the done message goes to the handler
     * stored here and is only logged as an error while it is null.
     */
    public void prepareData(Handler handler)
    {
        this.handler = handler;
        GreetingHelper.checkInitTTSResource(this);
    }

    /**
     * Starts the greeting service without an operation extra. When a news player exists, it also
     * marks the player's state as PLAY and stops its playback service.
     */
    public void startGreeting()
    {
        if (!isGreetingRunning)
        {
            Intent intent = new Intent(context, PlayGreetingService.class);
            context.startService(intent);
            NewsPlayApplication.getInstance().setRunInstance(false);
            NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
            if (newsPlayManager != null)
            {
                newsPlayManager.setNewsPlayState(NewsPlayState.PLAY);
                newsPlayManager.stopPlayService();
                return;
            }
        }
    }

    public void playGreeting()
    {
        Intent intent = new Intent(context, PlayGreetingService.class);
        // Repeated startService calls reach the already-running service with a new intent, so the
        // extra selects the operation.
        intent.putExtra(TDVConstants.PLAY_OPERATION, TDVConstants.PLAY_ACTION);
        context.startService(intent);
        NewsPlayApplication.getInstance().setRunInstance(false);
    }

    public void pauseGreeting()
    {
        Intent intent = new Intent(context, PlayGreetingService.class);
        intent.putExtra(TDVConstants.PLAY_OPERATION, TDVConstants.PAUSE_ACTION);
        context.startService(intent);
        NewsPlayApplication.getInstance().setRunInstance(false);
    }

    public void stopGreeting()
    {
        Intent intent = new Intent(context, PlayGreetingService.class);
        context.stopService(intent);
    }


    /**
     * Ends with a separator so file names can be appended directly, as in "<external
     * cache>/tdv_greeting/traffic.mp3"; GreetingHelper downloads into the same folder.
     */
    public static String getGreetingPath(Context context)
    {
        return context.getExternalCacheDir() + File.separator + GREETING_FOLDER + File.separator;
    }

    public String getTrafficFileFullPath()
    {
        return trafficFileFullPath;
    }

    public void setTrafficFileFullPath(String trafficFileFullPath)
    {
        this.trafficFileFullPath = trafficFileFullPath;
    }

    public String getWeatherFileFullPath()
    {
        return weatherFileFullPath;
    }

    public void setWeatherFileFullPath(String weatherFileFullPath)
    {
        this.weatherFileFullPath = weatherFileFullPath;
    }

    public String getNewsCountFullPath()
    {
        return newsCountFullPath;
    }

    public void setNewsCountFullPath(String newsCountFullPath)
    {
        this.newsCountFullPath = newsCountFullPath;
    }

    public boolean isGreetingPlaying()
    {
        return isGreetingRunning;
    }

    public void setGreetingPlaying(boolean isGreetingPlaying)
    {
        this.isGreetingRunning = isGreetingPlaying;
    }

    public ArrayList<String> getGreetingUpdateList(){
        return greetingUpdateList;
    }
}
