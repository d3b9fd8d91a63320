/*
 * Robolectric tests of the start screen. The first test mounts external storage, builds the screen
 * and waits through Host until the dictionary file holds a synced package entry and a datatime
 * key. It then advances the main looper 2 s and checks that home opens and the start screen
 * finishes. The second sets the network operator code and rebuilds the screen to check which
 * locale it picks.
 */
package com.jaldara.gamehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jaldara.gamehelper.clean.utils.GameDataLocalData;
import com.kkinstaller.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HelperDreamStartActivityTest {

    /** On a fresh card the launcher makes the app's folder, writes the synced dictionary and opens home after 2 s. */
    @Test
    public void startSyncsDictionaryAndOpensHome() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        File dic = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + app.getPackageName() + "/MzwGameDataDic.txt");

        HelperDreamStartActivity start = Robolectric.buildActivity(HelperDreamStartActivity.class).setup().get();
        // The dictionary shows up only after the looper has run, so the test polls through
        // Host.waitFor instead of checking once.
        Host.waitFor(() -> new GameDataLocalData.DefaultLocalData().load(dic.getPath()).containsKey("com.example.racing"));
        assertTrue(new GameDataLocalData.DefaultLocalData().load(dic.getPath()).containsKey("datatime"));

        // Advances the looper's clock by 2000 ms, the delay before home is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    /** MCC 452 switches to a Vietnamese locale, 510 to an Indonesian one, any other keeps the default. */
    @Test
    public void mccSwitchesLocale() {
        Locale before = Locale.getDefault();
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        try {
            // The MCC is the first three digits: 45204 gives 452, 51011 gives 510, and 31026 gives
            // 310, which matches neither.
            shadowOf(tm).setNetworkOperator("45204");
            HelperDreamStartActivity a = Robolectric.buildActivity(HelperDreamStartActivity.class).setup().get();
            assertEquals("VN", Locale.getDefault().getCountry());
            // Checks the activity's resource configuration as well as the JVM default.
            assertEquals("VN", a.getResources().getConfiguration().locale.getCountry());

            shadowOf(tm).setNetworkOperator("51011");
            Robolectric.buildActivity(HelperDreamStartActivity.class).setup();
            assertEquals("ID", Locale.getDefault().getCountry());

            // Setting UK first makes a kept default distinguishable from one the screen changed.
            Locale.setDefault(Locale.UK);
            shadowOf(tm).setNetworkOperator("31026");
            Robolectric.buildActivity(HelperDreamStartActivity.class).setup();
            assertEquals(Locale.UK, Locale.getDefault());
        } finally {
            // Restores the default so the switched locale does not leak into other tests in the
            // same JVM.
            Locale.setDefault(before);
        }
    }
}
