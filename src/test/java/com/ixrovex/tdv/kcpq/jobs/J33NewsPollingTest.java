package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.NewsTable;
import com.ixrovex.tdv.kcpq.httpclient.HttpMethodHelper;
import com.ixrovex.tdv.kcpq.utils.TDVService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubs.Host;

public class J33NewsPollingTest extends AppTestBase {

    @Test
    public void aFailedPollOffersARetryThatWorksAndTheTimerPollsInTheBackgroundWhileTheNewsPlaysOn() {
        ShadowAlarmManager.setAutoSchedule(true);
        // Clips of a phone's length: the background poll comes while a story plays.
        host = new Host(90000);
        startPlaying();
        // At the end of the list, a reload with the server out of reach offers a retry.
        skipToTheEnd();
        String base = HttpMethodHelper.baseUrl;
        HttpMethodHelper.baseUrl = "http://127.0.0.1:9";
        tap(host.top().findViewById(R.id.news_detail_reload));
        await("retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        HttpMethodHelper.baseUrl = base;
        int before = count();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("retried reload over", () -> count() > before && host.service(TDVService.class) == null && playing() != null);

        // Four in the afternoon, on wifi, with the news playing in the background.
        long day = 24 * 60 * 60000L;
        long offset = (16 * 60 * 60000L - System.currentTimeMillis() % day + day + day / 2) % day - day / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "afternoon"));
        ((WifiManager) host.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        server.publish(story("n1", "Published while the app is in the background"));
        host.home();
        // The poll timer runs out within a quarter of an hour and the poll stores the first page.
        await("background poll over", () -> storedStories(NewsTable.ID + " = ?", "n1") == 1
                && host.service(TDVService.class) == null);
        assertEquals(8, storedStories(NewsTable.ID + " IN (?,?,?,?,?,?,?,?)", "n1", "s1", "s2", "s3", "s4", "s5", "s6", "s7"));
        String atThePoll = manager().getCurrentNews().id;
        await("playback goes on past the poll", () -> playing() != null && !atThePoll.equals(playingId()));

        // Back in the app, next plays the next story and the page shows it.
        host.back();
        String playingBefore = playingId();
        tap(host.top().findViewById(R.id.play_next_iv));
        await("next story plays and shows", () -> playing() != null && !playingBefore.equals(playingId())
                && playing().headline.equals(shownHeadline()));
    }

    private int count() {
        return (int) server.log().stream().filter(line -> line.startsWith("GET 127.0.0.1 /pfn/v3/news/user-1?")).count();
    }
}
