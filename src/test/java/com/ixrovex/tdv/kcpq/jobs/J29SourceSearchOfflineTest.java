/*
 * Checks that the sources screen's search keeps the "Morning Herald" suggestion from a search for
 * "Morn" when "Morni" is then typed with the server out of reach.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;

import org.junit.Test;

public class J29SourceSearchOfflineTest extends AppTestBase {

    @Test
    public void aSearchWithTheServerOutOfReachKeepsTheSuggestionsOnShow() {
        startApp();
        openFromMenu(R.id.settings_my_publications);
        tap(host.top().findViewById(R.id.villeSelector));
        type(R.id.villeSelector, "Morn");
        await("suggestion", () -> findText(null, "Morning Herald") != null);

        typeWithTheServerOutOfReach(R.id.villeSelector, "Morni");

        assertNotNull(findText(null, "Morning Herald"));
        // The offer to request a new source stays hidden after the offline search.
        assertEquals(View.GONE, host.top().findViewById(R.id.request_add_publication).getVisibility());
    }
}
