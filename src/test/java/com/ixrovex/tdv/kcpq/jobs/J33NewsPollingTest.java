package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.wifi.WifiManager;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.httpclient.HttpMethodHelper;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class J33NewsPollingTest extends AppTestBase {

    @Test
    public void aFailedPollOffersARetryThatWorksAndTheTimerPollsInTheBackground() {
        ShadowAlarmManager.setAutoSchedule(true);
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
        await("retried", () -> count() > before);

        // Four in the afternoon, on wifi, with the app paused in the background.
        long day = 24 * 60 * 60000L;
        long offset = (16 * 60 * 60000L - System.currentTimeMillis() % day + day + day / 2) % day - day / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "afternoon"));
        ((WifiManager) host.app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        await("news playing", () -> playing() != null);
        tap(host.top().findViewById(R.id.play_iv));
        host.home();
        int polls = count();
        // The poll timer runs out within a quarter of an hour.
        passMinutes(15);
        await("background poll stored", () -> count() > polls && reloadTime("BG_RELOAD_TIME") > 0);
        assertEquals(8, storedStories(null));
    }

    private int count() {
        return (int) server.log().stream().filter(line -> line.startsWith("GET 127.0.0.1 /pfn/v3/news/user-1?")).count();
    }

    private long reloadTime(String column) {
        Cursor c = host.app().getContentResolver().query(UriHelper.getUri("NEWS_RELOAD_TIME_TABLE", null),
                new String[]{column}, null, null, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }
}
