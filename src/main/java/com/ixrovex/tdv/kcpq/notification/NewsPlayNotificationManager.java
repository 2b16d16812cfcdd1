/*
 * Shows a custom playback notification for a news item and turns taps on its play, rewind and next
 * buttons back into player commands. setNotification builds a RemoteViews layout whose buttons
 * fire PLAY_ACTION broadcasts tagged with a PLAY_TYPE code. The receiver registered in the
 * constructor picks these up and posts the code as a Message to the handler returned by the
 * application's notification manager. That handler then calls the application's NewsPlayManager to
 * pause or play, rewind, or skip ahead. The notification is posted and cancelled under the same
 * id, R.string.app_name.
 */
package com.ixrovex.tdv.kcpq.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.MainActivity;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayManager;

public class NewsPlayNotificationManager
{
    public static final String TAG = "NewsPlayNotificationManager";

    /**
     * These codes travel as the PLAY_TYPE extra, the PendingIntent request code and Message.what,
     * so the handler switch must use the same values.
     */
    public static final int PLAY = 1;
    public static final int NEXT = 3;
    public static final int REWIND = 4;
    public static final String PLAY_TYPE = "play_type";
    public static final String PLAY_ACTION = "com.ixrovex.tdv.kcpq.notification.play.action";

    private Context context;
    private PlayActionBroadcastReceiver playActionBroadcastReceiver;

    private NotificationManager notificationManager;
    private Handler handler;

    public NewsPlayNotificationManager()
    {
        context = NewsPlayApplication.getInstance();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        playActionBroadcastReceiver = new PlayActionBroadcastReceiver();
        // The filter string is the same text as PLAY_ACTION, so the receiver gets exactly the
        // broadcasts that the notification buttons send.
        IntentFilter intentFilter = new IntentFilter("com.ixrovex.tdv.kcpq.notification.play.action");
        // A Handler made with no Looper argument binds to the Looper of the thread running this
        // constructor, so the instance must be created on a thread that has one, and the player
        // calls below run on that thread.
        this.handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                Log.i(TAG, "handler msg.what= " + msg.what);
                // The player is looked up on each message rather than kept, so a null result only
                // logs an error and drops the command.
                NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
                if (newsPlayManager == null)
                {
                    Log.e(TAG, "newsPlayManager is null");
                }
                else
                {
                    switch (msg.what)
                    {
                        case PLAY:
                            // PLAY is a toggle: the same button pauses when audio is playing and
                            // starts playback otherwise.
                            if (newsPlayManager.isPlaying())
                            {
                                NewsPlayApplication.getInstance().getNewsPlayManager().pauseNews();
                                Log.i(TAG, "handler  pause");
                            }
                            else
                            {
                                NewsPlayApplication.getInstance().getNewsPlayManager().playNews();
                                Log.i(TAG, "handler  PLAY");
                            }
                            break;

                        case REWIND:
                            NewsPlayApplication.getInstance().getNewsPlayManager().rewindNews();
                            break;

                        case NEXT:
                            Log.i(TAG, "handler  play next");
                            NewsPlayApplication.getInstance().getNewsPlayManager().playNextNews(true);
                            break;

                        // Codes other than PLAY, REWIND and NEXT are ignored, including the 0 the
                        // receiver uses when the extra is missing.
                        default:
                            break;
                    }
                }
            }
        };

        context.registerReceiver(playActionBroadcastReceiver, intentFilter);
    }

    /**
     * Rebuilds and reposts the whole notification on each call, and a null news item leaves any
     * notification already shown as it is. Because the id is fixed, a new call replaces the
     * previous notification instead of adding one.
     */
    public void setNotification(News news)
    {
        if (news != null)
        {
            //notification
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification);
            if (android.os.Build.VERSION.SDK_INT >= 11)
            {
            }
            contentView.setTextViewText(R.id.notification_content_tv, news.headline);

            Intent openRadioErrorIntent = new Intent(Intent.ACTION_MAIN);
            openRadioErrorIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            openRadioErrorIntent.setClass(context, MainActivity.class);
            openRadioErrorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent contextIntent = PendingIntent.getActivity(context, 0, openRadioErrorIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            //set notification play button listener
            NewsPlayManager newsPlayManager = NewsPlayApplication.getInstance().getNewsPlayManager();
            // The play button icon mirrors the player state at build time, so this must be called
            // again after a play or pause for the icon to follow. With no player, the layout's own
            // image stays.
            if (newsPlayManager != null)
            {
                if (newsPlayManager.isPlaying())
                {
                    contentView.setImageViewResource(R.id.play_iv, R.drawable.news_play_button_pause);
                    Log.i(TAG, "isPlaying=true");
                }
                else
                {
                    contentView.setImageViewResource(R.id.play_iv, R.drawable.news_play_button_play);
                    Log.i(TAG, "isPlaying=false");
                }
            }

            Intent playInt = new Intent(PLAY_ACTION);
            playInt.putExtra(PLAY_TYPE, PLAY);
            // Each button uses its action code as the request code. The three intents differ only
            // in extras, which PendingIntent matching ignores, so sharing one request code would
            // make all the buttons deliver the same extra.
            contentView.setOnClickPendingIntent(R.id.play_iv, PendingIntent.getBroadcast(context, PLAY, playInt, 0));

            //rewind
            Intent reWindInt = new Intent(PLAY_ACTION);
            reWindInt.putExtra(PLAY_TYPE, REWIND);
            contentView.setOnClickPendingIntent(R.id.rewind_iv, PendingIntent.getBroadcast(context, REWIND, reWindInt, 0));

            //next
            Intent nextInt = new Intent(PLAY_ACTION);
            nextInt.putExtra(PLAY_TYPE, NEXT);
            contentView.setOnClickPendingIntent(R.id.play_next_iv, PendingIntent.getBroadcast(context, NEXT, nextInt, 0));

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

            Notification notification = new NotificationCompat.Builder(context)
                    .setContentTitle("")
                    .setContentText("")
                    .setContent(contentView)
                    .setContentIntent(contextIntent)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(bitmap)
                    .setTicker(news.headline)
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .build();
            // The string resource id serves only as a notification id, and removeNotification
            // cancels with the same one.
            notificationManager.notify(R.string.app_name, notification);
        }
    }

    public void removeNotification()
    {
        if (notificationManager != null)
        {
            notificationManager.cancel(R.string.app_name);
        }
    }

    public Handler getHandler()
    {
        return handler;
    }

    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    /**
     * Forwards notification button broadcasts to a handler as messages whose what is the action
     * code.
     */
    private class PlayActionBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (PLAY_ACTION.equalsIgnoreCase(intent.getAction()))
            {
                // The handler comes from the application's notification manager instance, so a
                // handler set through setHandler on that instance receives the commands.
                Handler app_handler = NewsPlayApplication.getInstance().getNewsPlayNotificationManager().getHandler();
                // Clearing all pending callbacks and messages first means a burst of taps leaves
                // only the latest command queued.
                app_handler.removeCallbacksAndMessages(null);
                // A broadcast without the extra yields 0, which the handler ignores.
                int playActionInt = intent.getIntExtra(PLAY_TYPE, 0);
                Log.i(TAG, "==================receive broadcast from playActionInt" + playActionInt);
                Message message = app_handler.obtainMessage(playActionInt);
                app_handler.sendMessage(message);
            }
        }
    }
}
