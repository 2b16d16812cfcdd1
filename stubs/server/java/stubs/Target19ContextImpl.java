/*
 * Part of the host: Android lets an app that targets an SDK below 21 start services with implicit
 * intents (it only warns), while Robolectric refuses them whatever the target. This shadow checks the
 * app's target as Android does, and keeps the app's service starts and stops in the order it asks for
 * them, from any thread, for the host to carry out in that order as Android does, and wakes the host
 * when a request comes, as a phone's idle main thread carries it out at once.
 */
package stubs;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.AbstractMap.SimpleEntry;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class Target19ContextImpl extends ShadowContextImpl {

    /** The service intents the app started (true) and stopped (false), oldest first. */
    static final Queue<Map.Entry<Intent, Boolean>> SERVICE_REQUESTS = new ConcurrentLinkedQueue<Map.Entry<Intent, Boolean>>();

    /** Waits up to that long for a request; true when one waits to be carried out. */
    static boolean awaitRequest(long millis) throws InterruptedException {
        synchronized (SERVICE_REQUESTS) {
            if (SERVICE_REQUESTS.isEmpty()) {
                SERVICE_REQUESTS.wait(millis);
            }
        }
        return !SERVICE_REQUESTS.isEmpty();
    }

    @Override
    protected void validateServiceIntent(Intent intent) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(intent);
        }
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ask(service, true);
        return super.startService(service);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent name) {
        ask(name, false);
        return super.stopService(name);
    }

    private static void ask(Intent intent, boolean start) {
        synchronized (SERVICE_REQUESTS) {
            SERVICE_REQUESTS.add(new SimpleEntry<Intent, Boolean>(intent, start));
            SERVICE_REQUESTS.notifyAll();
        }
    }
}
