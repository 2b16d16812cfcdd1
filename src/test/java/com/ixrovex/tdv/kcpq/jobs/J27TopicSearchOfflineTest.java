package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.AsyncTask;
import android.util.Log;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.httpclient.GetSuggestedTopicsRequest;
import com.ixrovex.tdv.kcpq.httpclient.HttpMethodHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.FutureTask;

public class J27TopicSearchOfflineTest extends AppTestBase {

    @Test
    public void aSearchWithTheServerOutOfReachKeepsTheSuggestionsOnShow() {
        startApp();
        openFromMenu(R.id.settings_myinterests);
        tap(host.top().findViewById(R.id.villeSelector));
        type(R.id.villeSelector, "Bask");
        await("suggestion", () -> findText(null, "Basketball") != null);

        HttpMethodHelper.baseUrl = "http://127.0.0.1:9";
        type(R.id.villeSelector, "Baske");
        await("lookup failed", () -> ShadowLog.getLogsForTag(GetSuggestedTopicsRequest.TAG).stream()
                .anyMatch(item -> item.type == Log.ERROR));
        // The search runs on the tasks' serial executor: a task queued after it runs once it is over.
        FutureTask<Void> after = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        await("search over", after::isDone);
        host.run(500);

        assertNotNull(findText(null, "Basketball"));
        assertNull(findText(null, "Request topic for Baske"));
    }
}
