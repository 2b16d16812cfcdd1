/*
 * Checks that playback passes over a story whose cached clips all fail to open. Story s2's clips
 * must be cached before each file's path can get an IOException in the media player shadow, so the
 * greeting is paused until then. Resuming must then lead to s3 playing.
 */
package com.ixrovex.tdv.kcpq.jobs;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.services.PlayGreetingService;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

public class J08UnreadableClipTest extends AppTestBase {

    @Test
    public void aStoryWhoseClipsCannotBeOpenedIsPassedOver() {
        // Launched on wifi with the greeting paused until the second story's clips are cached.
        startApp();
        await("greeting playing", () -> host.service(PlayGreetingService.class) != null);
        tap(host.top().findViewById(R.id.play_iv));
        News second = manager().findNewsById("s2");
        await("second story's clips cached", () -> cachedClips(second) != null);
        // Damaged on the phone, they fail to open.
        for (File clip : cachedClips(second)) {
            // The exception is keyed by the file's path, so each cached clip of s2 then throws
            // when a player opens it.
            ShadowMediaPlayer.addException(DataSource.toDataSource(clip.getPath()), new IOException("damaged"));
        }
        tap(host.top().findViewById(R.id.play_iv));
        await("third story playing", () -> "s3".equals(playingId()));
    }
}
