/*
 * Sets the device's location, starts the app and waits for a nearby traffic incident to be turned
 * into speech, checks that the Bay Bridge incident is never spoken, and waits for the resulting
 * traffic clip in the greeting cache to be played.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertFalse;

import com.ixrovex.tdv.kcpq.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class J35TrafficTest extends AppTestBase {

    @Test
    public void incidentsNearThePlaceAreSpokenIntoTheClipThatTheGreetingPlays() {
        Device.locate(host.app(), 37.3688, -122.0363);
        startApp();
        await("traffic clip made", () -> server.spokenTexts().stream().anyMatch(t -> t != null && t.contains("Accident on US")));
        assertFalse(server.spokenTexts().stream().anyMatch(t -> t != null && t.contains("Bay Bridge")));
        String clip = new File(host.app().getExternalCacheDir(), "tdv_greeting/traffic.mp3").getPath();
        await("played in the greeting", () -> host.played().contains(DataSource.toDataSource(clip)));
    }
}
