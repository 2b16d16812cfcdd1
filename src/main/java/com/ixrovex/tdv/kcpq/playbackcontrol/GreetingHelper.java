/*
 * Picks a time-of-day greeting and makes sure spoken greetings with the user's first name exist as
 * audio files. The three time getters share the same hour split. getGreetingWithNameByCurrentTime
 * builds the same file names that the checkGood...Name methods create, so a lookup by the current
 * hour finds the file prepared earlier. Missing files are fetched by downloading text-to-speech
 * audio for a sentence into GreetingManager's greeting folder. checkInitTTSResource runs the name
 * checks on the calling thread and then prepares the news-count audio on a new thread.
 */
package com.ixrovex.tdv.kcpq.playbackcontrol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.utils.FileUtils;
import com.ixrovex.tdv.kcpq.utils.ReadspeakerHelper;
import com.ixrovex.tdv.kcpq.utils.ResourceManager;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class GreetingHelper
{
    private static final String TAG = "[TDV]GreetingHelper";

    /**
     * Hours 1 to 12 map to morning, 13 to 17 to afternoon, and 18 to 23 plus hour 0 to evening,
     * since 0 fails the first test; for example 12 gives good_morning and 0 gives good_evening.
     */
    public static int getGreetingResourceIdByCurrentTime()
    {
        int greetingResource = R.raw.good_evening;
        // The locale only affects calendar conventions, while HOUR_OF_DAY still follows the
        // default time zone.
        Calendar calendar = Calendar.getInstance(Locale.US);
        int currentPeriod = calendar.get(Calendar.HOUR_OF_DAY);
        if (currentPeriod > 0 && currentPeriod <= 12)
        {
            greetingResource = R.raw.good_morning;
        }
        else if (currentPeriod > 12 && currentPeriod <= 17)
        {
            greetingResource = R.raw.good_afternoon;
        }
        else
        {
            greetingResource = R.raw.good_evening;
        }

        return greetingResource;
    }

    /**
     * Uses the same hour split as above and returns the word used in spoken sentences and
     * news-count file names; any hour outside 1 to 17 keeps "evening".
     */
    public static String getGreetingStringByCurrentTime()
    {
        Calendar calendar = Calendar.getInstance(Locale.US);
        int currentPeriod = calendar.get(Calendar.HOUR_OF_DAY);
        String greetingString = "evening";

        if (currentPeriod > 0 && currentPeriod <= 12)
        {
            greetingString = "morning";
        }
        else if (currentPeriod > 12 && currentPeriod <= 17)
        {
            greetingString = "afternoon";
        }

        return greetingString;
    }

    /**
     * Returns "" when there is no user or no first name, otherwise the file name for the current
     * period. For example, first name "Ann Lee" at 14:00 gives "good_afternoon_Ann_Lee.mp3". Only
     * spaces are replaced, so other characters pass into the name unchanged.
     */
    public static String getGreetingWithNameByCurrentTime(Context context)
    {
        String greetingFileName = "";

        User currentUser = UserHelper.getCurrentUser(context);
        if (currentUser == null || TextUtils.isEmpty(currentUser.getFirstName()))
        {
            greetingFileName = "";
        }
        else
        {
            Calendar calendar = Calendar.getInstance(Locale.US);
            int currentPeriod = calendar.get(Calendar.HOUR_OF_DAY);

            //1-12
            if (currentPeriod > 0 && currentPeriod <= 12)
            {
                greetingFileName = "good_morning_" + currentUser.getFirstName().replace(" ", "_") + ".mp3";
            }
            else if (currentPeriod > 12 && currentPeriod <= 17)
            {
                greetingFileName = "good_afternoon_" + currentUser.getFirstName().replace(" ", "_") + ".mp3";
            }
            else
            {
                greetingFileName = "good_evening_" + currentUser.getFirstName().replace(" ", "_") + ".mp3";
            }
        }
        return greetingFileName;
    }

    /**
     * Must receive the manager whose prepareNewsCount reports back through its own callbacks. The
     * news-count work starts only after all three greeting checks have returned.
     */
    public static void checkInitTTSResource(final GreetingManager greetingManager)
    {
        Context context = NewsPlayApplication.getInstance();
        if (context == null)
        {
            Log.e(TAG, "checkInitTTSResource() failed ,as context is null");
        }

        //prepare greeting name audio if need
        checkGreetingWithName(context);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.i(TAG, "prepare newsCount thread start");
                greetingManager.prepareNewsCount();
            }
        }).start();
    }

    /**
     * Prepares all three periods at once, not just the current one, so a greeting for a later hour
     * is already in place. A null context is replaced with the application instance.
     */
    public static void checkGreetingWithName(Context context)
    {
        if (context == null)
        {
           context = NewsPlayApplication.getInstance();
        }
        checkGoodMorningName(context);
        checkGoodAfternoonName(context);
        checkGoodEveningName(context);
    }

    /**
     * Runs the same checks on a new thread so the caller returns at once. The context stays held
     * by that thread until the checks finish.
     */
    public static void checkGreetingWithNameUsingThread(final Context context)
    {
        new Thread(){
            @Override
            public void run()
            {
                Log.i(TAG,"name change troggles checkGreetingWithNameUsingThread()");
                checkGreetingWithName(context);
            }
        }.start();
    }

    public static void checkGoodEveningName(Context context)
    {
        Log.i(TAG, "checkGoodEveningName() start");
        User currentUser = UserHelper.getCurrentUser(context);
        if (currentUser == null)
        {
            Log.i(TAG, "checkGoodEveningName() current user is null");
            return;
        }
        if (TextUtils.isEmpty(currentUser.getFirstName()))
        {
            Log.i(TAG, "checkGoodEveningName() current user's name is empty");
            return;
        }

        // The spoken text keeps the name as typed while the file name uses underscores, so the
        // file name is what identifies the greeting on disk.
        String content = "good evening, " + currentUser.getFirstName() + " , I'm Brian ";
        String fileName = "good_evening_" + currentUser.getFirstName().replace(" ", "_") + ".mp3";
        checkFileAndDownload(context, fileName, content);

        Log.i(TAG, "checkGoodEveningName() done");
    }

    public static void checkGoodAfternoonName(Context context)
    {
        Log.i(TAG, "checkGoodAfternoonName() start");
        User currentUser = UserHelper.getCurrentUser(context);

        if (currentUser == null)
        {
            Log.i(TAG, "checkGoodAfternoonName() current user is null");
            return;
        }
        if (TextUtils.isEmpty(currentUser.getFirstName()))
        {
            Log.i(TAG, "checkGoodAfternoonName() current user's name is empty");
            return;
        }

        String content = "good afternoon, " + currentUser.getFirstName() + " , I'm Brian ";
        String fileName = "good_afternoon_" + currentUser.getFirstName().replace(" ", "_") + ".mp3";
        checkFileAndDownload(context, fileName, content);

        Log.i(TAG, "checkGoodAfternoonName() done");
    }

    public static void checkGoodMorningName(Context context)
    {
        Log.i(TAG, "checkGoodMorningName() start");
        User currentUser = UserHelper.getCurrentUser(context);

        if (currentUser == null)
        {
            Log.i(TAG, "checkGoodMorningName() current user is null");
            return;
        }
        if (TextUtils.isEmpty(currentUser.getFirstName()))
        {
            Log.i(TAG, "checkGoodMorningName() current user's name is empty");
            return;
        }

        String content = "good morning, " + currentUser.getFirstName() + " , I'm Brian ";
        String fileName = "good_morning_" + currentUser.getFirstName().replace(" ", "_") + ".mp3";
        checkFileAndDownload(context, fileName, content);
        Log.i(TAG, "checkGoodMorningName() done");
    }

    /**
     * Downloads only when ResourceManager finds no file with this name, and passes no listener, so
     * nothing is notified when it completes. Any exception is logged and swallowed, which lets the
     * remaining period checks run.
     */
    private static void checkFileAndDownload(Context context, String fileName, String content)
    {
        try
        {
            File file = ResourceManager.getInstance().getGreetingFileByFileName(context, fileName);
            if (file == null)
            {
                String fullFolderPath = GreetingManager.getGreetingPath(context);
                FileUtils.downloadAndSave(context, fullFolderPath, fileName, ReadspeakerHelper.getMaleVoiceUrl(content), null);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "check " + fileName + " failed");
            if (e != null && e.getMessage() != null)
            {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}
