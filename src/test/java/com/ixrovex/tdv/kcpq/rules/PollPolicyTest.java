/*
 * Drives NewsPollPolicy.handleEvent under Robolectric and checks two results of each event: the
 * service intent it starts, if any, and the single poll alarm it leaves in AlarmManager. Before an
 * event, lastPolls writes the last foreground and background poll times into the reload-time
 * table. handle then clears earlier started services, fires the event and takes the next started
 * one. Some tests also set the playback state, Wi-Fi, TDVConstants.appOnForeground and the default
 * time zone, and the timer test puts the zone back afterwards.
 */
package com.ixrovex.tdv.kcpq.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayState;
import com.ixrovex.tdv.kcpq.utils.NewsPollPolicy;
import com.ixrovex.tdv.kcpq.utils.TDVConstants;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** When an app event starts a news update, and when the next poll alarm is set. */
@RunWith(RobolectricTestRunner.class)
public class PollPolicyTest {

    private static final long MINUTE = 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * Ages count back from the wall clock, so a negative age puts the last poll in the future: -60
     * minutes places it an hour ahead.
     */
    private void lastPolls(long foregroundAgo, long backgroundAgo) {
        ContentValues v = new ContentValues();
        v.put("RELOAD_TIME", System.currentTimeMillis() - foregroundAgo);
        v.put("BG_RELOAD_TIME", System.currentTimeMillis() - backgroundAgo);
        app.getContentResolver().update(UriHelper.getUri("NEWS_RELOAD_TIME_TABLE", null), v, null, null);
    }

    /** The update the event started, or null. */
    private Intent handle(int event, int retry) {
        // Empties the queue of services started so far, so the intent returned below can only come
        // from this event.
        while (shadowOf(app).getNextStartedService() != null) { }
        // The tests pass 0 as retry except for EVENT_HTTP_TIME_OUT, where it names the event whose
        // request timed out.
        NewsPollPolicy.getInstance(app).handleEvent(app, event, retry);
        return shadowOf(app).getNextStartedService();
    }

    /** Minutes until the armed alarm, or -1 when none is armed. */
    private long alarmInMinutes() {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The test fails if more than one alarm is armed at once, so an event may not stack a
        // second alarm on a pending one.
        assertTrue(alarm == null || shadowOf(alarms).getScheduledAlarms().size() == 1);
        // Measured against elapsedRealtime and cut down to whole minutes, so 5 min 59 s reads as
        // 5.
        return alarm == null ? -1 : (alarm.triggerAtTime - SystemClock.elapsedRealtime()) / MINUTE;
    }

