package com.ixrovex.tdv.kcpq.jobs;

import android.content.Intent;
import android.widget.Spinner;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.SettingNotification;

import org.junit.Test;

public class J30NotificationsTest extends AppTestBase {

    @Test
    public void emailAndFrequencyAreUploaded() {
        startApp();
        SettingNotification screen = host.launch(SettingNotification.class, new Intent());
        screen.findViewById(R.id.ib_click_get_news_in_your_email).performClick();
        type(R.id.email_address, "josé@mail.example");
        ((Spinner) screen.findViewById(R.id.sp_frequency)).setSelection(1);
        // Off and on again: the frequency shown is the one kept.
        screen.findViewById(R.id.ib_click_get_news_in_your_email).performClick();
        screen.findViewById(R.id.ib_click_get_news_in_your_email).performClick();
        screen.findViewById(R.id.setting_back_iv).performClick();
        await("uploaded", () -> server.user("user-1").has("notificationPreference")
                && server.user("user-1").get("notificationPreference").toString().contains("josé@mail.example")
                && server.user("user-1").get("notificationPreference").getAsJsonObject().get("weekdayEmail").getAsBoolean());
    }
}
