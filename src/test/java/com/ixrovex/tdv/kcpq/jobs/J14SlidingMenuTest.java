/*
 * Checks the sliding menu. A tap beside the menu button leaves it closed, and a tap on the button
 * opens it. Its rows then send a view intent for the privacy link and a SENDTO intent for
 * feedback, and open the My Info screen.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.MainActivity;
import com.ixrovex.tdv.kcpq.activities.SettingMyInfoActivity;

import org.junit.Test;

public class J14SlidingMenuTest extends AppTestBase {

    @Test
    public void headerOpensTheMenuWhoseRowsOpenSettingsAndLinks() {
        MainActivity main = startApp();
        // A touch on the header beside the menu button, where nothing takes it, leaves the menu closed.
        View menuButton = main.findViewById(R.id.news_details_back_iv);
        // The tap lands 24 pixels right of the button's right edge, at its vertical middle; a
        // button spanning x 0–96 and y 10–58 gets a tap at (120, 34).
        tapAt(menuButton.getRight() + 24, menuButton.getTop() + menuButton.getHeight() / 2f);
        assertFalse(main.getSlidingMenu().isMenuShowing());
        tap(menuButton);
        assertTrue(main.getSlidingMenu().isMenuShowing());
        tap(main.findViewById(R.id.news_detail_privacy));
        assertEquals(Intent.ACTION_VIEW, host.otherApps().get(0).getAction());
        // The data string must equal the privacy_link resource exactly.
        assertEquals(host.app().getString(R.string.privacy_link), host.otherApps().get(0).getDataString());
        tap(main.findViewById(R.id.news_detail_feedback));
        // Index 1, because the privacy intent already took index 0; the list grows in the order
        // intents leave the app.
        assertEquals(Intent.ACTION_SENDTO, host.otherApps().get(1).getAction());
        tap(main.findViewById(R.id.settings_user));
        await("my info screen", () -> host.top() instanceof SettingMyInfoActivity);
    }
}
