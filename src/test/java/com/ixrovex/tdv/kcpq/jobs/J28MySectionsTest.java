package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.SettingCategories;

import org.junit.Test;

public class J28MySectionsTest extends AppTestBase {

    @Test
    public void switchingASectionOffIsUploaded() {
        startApp();
        SettingCategories sections = host.launch(SettingCategories.class, new Intent());
        host.run(200);
        View row = (View) findText(null, "Sports").getParent();
        CheckBox onOff = (CheckBox) row.findViewById(R.id.setting_category_switch);
        // Score 2 from the server shows as on.
        await("switch on", onOff::isChecked);
        onOff.performClick();
        assertFalse(onOff.isChecked());
        sections.onBackPressed();
        await("score 0 uploaded", () -> server.user("user-1").get("categoryPreferences").toString()
                .matches(".*\\{[^}]*\"categoryName\":\"Sports\",\"categoryScore\":0[^}]*}.*")
                || server.user("user-1").get("categoryPreferences").toString()
                .matches(".*\\{\"categoryName\":\"Sports\"[^}]*\"categoryScore\":0.*"));
    }
}
