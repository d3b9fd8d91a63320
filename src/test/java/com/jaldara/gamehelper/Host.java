package com.jaldara.gamehelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.jaldara.gamehelper.savefile.Session;
import com.jaldara.lib.manager.DownloadManagerImpl;
import com.jaldara.lib.manager.InstallManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** The host's part while a test waits: the main looper runs (and, when asked, the services the app starts). */
public final class Host {

    /**
     * 30 s, after which waitFor fails.
     */
    private static final long TIMEOUT_MS = 30000;

    private Host() {
    }

    /** As at the start of the app's process: no session and no managers yet (each test has a new application). */
    public static void newProcess() {
        // Otherwise these static singletons would carry over from the previous test's application.
        ReflectionHelpers.setStaticField(Session.class, "__instance", null);
        ReflectionHelpers.setStaticField(DownloadManagerImpl.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(InstallManagerImpl.class, "INSTANCE", null);
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, false);
    }

    /** As waitFor, and starts each service the app starts, as the system does. */
    public static void waitRunningServices(Callable<Boolean> condition) throws Exception {
        waitFor(condition, true);
    }

    private static void waitFor(Callable<Boolean> condition, boolean services) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Runs everything due now on the main looper, without moving the clock.
            shadowOf(Looper.getMainLooper()).idle();
            if (services) {
                runStartedServices();
            }
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a success in the last round still counts.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Lets background threads make progress between rounds.
            Thread.sleep(10);
        }
    }

    private static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains every start so far, including those made by the services built here.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            // Intents that resolve to no declared service are dropped.
            if (info != null) {
                // Every start gets flags 0 and start id 1.
                Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent)
                        .create().startCommand(0, 1);
            }
        }
    }
}
