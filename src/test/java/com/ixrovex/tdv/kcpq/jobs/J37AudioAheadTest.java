package com.ixrovex.tdv.kcpq.jobs;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.services.PlayGreetingService;

import org.junit.Test;

import java.util.List;

public class J37AudioAheadTest extends AppTestBase {

    @Test
    public void theComingStoriesAudioIsDownloadedAheadFromTheLaunchOnWifi() {
        // Launched on wifi (the device's default here); the greeting is paused, so no story plays and
        // only the download ahead fetches the stories' audio.
        startApp();
        await("greeting playing", () -> host.service(PlayGreetingService.class) != null);
        tap(host.top().findViewById(R.id.play_iv));
        await("every coming story's clips cached where the player looks for them", this::allCached);
    }

    private boolean allCached() {
        List<News> coming = manager().getNewsList();
        for (News news : coming) {
            if (cachedClips(news) == null) {
                return false;
            }
        }
        return !coming.isEmpty();
    }
}
