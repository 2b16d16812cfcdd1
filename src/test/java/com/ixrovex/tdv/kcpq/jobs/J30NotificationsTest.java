/*
 * Switches on email news on the notifications screen, enters an address and picks the frequency at
 * index 1, then leaves by the screen's back button and waits for the server's user record to hold
 * the address with weekdayEmail true.
 */
package com.ixrovex.tdv.kcpq.jobs;

import android.widget.Spinner;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;

import org.junit.Test;

public class J30NotificationsTest extends AppTestBase {

    @Test
    public void emailAndFrequencyAreUploaded() {
        startApp();
        openFromMenu(R.id.settings_notification);
        tap(host.top().findViewById(R.id.ib_click_get_news_in_your_email));
        // The address has a non-ASCII letter, which the upload must carry unchanged for the wait
        // below to match.
        type(R.id.email_address, "josé@mail.example");
        ((Spinner) host.top().findViewById(R.id.sp_frequency)).setSelection(1);
        // Off and on again: the frequency shown is the one kept.
        tap(host.top().findViewById(R.id.ib_click_get_news_in_your_email));
        tap(host.top().findViewById(R.id.ib_click_get_news_in_your_email));
        tap(host.top().findViewById(R.id.setting_back_iv));
        await("uploaded", () -> server.user("user-1").has("notificationPreference")
                && server.user("user-1").get("notificationPreference").toString().contains("josé@mail.example")
                && server.user("user-1").get("notificationPreference").getAsJsonObject().get("weekdayEmail").getAsBoolean());
    }
}
