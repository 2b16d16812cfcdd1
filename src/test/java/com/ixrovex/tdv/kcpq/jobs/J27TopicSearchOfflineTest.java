/*
 * Checks that the interests screen's topic search keeps the "Basketball" suggestion from a search
 * for "Bask" when "Baske" is then typed with the server out of reach.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;

import org.junit.Test;

public class J27TopicSearchOfflineTest extends AppTestBase {

    @Test
    public void aSearchWithTheServerOutOfReachKeepsTheSuggestionsOnShow() {
        startApp();
        openFromMenu(R.id.settings_myinterests);
        tap(host.top().findViewById(R.id.villeSelector));
        type(R.id.villeSelector, "Bask");
        await("suggestion", () -> findText(null, "Basketball") != null);

        typeWithTheServerOutOfReach(R.id.villeSelector, "Baske");

        assertNotNull(findText(null, "Basketball"));
        // The offline keystroke must not show an offer to request a topic for the new text.
        assertNull(findText(null, "Request topic for Baske"));
    }
}
