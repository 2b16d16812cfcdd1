package com.ixrovex.tdv.kcpq.jobs;

import android.database.Cursor;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.NewsTable;
import com.ixrovex.tdv.kcpq.utils.ResourceManager;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

import org.junit.Test;

import java.io.File;

public class J37AudioAheadTest extends AppTestBase {

    @Test
    public void audioIsDownloadedAheadWhereThePlayerLooksForIt() {
        startPlaying();
        ResourceManager.getInstance().setWifiEnable(true);
        ResourceManager.getInstance().downloadNewsAudio(host.app());
        await("a story's summary cached where the player finds it", this::cachedWhereThePlayerLooks);
    }

    private boolean cachedWhereThePlayerLooks() {
        Cursor c = host.app().getContentResolver().query(UriHelper.getUri(NewsTable.TABLE_NAME, ""),
                new String[]{NewsTable.SUMMARY_AUDIO_LINK, NewsTable.SUMMARY_AUDIO_LINK_CACHE}, null, null, null);
        try {
            while (c.moveToNext()) {
                String path = c.getString(1);
                if (path != null && path.startsWith("/") && new File(path).exists()) {
                    File found = ResourceManager.getInstance().getCacheFileByLink(host.app(), c.getString(0), "mp3");
                    return found != null;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            c.close();
        }
    }
}
