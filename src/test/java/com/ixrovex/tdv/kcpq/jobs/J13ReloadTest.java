package com.ixrovex.tdv.kcpq.jobs;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;

import org.junit.Test;

public class J13ReloadTest extends AppTestBase {

    @Test
    public void manualReloadFetchesTheNewsAgain() {
        startPlaying();
        int before = count("GET 127.0.0.1 /pfn/v3/news/user-1");
        host.top().findViewById(R.id.news_detail_reload).performClick();
        await("news fetched again", () -> count("GET 127.0.0.1 /pfn/v3/news/user-1") > before);
    }

    private int count(String call) {
        return (int) server.log().stream().filter(line -> line.startsWith(call + "?")).count();
    }
}
