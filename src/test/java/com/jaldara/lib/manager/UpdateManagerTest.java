/*
 * Drives UpdateManager against the stub server, using fake installed packages, a switchable Wi-Fi
 * state and a counter bumped on each onUpdate. The test steps through posting, listing, ignoring
 * and un-ignoring, making new manager instances in between and waiting on the counter before each
 * check.
 */
package com.jaldara.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jaldara.gamehelper.Host;
import com.jaldara.lib.config.MzwConfig;
import com.jaldara.lib.datainterface.domain.GameItem;
import com.kkinstaller.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * An array, so the listener can increment it. It counts onUpdate calls across every manager
     * made in the test, so waitForUpdate takes a running total: 1, then 2, then 3.
     */
    private final int[] updates = new int[1];

    /** Installed games are posted on Wi-Fi only; newer ones are listed; ignoring persists. */
    @Test
    public void listsNewerInstalledGamesAndKeepsIgnored() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        MzwConfig.getInstance().init(app, "helper");
        // The server's answer is expected to list racing and rpg as newer (rpg at 30) but not
        // puzzle. The system-flagged package is expected to stay out of the list.
        install(app, "com.example.racing", 10, 0);
        install(app, "com.example.puzzle", 5, 0);
        install(app, "com.example.rpg", 29, 0);
        install(app, "com.example.preloaded", 1, ApplicationInfo.FLAG_SYSTEM);

        // without Wi-Fi nothing is posted and the next check on Wi-Fi still asks the server
        UpdateManager manager = newManager(app);
        wifi(app, false);
        manager.postDatas(app);
        // Waits for the post made on mobile data to finish before Wi-Fi is switched on, so that
        // post cannot be mistaken for the later one.
        joinPostThreads();
        wifi(app, true);
        manager.postDatas(app);
        // Exactly 1, so the mobile-data attempt produced no onUpdate.
        waitForUpdate(1);
        assertEquals(asList("com.example.racing", "com.example.rpg"), packages(manager, false));
        assertEquals(30, ((GameItem) beanOf(manager, "com.example.rpg").getItem()).getVersioncode());

        // Ignoring removes rpg from the update list at once.
        manager.ignore(beanOf(manager, "com.example.rpg"));
        assertEquals(asList("com.example.racing"), packages(manager, false));
        // within the hour a new manager reads the saved answer; the ignored game stays ignored
        manager = newManager(app);
        manager.postDatas(app);
        waitForUpdate(2);
        assertEquals(asList("com.example.racing"), packages(manager, false));
        // The new manager must still place rpg in the ignored list.
        assertEquals(asList("com.example.rpg"), packages(manager, true));

        manager.cancelIgnore(manager.getNeglectUpdateItem(0));
        manager = newManager(app);
        manager.postDatas(app);
        waitForUpdate(3);
        assertEquals(asList("com.example.racing", "com.example.rpg"), packages(manager, false));
        // After cancelIgnore, a fresh manager lists both games again and none as ignored.
        assertEquals(0, manager.getNeglectUpdateCount());
    }

    private UpdateManager newManager(Context context) {
        return new UpdateManager(context, null, new UpdateManager.UpdateListener() {
            public void onUpdate() {
                updates[0]++;
            }
        });
    }

    private void waitForUpdate(int count) throws Exception {
        // Waits for at least count, then assertEquals fails if an extra onUpdate also came in.
        Host.waitFor(() -> updates[0] >= count);
        assertEquals(count, updates[0]);
    }

    private static void joinPostThreads() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Threads are matched by the suffix of their class name, and each gets up to 10 s to
            // end. Threads of other classes are not waited for.
            if (t.getClass().getName().endsWith("$PostDataThread")) {
                t.join(10000);
            }
        }
    }

    private static ManagerBean beanOf(UpdateManager manager, String packagename) {
        return manager.getBean(packagename);
    }

    private static List<String> packages(UpdateManager manager, boolean ignored) {
        List<String> names = new ArrayList<String>();
        int n = ignored ? manager.getNeglectUpdateCount() : manager.getUpdateCount();
        for (int i = 0; i < n; i++) {
            ManagerBean bean = ignored ? manager.getNeglectUpdateItem(i) : manager.getUpdateItem(i);
            names.add(((GameItem) bean.getItem()).getPackagename());
        }
        // Sorted, so the checks do not depend on the order the manager keeps.
        Collections.sort(names);
        return names;
    }

    private static List<String> asList(String... names) {
        List<String> list = new ArrayList<String>();
        Collections.addAll(list, names);
        return list;
    }

    private static void wifi(Context context, boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is connected in both cases, and only its type switches between WIFI and
        // MOBILE.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    private static void install(Context context, String packagename, int versionCode, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packagename;
        info.versionCode = versionCode;
        info.versionName = versionCode + ".0";
        // Every fake package gets the same signature bytes.
        info.signatures = new Signature[] { new Signature("0a0b0c") };
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packagename;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = "/data/app/" + packagename + "/base.apk";
        info.applicationInfo.nonLocalizedLabel = packagename;
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
