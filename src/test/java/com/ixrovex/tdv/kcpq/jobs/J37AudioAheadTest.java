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

    /** A story's summary audio is in the cache under the name the player looks for. */
    private boolean cachedWhereThePlayerLooks() {
        Cursor c = host.app().getContentResolver().query(UriHelper.getUri(NewsTable.TABLE_NAME, ""),
                new String[]{NewsTable.SUMMARY_AUDIO_LINK}, null, null, null);
        try {
            while (c.moveToNext()) {
                File found = ResourceManager.getInstance().getCacheFileByLink(host.app(), c.getString(0), "mp3");
                if (found != null && found.length() > 0) {
                    return true;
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
