/*
 * Navigation test over one playback run. A left swipe across the story page moves to the next
 * story and reports a skip of the first. A single rewind tap restarts the current story. The next
 * button then moves on, and a double tap on rewind returns to the second story.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.ui.RoundProgressBar;

import org.junit.Test;

public class J07NextPreviousTest extends AppTestBase {

    @Test
    public void swipeAndButtonGoOnASkipIsReportedRewindRestartsOrGoesBack() {
        startPlaying();
        String first = manager().getCurrentNews().id;
        RoundProgressBar ring = (RoundProgressBar) host.top().findViewById(R.id.roundProgressBar2);
        await("some progress", () -> ring.getProgress() > 0 && ring.getProgress() < 99);
        // A swipe to the left over the story goes on to the next one.
        float[] middle = centre(page());
        // The stroke runs from 5 pixels inside the right edge to 5 inside the left. For a page 480
        // wide, half is 235, so the finger travels 470 pixels.
        float half = page().getWidth() / 2f - 5;
        // Five moves over 100 ms make the stroke a quick horizontal fling.
        stroke(middle[0] + half, middle[1], middle[0] - half, middle[1], 5, 100);
        await("next story", () -> !first.equals(manager().getCurrentNews().id));
        await("skip reported", () -> !actions("NEWSARTICLE", "Skip").isEmpty());
        assertEquals(first, actions("NEWSARTICLE", "Skip").get(0).get("itemId").getAsString());
        String second = manager().getCurrentNews().id;
        // A tap on rewind starts the story again.
        await("some progress", () -> ring.getProgress() > 20 && ring.getProgress() < 60);
        int reached = ring.getProgress();
        View rewind = host.top().findViewById(R.id.rewind_iv);
        tap(rewind);
        await("rewound", () -> second.equals(manager().getCurrentNews().id) && ring.getProgress() < reached / 2);
        // The next button, then a double tap on rewind, which goes back a story.
        tap(host.top().findViewById(R.id.play_next_iv));
        await("third story", () -> !second.equals(manager().getCurrentNews().id));
        doubleTap(rewind);
        await("back to the second story", () -> second.equals(manager().getCurrentNews().id));
    }

    private void doubleTap(View view) {
        float[] c = centre(view);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            long when = t + i * 60;
            // The events come at t, t+60, t+120 and t+180. The first press has down time t and the
            // second t+120, so the second press starts 60 ms after the first release.
            host.top().dispatchTouchEvent(MotionEvent.obtain(i < 2 ? t : t + 120, when, actions[i], c[0], c[1], 0));
        }
        host.step();
    }
}
