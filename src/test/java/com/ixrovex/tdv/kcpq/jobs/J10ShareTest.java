/*
 * Checks sharing. Tapping share on the playing story must send an ACTION_SEND intent whose text
 * extra is the story's landing-page link, and the first queued user action must be of type Share.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.NewsPlayApplication;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.model.News;

import org.junit.Test;

public class J10ShareTest extends AppTestBase {

    @Test
    public void shareSendsTheLinkAndQueuesTheAction() throws Exception {
        startPlaying();
        News news = manager().getCurrentNews();
        tap(page().findViewById(R.id.share_iv));
        // One host step is taken before reading the intents sent to other apps; get(0) expects the
        // share intent to be the first one.
        host.step();
        Intent sent = host.otherApps().get(0);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(news.landingPageLink, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Share", NewsPlayApplication.getInstance().getRecordUserActionArray()
                .getJSONObject(0).getString("actionType"));
    }
}
