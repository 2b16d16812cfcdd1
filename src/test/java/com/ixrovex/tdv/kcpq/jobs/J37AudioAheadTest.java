package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.NewsTable;
import com.ixrovex.tdv.kcpq.utils.ResourceManager;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

import org.junit.Test;

import java.io.File;

public class J37AudioAheadTest extends AppTestBase {

    @Test
    public void audioIsDownloadedAheadWhereThePlayerLooksForIt() throws Exception {
        startApp();
        ResourceManager.getInstance().setWifiEnable(true);
        ResourceManager.getInstance().downloadNewsAudio(host.app());
        await("summary of s3 cached", () -> cached("s3") != null && new File(cached("s3")).exists());
        String link = host.app().getContentResolver().query(UriHelper.getUri(NewsTable.TABLE_NAME, ""),
                new String[]{NewsTable.SUMMARY_AUDIO_LINK}, NewsTable.ID + " = ?", new String[]{"s3"}, null)
                .getCount() > 0 ? server.baseUrl() + "/audio/s3-summary.mp3" : null;
        assertNotNull(ResourceManager.getInstance().getCacheFileByLink(host.app(), link, "mp3"));
    }

    private String cached(String id) {
        Cursor c = host.app().getContentResolver().query(UriHelper.getUri(NewsTable.TABLE_NAME, ""),
                new String[]{NewsTable.SUMMARY_AUDIO_LINK_CACHE}, NewsTable.ID + " = ?", new String[]{id}, null);
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return path == null || !path.startsWith("/") ? null : path;
    }
}
