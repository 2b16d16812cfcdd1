package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.MainActivity;
import com.ixrovex.tdv.kcpq.activities.SettingMyInfoActivity;

import org.junit.Test;

public class J14SlidingMenuTest extends AppTestBase {

    @Test
    public void headerOpensTheMenuWhoseRowsOpenSettingsAndLinks() {
        MainActivity main = startApp();
        main.findViewById(R.id.news_details_back_iv).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        main.findViewById(R.id.news_detail_privacy).performClick();
        host.step();
        assertEquals(Intent.ACTION_VIEW, host.otherApps().get(0).getAction());
        assertEquals(host.app().getString(R.string.privacy_link), host.otherApps().get(0).getDataString());
        main.findViewById(R.id.news_detail_feedback).performClick();
        host.step();
        assertEquals(Intent.ACTION_SENDTO, host.otherApps().get(1).getAction());
        main.findViewById(R.id.settings_user).performClick();
        await("my info screen", () -> host.top() instanceof SettingMyInfoActivity);
    }
}
