package com.ixrovex.tdv.kcpq.jobs;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;

import org.junit.Test;

public class J19LeaveWithBackTest extends AppTestBase {

    @Test
    public void backStopsPlaybackAndSendsTheQueuedActionsAndPings() {
        startPlaying();
        page().findViewById(R.id.share_iv).performClick();
        host.top().findViewById(R.id.play_iv).performClick();
        host.top().onBackPressed();
        await("playback stopped", () -> !manager().isPlaying());
        await("queued share sent", () -> !actions("NEWSARTICLE", "Share").isEmpty());
        await("listening pings sent", () -> serverCalled("POST lt300.tritondigital.com /lt_mobile/1.0/burst/"));
    }
}
