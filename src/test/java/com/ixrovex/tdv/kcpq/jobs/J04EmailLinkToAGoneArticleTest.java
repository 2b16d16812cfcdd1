/*
 * After the home key, a view intent whose article link carries the id "gone" must still end with
 * the story screen on top.
 */
package com.ixrovex.tdv.kcpq.jobs;

import android.content.Intent;
import android.net.Uri;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.activities.MainActivity;
import com.ixrovex.tdv.kcpq.activities.SplashScreenActivity;

import org.junit.Test;

public class J04EmailLinkToAGoneArticleTest extends AppTestBase {

    @Test
    public void emailLinkToAnArticleThatIsGoneOpensTheStoryScreenOfTheAppLeftRunning() {
        startApp();
        host.home();
        host.launch(SplashScreenActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.newsapp.example/article?articleID=gone")));
        await("story screen", () -> host.top() instanceof MainActivity);
    }
}
