/*
 * Checks the playback notification. Once the story screen is covered, a notification must be
 * posted under the id R.string.app_name. Firing its next-button PendingIntent must move the player
 * to another story.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.notification.NewsPlayNotificationManager;

import org.junit.Test;

public class J16PlaybackNotificationTest extends AppTestBase {

    @Test
    public void leavingTheScreenShowsANotificationThatControlsPlayback() throws Exception {
        startPlaying();
        // The notification shade is pulled down over the story screen.
        host.cover();
        host.run(200);
        NotificationManager nm = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup uses R.string.app_name as the notification id, so it finds the notification
        // only if the app posts under that same id.
        Notification n = shadowOf(nm).getNotification(R.string.app_name);
        assertNotNull(n);
        String playing = manager().getCurrentNews().id;
        // The notification's next button.
        PendingIntent next = PendingIntent.getBroadcast(host.app(), NewsPlayNotificationManager.NEXT,
                new Intent(NewsPlayNotificationManager.PLAY_ACTION), PendingIntent.FLAG_NO_CREATE);
        next.send();
        await("next story from the notification", () -> !playing.equals(manager().getCurrentNews().id));
    }
}
