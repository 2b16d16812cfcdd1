package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.RadioButton;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.SettingMusicThemes;
import com.ixrovex.tdv.kcpq.model.News;

import org.junit.Test;

public class J31MusicThemesTest extends AppTestBase {

    @Test
    public void theChosenThemesTunesAreUsedInPlayback() {
        startPlaying();
        SettingMusicThemes themes = host.launch(SettingMusicThemes.class, new Intent());
        ((RadioButton) themes.findViewById(R.id.theme_riseshine)).performClick();
        themes.onBackPressed();
        host.run(100);
        News next = manager().getNextNews();
        next.initResourceList();
        assertEquals("sting_riseshine.mp3", next.getNewsAudioResource().fileName);
    }
}
