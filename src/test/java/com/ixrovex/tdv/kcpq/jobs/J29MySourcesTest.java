package com.ixrovex.tdv.kcpq.jobs;

import android.content.Intent;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.SettingMyPublicationsActivity;

import org.junit.Test;

public class J29MySourcesTest extends AppTestBase {

    @Test
    public void aSuggestedSourceIsSelectedAndUploaded() {
        startApp();
        SettingMyPublicationsActivity sources = host.launch(SettingMyPublicationsActivity.class, new Intent());
        type(R.id.villeSelector, "Morn");
        await("suggestion", () -> findText(null, "Morning Herald") != null);
        findText(null, "Morning Herald").performClick();
        sources.findViewById(R.id.button_save).performClick();
        await("source uploaded", () -> server.user("user-1").get("subscriptions").toString().contains("Morning Herald"));
    }
}
