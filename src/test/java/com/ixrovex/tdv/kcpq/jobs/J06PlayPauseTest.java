/*
 * Play-pause test: after the first story plays and its progress ring has moved, one tap on the
 * play button must stop playback and a second tap must restart it.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertFalse;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.ui.RoundProgressBar;

import org.junit.Test;

public class J06PlayPauseTest extends AppTestBase {

    @Test
    public void playButtonPausesAndResumesAndTheRingShowsProgress() {
        startPlaying();
        RoundProgressBar ring = (RoundProgressBar) host.top().findViewById(R.id.roundProgressBar2);
        await("ring moves", () -> ring.getProgress() > 0);
        tap(host.top().findViewById(R.id.play_iv));
        // Checked without waiting: the pause must take effect within the tap's own step.
        assertFalse(manager().isPlaying());
        tap(host.top().findViewById(R.id.play_iv));
        await("playing again", () -> manager().isPlaying());
    }
}
