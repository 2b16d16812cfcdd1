/*
 * Checks that source choices reach the subscriptions in the server's user record once the sources
 * screen is left. There are two paths: a source saved on the device and ticked on the screen, and
 * one picked from the search suggestions. Each path returns to the story screen before its upload
 * is awaited.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertNotNull;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.MainActivity;
import com.ixrovex.tdv.kcpq.model.MyPublication;
import com.ixrovex.tdv.kcpq.utils.MyPublicationHelper;

import org.junit.Test;

public class J29MySourcesTest extends AppTestBase {

    @Test
    public void aStoredSourceSelectedAndASuggestedOneAreUploadedOnLeaving() {
        startApp();
        // Metro Daily is saved already selected and Evening Post unselected, so the upload awaited
        // below comes from the tap on Evening Post.
        store("Metro Daily", "MD", true);
        store("Evening Post", "EP", false);
        openFromMenu(R.id.settings_my_publications);
        assertNotNull(findText(null, "Metro Daily"));
        tap(findText(null, "Evening Post"));
        pressBack();
        await("back on the story screen", () -> host.top() instanceof MainActivity);
        await("stored source uploaded", () -> server.user("user-1").get("subscriptions").toString().contains("Evening Post"));

        openFromMenu(R.id.settings_my_publications);
        tap(host.top().findViewById(R.id.villeSelector));
        type(R.id.villeSelector, "Morn");
        await("suggestion", () -> findText(null, "Morning Herald") != null);
        tap(findText(null, "Morning Herald"));
        // Back leaves the search, then the screen.
        pressBack();
        host.run(200);
        pressBack();
        await("back on the story screen", () -> host.top() instanceof MainActivity);
        await("suggested source uploaded", () -> server.user("user-1").get("subscriptions").toString().contains("Morning Herald"));
    }

    /**
     * Saves a source on the device through the app's helper, so the screen lists it when opened;
     * selected sets its isSelect flag.
     */
    private void store(String name, String code, boolean selected) {
        MyPublication pub = new MyPublication();
        pub.publisherName = name;
        pub.publisherCode = code;
        pub.isSelect = selected;
        MyPublicationHelper.saveClickPublication(host.app(), pub);
    }
}
