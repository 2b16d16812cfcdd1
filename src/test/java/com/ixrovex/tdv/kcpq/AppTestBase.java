package com.ixrovex.tdv.kcpq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrovex.tdv.kcpq.activities.MainActivity;
import com.ixrovex.tdv.kcpq.activities.OnBoradingActivity;
import com.ixrovex.tdv.kcpq.activities.SplashScreenActivity;
import com.ixrovex.tdv.kcpq.db.NewsPlayDBStore.NewsTable;
import com.ixrovex.tdv.kcpq.httpclient.GetSuggestedTopicsRequest;
import com.ixrovex.tdv.kcpq.httpclient.HttpMethodHelper;
import com.ixrovex.tdv.kcpq.model.News;
import com.ixrovex.tdv.kcpq.playbackcontrol.NewsPlayManager;
import com.ixrovex.tdv.kcpq.services.PlayGreetingService;
import com.ixrovex.tdv.kcpq.utils.NewsPollPolicy;
import com.ixrovex.tdv.kcpq.utils.ResourceManager;
import com.ixrovex.tdv.kcpq.utils.UriHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.BackendServer;
import stubs.Host;

/**
 * Runs the app as its users run it: started by the host against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final long WAIT = 40000;

    protected Host host;
    protected BackendServer server;

    @Before
    public void freshProcess() {
        // A new process starts with the application's statics at their defaults.
        NewsPlayApplication.newLaunch = true;
        NewsPlayApplication.isFromPushOrEmail = false;
        NewsPlayApplication.readyToPlayAd = false;
        NewsPlayApplication.readyToPlayVideoAd = false;
        NewsPlayApplication.readyToPlayBreakingNews = false;
        NewsPlayApplication.readyToPlayQuickUpdate = false;
        NewsPlayApplication.readyToPlayTrafficUpdate = false;
        NewsPlayApplication.timersPaused = true;
        NewsPlayApplication.playCounter = 0;
        NewsPlayApplication.quickUpdateTrafficCount = 0;
        // Singletons that hold the previous test's application are made anew.
        setStatic(NewsPollPolicy.class, "sInstance", null);
        setStatic(ResourceManager.class, "ourInstance", newInstance(ResourceManager.class));
        host = new Host();
        server = Host.server();
    }

    private static void setStatic(Class<?> cls, String field, Object value) {
        try {
            Field f = cls.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> cls) {
        try {
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    protected NewsPlayManager manager() {
        return NewsPlayApplication.getInstance().getNewsPlayManager();
    }

    protected void await(String what, BooleanSupplier condition) {
        assertTrue(what, host.runUntil(condition, WAIT));
    }

    /** A finger's stroke through the top screen's activity, from (x0, y0) to (x1, y1) in the window. */
    protected void stroke(float x0, float y0, float x1, float y1, int moves, long millis) {
        Activity screen = host.top();
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= moves; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * i / moves, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / moves, y0 + (y1 - y0) * i / moves, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** A touch at a point of the window. */
    protected void tapAt(float x, float y) {
        stroke(x, y, x, y, 0, 50);
        host.step();
    }

    /** The middle of a view, in the window. */
    protected static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /** A touch on the middle of a view on show. */
    protected void tap(View view) {
        float[] c = centre(view);
        tapAt(c[0], c[1]);
    }

    /** Opens a settings screen from the story screen: the header's menu button unless the menu is open, then its row. */
    protected Activity openFromMenu(int row) {
        MainActivity story = (MainActivity) host.top();
        if (!story.getSlidingMenu().isMenuShowing()) {
            tap(story.findViewById(R.id.news_details_back_iv));
        }
        tap(story.findViewById(row));
        await("settings screen", () -> host.top() != story);
        host.run(200);
        return host.top();
    }

    /** Skips story after story with the next button, to the end of the list, where the reload panel shows. */
    protected void skipToTheEnd() {
        View panel = host.top().findViewById(R.id.reload_ly);
        for (int i = 0; i < 40 && !panel.isShown(); i++) {
            tap(host.top().findViewById(R.id.play_next_iv));
            host.run(200);
        }
        await("reload panel", panel::isShown);
    }

    /** The back key, as the device hands it to the top screen. */
    protected void pressBack() {
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The clock moves on by that many minutes: what falls due on the main thread runs. */
    protected void passMinutes(int minutes) {
        ShadowLooper.idleMainLooper(minutes, TimeUnit.MINUTES);
    }

    /** Launch from the icon on a fresh install, accept the terms, wait for the story screen. */
    protected MainActivity startApp() {
        return startApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected MainActivity startApp(Intent launch) {
        host.launch(SplashScreenActivity.class, launch);
        await("terms screen", () -> host.top() instanceof OnBoradingActivity);
        tap(host.top().findViewById(R.id.on_boarding_play_iv));
        await("story screen", () -> host.top() instanceof MainActivity && shownHeadline().length() > 0);
        return (MainActivity) host.top();
    }

    /** Starts the app and waits until the greeting is over and the first story plays. */
    protected MainActivity startPlaying() {
        MainActivity main = startApp();
        await("greeting over", () -> host.service(PlayGreetingService.class) == null);
        await("news playing", () -> playing() != null);
        // The start's news loads settle before the job begins.
        host.run(2000);
        await("news playing", () -> playing() != null && manager().getCurrentNews() != null);
        return main;
    }

    /** The story was stored where it was put: reloaded from the database, the play list keeps it in its place. */
    protected void assertKeepsItsPlaceAfterAReload(String id) {
        int at = indexOf(id);
        manager().initMap();
        assertEquals(at, indexOf(id));
    }

    private int indexOf(String id) {
        List<News> list = manager().getNewsList();
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    protected News playing() {
        News news = manager().getPlayingNews();
        return news != null && manager().isPlaying() ? news : null;
    }

    protected String playingId() {
        News news = playing();
        return news == null ? null : news.id;
    }

    /** The story page on show. */
    protected View page() {
        ViewFlipper flipper = (ViewFlipper) host.top().findViewById(R.id.viewFipper);
        return flipper == null ? null : flipper.getCurrentView();
    }

    protected String shownText(int id) {
        View page = page();
        TextView text = page == null ? null : (TextView) page.findViewById(id);
        return text == null ? "" : text.getText().toString();
    }

    /** The headline of the story page on show. */
    protected String shownHeadline() {
        return shownText(R.id.news_header_tv);
    }

    /** The first TextView under root (the top screen's when null) that shows text, or null. */
    protected TextView findText(View root, String text) {
        if (root == null) {
            root = host.top().getWindow().getDecorView();
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected void type(int id, String text) {
        ((TextView) host.top().findViewById(id)).setText(text);
    }

    /** The story's clips where the player looks for them, or null while one of them is not cached. */
    protected List<File> cachedClips(News news) {
        List<File> clips = new ArrayList<File>();
        try {
            for (String link : new String[]{news.headlineAudioLink, news.headlineAudioLink_r, news.summaryAudioLink}) {
                if (link == null) {
                    continue;
                }
                File clip = ResourceManager.getInstance().getCacheFileByLink(host.app(), link, "mp3");
                if (clip == null) {
                    return null;
                }
                clips.add(clip);
            }
        } catch (Exception e) {
            return null;
        }
        return clips;
    }

    /** Types the text with the server out of reach and runs the app until the lookup it starts is over. */
    protected void typeWithTheServerOutOfReach(int id, String text) {
        HttpMethodHelper.baseUrl = "http://127.0.0.1:9";
        type(id, text);
        await("lookup failed", () -> ShadowLog.getLogsForTag(GetSuggestedTopicsRequest.TAG).stream()
                .anyMatch(item -> item.type == Log.ERROR));
        // The search runs on the tasks' serial executor: a task queued after it runs once it is over.
        FutureTask<Void> after = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        await("search over", after::isDone);
        host.run(500);
    }

    /** The user actions the server received with that item type and action. */
    protected List<JsonObject> actions(String itemType, String actionType) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject a : server.actions()) {
            if (itemType.equals(a.get("itemType").getAsString()) && actionType.equals(a.get("actionType").getAsString())) {
                found.add(a);
            }
        }
        return found;
    }

    /** Whether the server was told that the quick update with that id was heard. */
    protected boolean quickUpdateHeard(String id) {
        return actions("QUICKUPDATE", "Listen").stream().anyMatch(a -> id.equals(a.get("itemId").getAsString()));
    }

    /** The stored stories that match the selection (all with null). */
    protected int storedStories(String selection, String... args) {
        Cursor c = host.app().getContentResolver().query(UriHelper.getUri(NewsTable.TABLE_NAME, ""),
                null, selection, args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    protected boolean serverCalled(String call) {
        for (String line : server.log()) {
            if (line.contains(call)) {
                return true;
            }
        }
        return false;
    }

    /** A story in the server's data form, to publish. */
    protected static JsonObject story(String id, String headline) {
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("headline", headline);
        s.addProperty("summary", headline + ".");
        for (String clip : new String[]{"headline", "headline-r", "summary"}) {
            s.addProperty(clip.equals("headline-r") ? "headlineAudioLink_r" : clip + "AudioLink", "/audio/" + id + "-" + clip + ".mp3");
        }
        JsonArray photos = new JsonArray();
        photos.add("/images/" + id + ".png");
        s.add("photos", photos);
        s.addProperty("author", "By Newsroom");
        s.addProperty("affiliate", "Metro Daily");
        s.addProperty("publishTime", "2026-12-16T08:00:00Z");
        s.addProperty("content", "<p>" + headline + ".</p>");
        s.add("topics", new JsonArray());
        s.addProperty("displayCategory", "Local");
        s.addProperty("group", id);
        s.addProperty("kind", "story");
        return s;
    }
}
