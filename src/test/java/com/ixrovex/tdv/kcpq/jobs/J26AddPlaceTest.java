/*
 * Checks place suggestions. Typing a prefix into the add-location field must fill the list with
 * exactly three matches, the first being San Jose, CA. A place that does not match the prefix must
 * not be shown.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.SettingMyInfoAddLocationActivity;
import com.ixrovex.tdv.kcpq.json.SuggestLocationJsonObject;

import org.junit.Test;

public class J26AddPlaceTest extends AppTestBase {

    @Test
    public void typingAsksTheServerAndOffersTheMatchingPlaces() {
        startApp();
        openFromMenu(R.id.settings_user);
        tap(host.top().findViewById(R.id.my_info_home_rl));
        await("add a place", () -> host.top() instanceof SettingMyInfoAddLocationActivity);
        type(R.id.locaton_auto_complete_et, "San");
        ListView rows = (ListView) host.top().findViewById(R.id.loaction_auto_complete_lv);
        await("three places named San", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // Each row's item is a SuggestLocationJsonObject, whose locationString is the text
        // compared.
        assertEquals("San Jose, CA", ((SuggestLocationJsonObject) rows.getAdapter().getItem(0)).locationString);
        assertNull(findText(null, "Mountain View, CA"));
    }
}
