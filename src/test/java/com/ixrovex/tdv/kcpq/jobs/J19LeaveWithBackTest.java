package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.services.PlayService;

import org.junit.Test;

public class J19LeaveWithBackTest extends AppTestBase {

    @Test
    public void backStopsPlaybackAndSendsTheQueuedActionsAndPings() {
        startPlaying();
        page().findViewById(R.id.share_iv).performClick();
        host.top().findViewById(R.id.play_iv).performClick();
        host.top().onBackPressed();
        await("play service stopped", () -> host.service(PlayService.class) == null);
        await("queued share sent", () -> !actions("NEWSARTICLE", "Share").isEmpty());
        await("listening pings sent", () -> serverCalled("POST lt300.tritondigital.com /lt_mobile/1.0/burst/"));
        assertEquals(null, host.service(PlayService.class));
    }
}
