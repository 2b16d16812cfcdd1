package com.ixrovex.tdv.kcpq.jobs;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.NewsTable;
import com.ixrovex.tdv.kcpq.httpclient.GetNewsRequest;
import com.ixrovex.tdv.kcpq.jsonparser.NewsJsonParser;
import com.ixrovex.tdv.kcpq.utils.NewsHelper;
import com.ixrovex.tdv.kcpq.utils.ResourceManager;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

import org.junit.Test;

import java.io.File;

public class J37AudioAheadTest extends AppTestBase {

    @Test
    public void audioIsDownloadedAheadWhereThePlayerLooksForIt() {
        // A load's stories, stored as the app stores them. No player runs, so only the download ahead
        // fetches their audio.
        NewsHelper.bulkInsertNews(host.app(), "user-1",
                NewsJsonParser.parseNewsJson(GetNewsRequest.getNews("user-1").getResponseJson()));
        ResourceManager.getInstance().setWifiEnable(true);
        ResourceManager.getInstance().downloadNewsAudio(host.app());
        await("every clip cached where the player finds it, and named in its row", this::allCached);
    }

    private boolean allCached() {
        String[] columns = {NewsTable.HEADLINE_AUDIO_LINK, NewsTable.HEADLINE_AUDIO_LINK_CACHE,
                NewsTable.HEADLINE_AUDIO_LINK_R, NewsTable.HEADLINE_AUDIO_LINK_R_CACHE,
                NewsTable.SUMMARY_AUDIO_LINK, NewsTable.SUMMARY_AUDIO_LINK_CACHE};
        Cursor c = host.app().getContentResolver().query(UriHelper.getUri(NewsTable.TABLE_NAME, ""), columns, null, null, null);
        try {
            while (c.moveToNext()) {
                for (int i = 0; i < columns.length; i += 2) {
                    if (TextUtils.isEmpty(c.getString(i))) {
                        continue;
                    }
                    File file = ResourceManager.getInstance().getCacheFileByLink(host.app(), c.getString(i), "mp3");
                    if (file == null || !file.getPath().equals(c.getString(i + 1))) {
                        return false;
                    }
                }
            }
            return c.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            c.close();
        }
    }
}
