/*
 * Push test: the app is left with the back key, then receives a breaking-news push for article s9.
 * Notification 423 must carry the alert text. Opening the splash screen with the notification's
 * intent must make s9 the current story and report a push click valued with the notification type.
 * After a reload, s9 must keep its place in the list.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.activities.SplashScreenActivity;

import org.junit.Test;

public class J03PushTest extends AppTestBase {

    @Test
    public void pushShowsANotificationWhoseTapPlaysTheArticle() {
        startApp();
        pressBack();
        host.run(200);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("message", "{\"ttsURL\":\"\",\"notificationType\":\"breaking\",\"alert\":\"Coach signs\","
                + "\"actionType\":\"Article\",\"ID\":\"s9\"}");
        push.addCategory(host.app().getPackageName());
        host.app().sendOrderedBroadcast(push, null);
        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        await("push notification", () -> shadowOf(nm).getNotification(423) != null);
        Notification n = shadowOf(nm).getNotification(423);
        assertEquals("Coach signs", shadowOf(n).getContentText().toString());
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        // Only the last of the pending intent's saved intents is launched, as the one a tap brings
        // to the top.
        host.launch(SplashScreenActivity.class, tap[tap.length - 1]);
        await("pushed article is the current story", () -> manager().getCurrentNews() != null
                && "s9".equals(manager().getCurrentNews().id));
        assertEquals("breaking", actions("PUSHNOTIFICATION", "Click").get(0).get("actionValue").getAsString());
        assertKeepsItsPlaceAfterAReload("s9");
    }
}
