package com.ixrovex.tdv.kcpq.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixrovex.tdv.kcpq.AppTestBase;
import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.SettingMyInfoActivity;
import com.ixrovex.tdv.kcpq.activities.SettingMyInfoAddLocationActivity;
import com.ixrovex.tdv.kcpq.utils.UserHelper;

import org.junit.Test;

public class J25MyInfoTest extends AppTestBase {

    @Test
    public void nameAndHomeAreStoredAndUploadedAndDebugMailsTheLogs() {
        startApp();
        SettingMyInfoActivity info = host.launch(SettingMyInfoActivity.class, new Intent());
        info.findViewById(R.id.my_info_name_rl).performClick();
        EditText name = (EditText) info.findViewById(R.id.my_name_input_et);
        name.setText("#DEBUG#");
        host.step();
        assertEquals(Intent.ACTION_CHOOSER, host.otherApps().get(0).getAction());
        name.setText("Dana");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await("name stored", () -> "Dana".equals(UserHelper.getCurrentUser(host.app()).userName));
        info.findViewById(R.id.my_info_home_rl).performClick();
        await("add a place", () -> host.top() instanceof SettingMyInfoAddLocationActivity);
        type(R.id.locaton_auto_complete_et, "Sunny");
        await("suggestion", () -> findText(null, "Sunnyvale, CA") != null);
        android.widget.ListView rows = (android.widget.ListView) host.top().findViewById(R.id.loaction_auto_complete_lv);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof com.ixrovex.tdv.kcpq.json.SuggestLocationJsonObject
                    && "Sunnyvale, CA".equals(((com.ixrovex.tdv.kcpq.json.SuggestLocationJsonObject) item).locationString)) {
                rows.performItemClick(rows.getChildAt(i), i, 0);
            }
        }
        await("home shown", () -> host.top() == info && "Sunnyvale, CA".equals(
                ((android.widget.TextView) info.findViewById(R.id.my_home_tv)).getText().toString()));
        info.onBackPressed();
        await("home uploaded", () -> server.user("user-1").has("homeLocation")
                && server.user("user-1").toString().contains("Sunnyvale"));
    }
}
