/*
 * Email-link test: after the app is left with back, a view intent for an article link with
 * articleID s11 must start s11 playing. It must also report an email click valued email-article
 * and keep s11 in place after a reload.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.activities.SplashScreenActivity;

import org.junit.Test;

public class J04EmailLinkTest extends AppTestBase {

    @Test
    public void emailLinkAfterTheAppWasLeftPlaysTheArticle() {
        startApp();
        pressBack();
        host.run(200);
        host.launch(SplashScreenActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.newsapp.example/article?articleID=s11")));
        await("linked article playing", () -> "s11".equals(playingId()));
        assertEquals("email-article", actions("EMAILCLICK", "Click").get(0).get("actionValue").getAsString());
        assertKeepsItsPlaceAfterAReload("s11");
    }
}
