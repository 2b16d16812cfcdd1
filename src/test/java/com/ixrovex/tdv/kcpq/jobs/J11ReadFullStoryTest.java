/*
 * Checks Read full story. With playback paused, an upward stroke scrolls the story so the button
 * at its foot can be tapped. The tap must send an ACTION_VIEW intent for the story's source URL
 * and queue a Linkoff as the first user action.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.model.News;

import org.junit.Test;

public class J11ReadFullStoryTest extends AppTestBase {

    @Test
    public void readFullStoryOpensTheSourceAndQueuesALinkOff() throws Exception {
        startPlaying();
        // Paused to read, the reader scrolls to the button at the foot of the story.
        tap(host.top().findViewById(R.id.play_iv));
        News news = manager().getCurrentNews();
        // The stroke runs from (160, 350) up to (160, 100), a 250-pixel drag upward; run(300) then
        // lets the scroll settle before the button is looked up and tapped.
        stroke(160, 350, 160, 100, 5, 300);
        host.run(300);
        tap(page().findViewById(R.id.read_full_story_iv));
        host.step();
        Intent view = host.otherApps().get(0);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(news.sourceUrl, view.getDataString());
        assertEquals("Linkoff", NewsPlayApplication.getInstance().getRecordUserActionArray()
                .getJSONObject(0).getString("actionType"));
    }
}
