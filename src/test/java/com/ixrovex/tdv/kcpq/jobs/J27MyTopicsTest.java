/*
 * Checks the topics screen without a save tap. The topics already saved must be listed. A
 * suggested topic picked from the search must be uploaded once the screen is left with back.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertNotNull;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.MainActivity;

import org.junit.Test;

public class J27MyTopicsTest extends AppTestBase {

    @Test
    public void theSavedTopicsShowAndASuggestedOneIsAddedAndUploadedOnLeaving() {
        startApp();
        openFromMenu(R.id.settings_myinterests);
        // Football is among the topics saved for the user before the screen opens.
        assertNotNull(findText(null, "Football"));
        tap(host.top().findViewById(R.id.villeSelector));
        type(R.id.villeSelector, "Bask");
        await("suggestion", () -> findText(null, "Basketball") != null);
        tap(findText(null, "Basketball"));
        // Back leaves the search, then the screen.
        pressBack();
        host.run(200);
        pressBack();
        await("back on the story screen", () -> host.top() instanceof MainActivity);
        // No save button is tapped, so the upload has to come from leaving the screen.
        await("topic uploaded", () -> server.user("user-1").get("topicPreferences").toString().contains("Basketball"));
    }
}
