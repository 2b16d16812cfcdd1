package com.ixrovex.tdv.kcpq.jobs;

import android.content.Intent;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.SettingMyInterestsActivity;

import org.junit.Test;

public class J27MyTopicsTest extends AppTestBase {

    @Test
    public void aSuggestedTopicIsAddedSavedAndUploaded() {
        startApp();
        SettingMyInterestsActivity topics = host.launch(SettingMyInterestsActivity.class, new Intent());
        type(R.id.villeSelector, "Bask");
        await("suggestion", () -> findText(null, "Basketball") != null);
        findText(null, "Basketball").performClick();
        topics.findViewById(R.id.button_save).performClick();
        await("topic uploaded", () -> server.user("user-1").get("topicPreferences").toString().contains("Basketball"));
    }
}
