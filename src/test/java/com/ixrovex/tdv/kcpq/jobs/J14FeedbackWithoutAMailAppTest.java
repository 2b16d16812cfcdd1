/*
 * Checks that tapping feedback when no app can take the mail intent leaves the sliding menu
 * usable: its My Info row must still open SettingMyInfoActivity.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.robolectric.Shadows.shadowOf;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.MainActivity;
import com.ixrovex.tdv.kcpq.activities.SettingMyInfoActivity;

import org.junit.Test;

public class J14FeedbackWithoutAMailAppTest extends AppTestBase {

    @Test
    public void feedbackOnAPhoneWithoutAMailAppLeavesTheMenuWorking() {
        MainActivity main = startApp();
        tap(main.findViewById(R.id.news_details_back_iv));
        // checkActivities(true) makes the shadow application throw for intents that no activity
        // resolves, as on a phone with no mail app.
        shadowOf(host.app()).checkActivities(true);
        tap(main.findViewById(R.id.news_detail_feedback));
        tap(main.findViewById(R.id.settings_user));
        await("my info screen", () -> host.top() instanceof SettingMyInfoActivity);
    }
}
