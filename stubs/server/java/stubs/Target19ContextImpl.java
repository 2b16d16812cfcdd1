/*
 * Part of the host: Android lets an app that targets an SDK below 21 start services with implicit
 * intents (it only warns), while Robolectric refuses them whatever the target. This shadow checks the
 * app's target as Android does, and keeps the app's service starts and stops in the order it asks for
 * them, from any thread, for the host to carry out in that order as Android does. A phone's main
 * thread, idle, carries out what a worker thread asks for at once: the worker goes on once the host
 * has carried out its request (or after a second).
 */
package stubs;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.AbstractMap.SimpleEntry;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class Target19ContextImpl extends ShadowContextImpl {

    /** The service intents the app started (true) and stopped (false), oldest first. */
    static final Queue<ServiceRequest> SERVICE_REQUESTS = new ConcurrentLinkedQueue<ServiceRequest>();

    /** A start (true) or stop (false) of a service, counted down once the host has carried it out. */
    static class ServiceRequest extends SimpleEntry<Intent, Boolean> {
        final CountDownLatch carriedOut = new CountDownLatch(1);

        ServiceRequest(Intent intent, boolean start) {
            super(intent, start);
        }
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
        ComponentName name = super.startService(service);
        ask(service, true);
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent name) {
        boolean stopped = super.stopService(name);
        ask(name, false);
        return stopped;
    }

    private static void ask(Intent intent, boolean start) {
        ServiceRequest request = new ServiceRequest(intent, start);
        SERVICE_REQUESTS.add(request);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                request.carriedOut.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
