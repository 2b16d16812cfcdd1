/*
 * The host's part of running the app under Robolectric, shared by the start command and the tests: it
 * points the app at the replacement servers (HttpMethodHelper.baseUrl and the JVM's HTTP proxy, which
 * also carries the app's https addresses, as the replacement servers speak plain HTTP), gives
 * the media player its clip lengths, mounts the external storage, puts the screen in touch mode as a
 * phone used by touch is, and does what Android itself would do: it starts the activities
 * and services the app asks for, delivers activity results, destroys services that stop themselves,
 * and runs the main looper with the clock moving.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixrovex.tdv.kcpq.httpclient.HttpMethodHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class Host {

    /** How long every clip plays, unless the host is made with a phone's clip length. */
    public static final int CLIP_MILLIS = 1000;

    private static BackendServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new HashMap<ActivityController<? extends Activity>, Integer>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
    private final List<Intent> otherApps = new ArrayList<Intent>();
    private final Map<Class<?>, Integer> lastStartIds = new HashMap<Class<?>, Integer>();
    private int startId;
    private final List<DataSource> played = Collections.synchronizedList(new ArrayList<DataSource>());
    /** How far the clock moves on a turn: a hundredth of a clip. */
    private final long stepMillis;

    /** Starts the replacement server once per class loader and points the app and the proxy at it. */
    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                server = new BackendServer(0, new File("stubs/data"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.start();
        }
        HttpMethodHelper.baseUrl = server.baseUrl();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
                }
            } : null);
        } catch (Error alreadySet) {
            // Set once per JVM.
        }
        return server;
    }

    public Host() {
        this(CLIP_MILLIS);
    }

    /** A host on which every clip plays that long. */
    public Host(int clipMillis) {
        server();
        Target19ContextImpl.SERVICE_REQUESTS.clear();
        stepMillis = clipMillis / 100;
        // As on a phone, a clip takes a moment to prepare: a hundredth of its length.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            played.add(dataSource);
            return new MediaInfo(clipMillis, clipMillis / 100);
        });
        // Every player reports a call in a wrong state as a device does: to its error listener
        // (error -38), or with an IllegalStateException where Android throws one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        if (Boolean.getBoolean("app.log")) {
            ShadowLog.stream = System.out;
        }
    }

    public Application app() {
        return app;
    }

    /** Every clip handed to the media player, oldest first. */
    public List<DataSource> played() {
        return new ArrayList<DataSource>(played);
    }

    /** Launches an activity as the launcher or another app would. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        intent.setComponent(new ComponentName(app, cls));
        start(intent, -1);
        return cls.cast(top());
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The user goes to the home screen: the top activity is paused and stopped. */
    public void home() {
        stack.get(stack.size() - 1).pause().stop();
    }

    /** Something covers the top activity without hiding it (a dialog, the notification shade): it is paused. */
    public void cover() {
        stack.get(stack.size() - 1).pause();
    }

    /** Android rebuilds the top activity from the state it saved, as when the app's process comes back. */
    public void recreate() {
        stack.get(stack.size() - 1).recreate();
    }

    /** The user comes back to the app. */
    public void back() {
        stack.get(stack.size() - 1).restart().resume();
    }

    /** Runs the app until the condition holds or the time is up; true when it holds. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The clock runs at most fifty times as fast as real time, so that the app's own
                // threads keep up with what the clock brings. What they ask for meanwhile is carried
                // out at once, as a phone's idle main thread does.
                long wake = System.currentTimeMillis() + Math.max(2, stepMillis / 50);
                for (long left; (left = wake - System.currentTimeMillis()) > 0; ) {
                    if (Target19ContextImpl.awaitRequest(left)) {
                        carryOutRequests();
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the app for a while of real time, the clock moving with it. */
    public void run(long millis) {
        runUntil(() -> false, millis);
    }

    /**
     * One turn: the main looper moves on by a step, and whenever it has run what fell due, the app's
     * requests are carried out, as Android carries them out at once. What the app asked for since
     * the last turn, on a touch or key of the test's, is carried out before the clock moves on.
     */
    public void step() {
        carryOutRequests();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + stepMillis;
        do {
            long next = looper.getNextScheduledTaskTime().toMillis();
            long until = next == 0 ? end : Math.min(next, end);
            looper.idleFor(Duration.ofMillis(Math.max(0, until - SystemClock.uptimeMillis())));
            carryOutRequests();
        } while (SystemClock.uptimeMillis() < end);
    }

    private void carryOutRequests() {
        ShadowActivity.IntentForResult activity;
        while ((activity = shadowOf(app).getNextStartedActivityForResult()) != null) {
            start(activity.intent, activity.requestCode);
        }
        for (Class<?> cls : new ArrayList<Class<?>>(services.keySet())) {
            ShadowService shadow = shadowOf(services.get(cls).get());
            int id = Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId());
            // stopSelf(id) stops the service only when id is its latest start.
            if (shadow.isStoppedBySelf() && (id <= 0 || id == lastStartIds.get(cls))) {
                destroyService(cls);
            }
        }
        // Starts and stops in the order the app asked for them, from whichever thread; those that
        // these ask for wait for the next round, as on a device.
        List<Map.Entry<Intent, Boolean>> requests = new ArrayList<Map.Entry<Intent, Boolean>>();
        Map.Entry<Intent, Boolean> request;
        while ((request = Target19ContextImpl.SERVICE_REQUESTS.poll()) != null) {
            requests.add(request);
        }
        for (Map.Entry<Intent, Boolean> r : requests) {
            if (r.getValue()) {
                startService(r.getKey());
            } else {
                destroyService(resolveService(r.getKey()));
            }
        }
        finishActivities();
    }

    private void start(Intent intent, int requestCode) {
        Class<? extends Activity> cls = activityClass(intent);
        if (cls == null) {
            // Another app's activity (browser, mail, share): kept for the caller to see.
            otherApps.add(intent);
            return;
        }
        for (ActivityController<? extends Activity> c : stack) {
            // Activities that run as a single task get the new intent.
            if (c.get().getClass() == cls && cls.getSimpleName().equals("MainActivity")) {
                if (top() == c.get()) {
                    c.newIntent(intent);
                    return;
                }
                while (top() != c.get()) {
                    ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
                    requestCodes.remove(above);
                    above.pause().stop().destroy();
                }
                // As on a device: restarted, handed the intent, then resumed.
                c.restart().newIntent(intent).resume();
                return;
            }
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        requestCodes.put(controller, requestCode);
        controller.setup();
    }

    private void finishActivities() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            Activity finished = c.get();
            c.pause().stop().destroy();
            int requestCode = requestCodes.remove(c);
            if (i > 0 && requestCode >= 0) {
                Activity caller = stack.get(i - 1).get();
                shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app.getPackageManager());
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intents the app sent to other apps' activities, oldest first. */
    public List<Intent> otherApps() {
        return otherApps;
    }

    private Class<?> resolveService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                return null;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        try {
            return Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        Class<?> cls = resolveService(intent);
        if (cls == null) {
            return;
        }
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
            services.put(cls, controller);
        }
        lastStartIds.put(cls, ++startId);
        controller.withIntent(intent).startCommand(0, startId);
    }

    private void destroyService(Class<?> cls) {
        ServiceController<? extends Service> controller = services.remove(cls);
        if (controller != null) {
            controller.destroy();
        }
    }

    /** The running instance of a service, or null. */
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        return controller == null ? null : cls.cast(controller.get());
    }
}
