package com.jaldara.gamehelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kkinstaller.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * Starts the app as the launcher does, Robolectric being the host, and prints the screen in front.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Activity front = start();
        System.out.println("Screen in front: " + front.getClass().getName());
        print(front.getWindow().getDecorView());
    }

    /**
     * The host's part: the replacement server if none answers, mounted storage, the launcher activity
     * and its 2 s timer. Returns the screen in front.
     */
    public static Activity start() throws Exception {
        // The launcher's requests need an answer, so the stub server is up before any activity is
        // built.
        StubServer.start();
        // Set before the launcher is built, so the app sees a mounted card from its first
        // callback.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity front = Robolectric.buildActivity(HelperDreamStartActivity.class).setup().get();
        // Moves the main looper's clock past the launcher's 2 s timer, so its delayed hand-off
        // runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(front).getNextStartedActivity();
        // Only a launcher that started another screen and also finished itself has handed over;
        // otherwise the launcher stays in front.
        if (next != null && front.isFinishing()) {
            // Built from the started intent, so the next screen gets the same extras the launcher
            // put in it.
            front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // Runs what the new screen posted during setup.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return front;
    }

    private static void print(View v) {
        // Hidden and gone views are skipped with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        // Depth-first, so text prints in layout order; a view that is no group ends the loop at
        // once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            print(((ViewGroup) v).getChildAt(i));
        }
    }
}
