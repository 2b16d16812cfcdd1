package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.httpclient.HttpMethodHelper;
import com.ixrovex.tdv.kcpq.utils.NewsPollPolicy;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

public class J33NewsPollingTest extends AppTestBase {

    @Test
    public void timedAlarmPollsAndAFailedManualPollOffersARetryThatWorks() throws Exception {
        startPlaying();
        AlarmManager alarms = (AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull(alarm);
        int polls = count();
        alarm.operation.send();
        await("timer poll", () -> count() > polls);

        String base = HttpMethodHelper.baseUrl;
        HttpMethodHelper.baseUrl = "http://127.0.0.1:9";
        NewsPollPolicy.getInstance(host.app()).handleEvent(host.app(), 4);
        await("retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        HttpMethodHelper.baseUrl = base;
        int before = count();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("retried", () -> count() > before);
    }

    private int count() {
        return (int) server.log().stream().filter(line -> line.startsWith("GET 127.0.0.1 /pfn/v3/news/user-1?")).count();
    }
}
