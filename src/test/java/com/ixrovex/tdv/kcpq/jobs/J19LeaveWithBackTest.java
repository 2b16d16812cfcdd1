/*
 * Checks leaving with back. After a share and a pause then resume, back must stop playback and
 * send the queued share and the listening pings. The quick-update timer must also stop, shown by
 * no new quick-update calls after more than one interval passes.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.R;

import org.junit.Test;

public class J19LeaveWithBackTest extends AppTestBase {

    @Test
    public void backStopsPlaybackAndSendsTheQueuedActionsAndPings() {
        startPlaying();
        tap(page().findViewById(R.id.share_iv));
        tap(host.top().findViewById(R.id.play_iv));
        tap(host.top().findViewById(R.id.play_iv));
        pressBack();
        await("playback stopped", () -> !manager().isPlaying());
        await("queued share sent", () -> !actions("NEWSARTICLE", "Share").isEmpty());
        await("listening pings sent", () -> serverCalled("POST lt300.tritondigital.com /lt_mobile/1.0/burst/"));
        // The quick-update timer ends with the session.
        long quickUpdates = quickUpdateCalls();
        // Interval plus one minute makes sure a tick would have fallen due had the timer outlived
        // the session.
        passMinutes(NewsPlayApplication.QUICK_UPDATE_INTERVAL_MINUTES + 1);
        host.run(1000);
        assertEquals(quickUpdates, quickUpdateCalls());
    }

    /**
     * Counts server log lines that contain the quick-update path; counting before and after makes
     * earlier calls cancel out.
     */
    private long quickUpdateCalls() {
        return server.log().stream().filter(line -> line.contains("/news/quickUpdates/")).count();
    }
}
