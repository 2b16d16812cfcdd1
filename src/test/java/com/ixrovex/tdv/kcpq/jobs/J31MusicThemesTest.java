/*
 * Picks the riseshine theme during playback and checks that the next story's audio resource is
 * that theme's sting file.
 */
package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.model.News;

import org.junit.Test;

public class J31MusicThemesTest extends AppTestBase {

    @Test
    public void theChosenThemesTunesAreUsedInPlayback() {
        startPlaying();
        openFromMenu(R.id.settings_music_themes);
        tap(host.top().findViewById(R.id.theme_riseshine));
        pressBack();
        host.run(100);
        News next = manager().getNextNews();
        // The resource list is built after the theme change and before its audio resource is read.
        next.initResourceList();
        assertEquals("sting_riseshine.mp3", next.getNewsAudioResource().fileName);
    }
}
