/*
 * Turns an incoming cloud message into a status-bar notification and, when the payload carries an
 * audio URL, downloads that file into the app's cache. onHandleIntent parses the JSON in the
 * "message" extra into five instance fields. sendNotification then copies those same fields into
 * the extras of the intent that opens SplashScreenActivity, so the fields must be filled before it
 * is called. Every intent, handled or not, ends by releasing the receiver's wakeful hold.
 */
package com.ixrovex.tdv.kcpq.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.SplashScreenActivity;
import com.ixrovex.tdv.kcpq.tools.HttpUtils;
import com.ixrovex.tdv.kcpq.utils.FileUtils;
import com.ixrovex.tdv.kcpq.utils.GcmBroadcastReceiver;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    /**
     * Fetched on the first notification and reused for later intents this service handles.
     */
    private NotificationManager gcmNotificationManager;
    private static final String TAG = GcmIntentService.class.getSimpleName();
    String ttsURL, notificationType, alert, actionType, ID;

    public GcmIntentService()  {

        super("GcmIntentService");

    }

    @Override
    protected void  onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // Only regular data messages with extras are processed; other message types, such as
        // deletion or send-error notices, go straight to the wake-lock release below.
        if (extras != null && !extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            Log.d(TAG, "Received message:" + extras.toString());
            JSONObject responseObject = HttpUtils.parseJson( extras.getString("message") ) ;

            // The fields are instance fields, cleared for each message. A JSONException stops at the
            // first missing key, and the fields after it stay null.
            ttsURL = notificationType = alert = actionType = ID = null;
            try {
                // get() throws only when the key is absent and turns whatever value it finds into
                // text.
                ttsURL = responseObject.get("ttsURL").toString();
                notificationType = responseObject.getString("notificationType");
                alert = responseObject.getString("alert");
                actionType = responseObject.getString("actionType");
                ID = responseObject.getString("ID");
            }
            catch  (JSONException e) {
                Log.e(TAG, "Json exception");
                if(e != null) Log.e(TAG, e.getLocalizedMessage());
            }

            // Runs even after a parse failure, so the notification can carry null extras and a
            // null content text.
            sendNotification("");

            // When there is no external cache dir, the path becomes just "/tdv_audio/".
            if ( !TextUtils.isEmpty(ttsURL) ) {
                StringBuilder outputDir = new StringBuilder();
                if ( getExternalCacheDir() != null ) {
                    outputDir.append(getExternalCacheDir());
                }
                outputDir.append(File.separator);
                outputDir.append("tdv_audio");
                outputDir.append(File.separator);

                FileUtils.downloadAndSave( getApplicationContext(), outputDir.toString(), "pushFile.mp3", ttsURL , null);
            }

        }
        // Releases the wake lock the wakeful receiver took when it started this service; it sits
        // outside the if so that ignored intents release it too.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String msg) {

        if ( gcmNotificationManager == null ){
            gcmNotificationManager = (NotificationManager) getSystemService( NOTIFICATION_SERVICE );
        }

        // The extras carry the fields of the latest message, plus a "notification" flag set to
        // true.
        Intent notificationIntent = new Intent(this, SplashScreenActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("actionType", actionType);
        notificationIntent.putExtra("ID", ID);
        notificationIntent.putExtra("notification", true);
        notificationIntent.putExtra("notificationType", notificationType);
        notificationIntent.putExtra("ttsURL", ttsURL);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SplashScreenActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        // addParentStack rebuilds the manifest's parent chain so Back leaves the splash activity
        // normally; FLAG_UPDATE_CURRENT with request code 0 makes an existing PendingIntent take
        // the newest extras.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Newsbeat")
                .setTicker("Newsbeat" + " - " + notificationType)
                .setContentText(alert)
                .setOngoing(false)
                .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        // The fixed id 423 makes each new message replace the previous notification rather than
        // stack beside it.
        gcmNotificationManager.notify(423, mBuilder.build());

    }
}
