/*
 * Reports that the item stored under the quick-update "Ad" key was listened to, by sending a
 * "QUICKUPDATE" "Listen" action with value "100" and then clearing that key. createAndSendRequest
 * checks connectivity and reads the id on the calling thread, so quickUpdateManager and
 * quickUpdateId are already set when the background thread reads them.
 */
package com.ixrovex.tdv.kcpq.httpclient;

import android.content.Context;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.model.User;
import com.ixrovex.tdv.kcpq.network.NewsPlayNetworkManager;
import com.ixrovex.tdv.kcpq.playbackcontrol.QuickUpdateManager;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class SendAdListenedRequest {
    Context context;
    QuickUpdateManager quickUpdateManager;
    /**
     * Stays at this empty default when the quick-update manager is null, so the action is then
     * sent with an empty item id.
     */
    String quickUpdateId = "";

    public SendAdListenedRequest(Context context) {
        this.context = context;
    }

    public void createAndSendRequest() {
        // With no connection nothing is read, sent or removed, so the "Ad" entry stays for a later
        // call.
        if (!NewsPlayNetworkManager.isConnected(context)) {
            return;
        }

        quickUpdateManager = NewsPlayApplication.getInstance().getNewsPlayManager().getQuickUpdateManager();
        if (quickUpdateManager != null) {
            quickUpdateId = quickUpdateManager.getEntryFromMap("Ad");
        }

        // Sending runs off the calling thread, only for a stored user. The "Ad" entry is removed
        // only after sendSingleRequest returns normally.
        new Thread(new Runnable() {
            @Override
            public void run() {
                User user = UserHelper.getCurrentUser(context);
                if (user == null) {
                    return;
                }
                RecordUserActionRequest.sendSingleRequest(user.userId,
                        quickUpdateId,
                        "QUICKUPDATE",
                        "Listen",
                        "100",
                        Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US).getTimeInMillis());

                if (quickUpdateManager != null) {
                    quickUpdateManager.removeEntryFromMap("Ad");
                }
            }
        }).start();
    }

}