    private static void localTime(int hour) {
        long day = 24 * 60 * MINUTE;
        // The offset is the target time of day minus the UTC time of day, brought into the range
        // -12 h to +12 h so that local time now is hour:30, away from both edges of the hour. At
        // 10:00 UTC with hour 16: 6.5 h plus 36 h is 42.5 h, mod 24 gives 18.5 h, and minus 12
        // gives +6.5 h. Adding the day first keeps the left side of % positive.
        long offset = ((hour * 60 + 30) * MINUTE - System.currentTimeMillis() % day + day + day / 2) % day - day / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "T"));
    }

    private static boolean flag(Intent update, String name) {
        // A missing extra reads as false.
        return update.getBooleanExtra("com.ixrovex.tdv.kcpq.Extra_" + name, false);
    }

    private static void assertForegroundDelay(long minutes) {
        // These tests do not pin the foreground delay; any whole-minute value from 3 to 13 passes.
        assertTrue("delay " + minutes, minutes >= 3 && minutes <= 13);
    }

    @Test
    public void backToTheAppUpdatesWithAGreetingOnlyWhenTheLastPollIsStaleOrAheadOfTheClock() {
        // A foreground poll 10 minutes old starts no update, only an alarm for the next check.
        lastPolls(10 * MINUTE, 0);
        assertNull(handle(NewsPollPolicy.EVENT_BACK_APP, 0));
        assertForegroundDelay(alarmInMinutes());

        // At 31 minutes the event starts an update that asks for a greeting.
        lastPolls(31 * MINUTE, 0);
        Intent update = handle(NewsPollPolicy.EVENT_BACK_APP, 0);
        assertTrue(flag(update, "needReloadGreeting"));
        assertFalse(flag(update, "boot"));

        // A last poll an hour ahead of the clock also starts an update, here for the backlight
        // event.
        lastPolls(-60 * MINUTE, 0);
        assertNotNull(handle(NewsPollPolicy.EVENT_BACKLIGHT_ON, 0));
    }

    @Test
    public void whileNewsPlaysTheCheckWaitsFiveMinutesWithoutAnUpdate() {
        lastPolls(60 * MINUTE, 0);
        // While news plays, even an hour-old poll starts nothing, and the check is put off exactly
        // 5 minutes.
        NewsPlayApplication.getInstance().getNewsPlayManager().setNewsPlayState(NewsPlayState.PLAY);
        assertNull(handle(NewsPollPolicy.EVENT_BACKLIGHT_ON, 0));
        assertEquals(5, alarmInMinutes());
    }

    @Test
    public void theTimerPollsInTheBackgroundOnWifiInTheMorningAndAfternoonWindowsAtMostEveryTwoHours() {
        TimeZone zone = TimeZone.getDefault();
        try {
            ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
            TDVConstants.appOnForeground = false;
            localTime(16);
            // Background, Wi-Fi on, 16:30 local and a background poll three hours old: the timer
            // starts a background update and rearms for 30 minutes.
            lastPolls(0, 3 * 60 * MINUTE);
            Intent update = handle(NewsPollPolicy.EVENT_TIMER, 0);
            assertTrue(flag(update, "appOnBackground"));
            assertEquals(30, alarmInMinutes());

            // A background poll one hour old starts nothing, and the 30-minute alarm stays.
            lastPolls(0, 60 * MINUTE);
            assertNull(handle(NewsPollPolicy.EVENT_TIMER, 0));
            assertEquals(30, alarmInMinutes());

            // In the foreground, with the foreground poll just made (age 0), the timer starts
            // nothing and uses the foreground delay.
            TDVConstants.appOnForeground = true;
            assertNull(handle(NewsPollPolicy.EVENT_TIMER, 0));
            assertForegroundDelay(alarmInMinutes());

            TDVConstants.appOnForeground = false;
            // At 11:30, with the same one-hour-old background poll, nothing starts; only the
            // bounds of the next alarm are checked.
            localTime(11);
            assertNull(handle(NewsPollPolicy.EVENT_TIMER, 0));
            long delay = alarmInMinutes();
            assertTrue("delay " + delay, delay >= 3 && delay <= 120);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aTimedOutRequestIsRetriedAsTheEventThatFailed() {
        // The retry argument picks the flags: a retried timer poll has no greeting, a boot carries
        // boot, and a manual reload carries manualReload.
        assertFalse(flag(handle(NewsPollPolicy.EVENT_HTTP_TIME_OUT, NewsPollPolicy.EVENT_TIMER), "needReloadGreeting"));
        assertTrue(flag(handle(NewsPollPolicy.EVENT_HTTP_TIME_OUT, NewsPollPolicy.EVENT_BOOT), "boot"));
        assertTrue(flag(handle(NewsPollPolicy.EVENT_HTTP_TIME_OUT, NewsPollPolicy.EVENT_MANUAL), "manualReload"));
        // A retry of 0 gives the same flags as a stale return to the app, plus a foreground alarm.
        Intent other = handle(NewsPollPolicy.EVENT_HTTP_TIME_OUT, 0);
        assertTrue(flag(other, "needReloadGreeting"));
        assertFalse(flag(other, "boot"));
        assertForegroundDelay(alarmInMinutes());
    }

    @Test
    public void leavingCancelsTheAlarmAndAnUnknownEventDoesNothing() {
        assertTrue(flag(handle(NewsPollPolicy.EVENT_BOOT, 0), "boot"));
        assertForegroundDelay(alarmInMinutes());
        // EVENT_OUT starts nothing and leaves no alarm armed.
        assertNull(handle(NewsPollPolicy.EVENT_OUT, 0));
        assertEquals(-1, alarmInMinutes());
        // An event number outside the policy's events starts nothing and arms nothing.
        assertNull(handle(42, 0));
        assertEquals(-1, alarmInMinutes());
    }
}
