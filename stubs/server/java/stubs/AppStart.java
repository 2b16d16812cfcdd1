/*
 * The start command (mvn -B test -Pstart): the app as its users start it, under Robolectric against
 * the replacement servers. It launches the splash screen with the launcher intent on a fresh install,
 * accepts the terms, waits for the story screen, prints what it shows and what the server was asked,
 * and writes a screenshot to target/story-screen.png.
 */
package stubs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrovex.tdv.kcpq.R;
import com.ixrovex.tdv.kcpq.activities.MainActivity;
import com.ixrovex.tdv.kcpq.activities.OnBoradingActivity;
import com.ixrovex.tdv.kcpq.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static final String SCREENSHOT = "target/story-screen.png";

    @Test
    public void start() throws IOException {
        Host host = new Host();
        host.launch(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertTrue("terms screen", host.runUntil(() -> host.top() instanceof OnBoradingActivity, 20000));
        host.top().findViewById(R.id.on_boarding_play_iv).performClick();
        assertTrue("story screen", host.runUntil(() -> host.top() instanceof MainActivity
                && headline(host.top()).length() > 0, 60000));
        host.run(500);
        Activity story = host.top();
        System.out.println("== the story screen shows:");
        print(story.findViewById(R.id.news_detail_fragment), "");
        System.out.println("== the server was asked:");
        for (String call : Host.server().log()) {
            System.out.println("  " + call);
        }
        View root = story.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(SCREENSHOT)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + SCREENSHOT);
    }

    private static String headline(Activity activity) {
        View page = ((ViewGroup) activity.findViewById(R.id.viewFipper)).getChildAt(0);
        TextView headline = page == null ? null : (TextView) page.findViewById(R.id.news_header_tv);
        return headline == null ? "" : headline.getText().toString();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
