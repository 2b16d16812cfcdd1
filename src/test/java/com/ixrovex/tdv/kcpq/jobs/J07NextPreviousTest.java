package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.ui.RoundProgressBar;

import org.junit.Test;

public class J07NextPreviousTest extends AppTestBase {

    @Test
    public void nextSkipsAndReportsThenRewindGoesBack() {
        startPlaying();
        String first = manager().getCurrentNews().id;
        RoundProgressBar ring = (RoundProgressBar) host.top().findViewById(R.id.roundProgressBar2);
        await("some progress", () -> ring.getProgress() > 0 && ring.getProgress() < 99);
        host.top().findViewById(R.id.play_next_iv).performClick();
        await("next story", () -> !first.equals(manager().getCurrentNews().id));
        await("skip reported", () -> !actions("NEWSARTICLE", "Skip").isEmpty());
        assertEquals(first, actions("NEWSARTICLE", "Skip").get(0).get("itemId").getAsString());
        host.run(300);
        host.top().findViewById(R.id.rewind_iv).performClick();
        await("rewound", () -> ring.getProgress() == 0);
    }
}
