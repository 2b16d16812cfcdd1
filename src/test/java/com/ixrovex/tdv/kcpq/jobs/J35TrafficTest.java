package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertFalse;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.tasks.TrafficTask;

import org.junit.Test;

public class J35TrafficTest extends AppTestBase {

    @Test
    public void incidentsNearThePlaceAreSpokenIntoTheTrafficClip() {
        startApp();
        Device.locate(host.app(), 37.3688, -122.0363);
        new TrafficTask(host.app()).execute();
        await("traffic clip made", () -> server.spokenTexts().stream().anyMatch(t -> t != null && t.contains("Accident on US")));
        assertFalse(server.spokenTexts().stream().anyMatch(t -> t != null && t.contains("Bay Bridge")));
        await("clip stored", () -> TrafficTask.trafficPath != null && TrafficTask.trafficPath.length() > 0);
    }
}
