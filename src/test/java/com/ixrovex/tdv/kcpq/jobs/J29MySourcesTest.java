package com.ixrovex.tdv.kcpq.jobs;

import android.content.Intent;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.SettingMyPublicationsActivity;
import com.ixrovex.tdv.kcpq.model.MyPublication;
import com.ixrovex.tdv.kcpq.utils.MyPublicationHelper;

import org.junit.Test;

public class J29MySourcesTest extends AppTestBase {

    @Test
    public void aStoredSourceSelectedIsUploadedOnLeavingAndASuggestedOneOnSaving() {
        startApp();
        store("Metro Daily", "MD", true);
        store("Evening Post", "EP", false);
        SettingMyPublicationsActivity sources = host.launch(SettingMyPublicationsActivity.class, new Intent());
        findText(null, "Evening Post").performClick();
        sources.findViewById(R.id.setting_back_iv).performClick();
        await("left", sources::isFinishing);
        await("stored source uploaded", () -> server.user("user-1").get("subscriptions").toString().contains("Evening Post"));

        sources = host.launch(SettingMyPublicationsActivity.class, new Intent());
        type(R.id.villeSelector, "Morn");
        await("suggestion", () -> findText(null, "Morning Herald") != null);
        findText(null, "Morning Herald").performClick();
        sources.findViewById(R.id.button_save).performClick();
        await("suggested source uploaded", () -> server.user("user-1").get("subscriptions").toString().contains("Morning Herald"));
    }

    private void store(String name, String code, boolean selected) {
        MyPublication pub = new MyPublication();
        pub.publisherName = name;
        pub.publisherCode = code;
        pub.isSelect = selected;
        MyPublicationHelper.saveClickPublication(host.app(), pub);
    }
}
