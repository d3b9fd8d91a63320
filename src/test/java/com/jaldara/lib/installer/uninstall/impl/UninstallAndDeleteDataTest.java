/*
 * Runs UninstallAndDeleteData.excute against game-data records that PreferencesUtils keeps under a
 * package name, with storage mounted and a plain Activity as host. A record is a JSON string with
 * size and paths. When it lists paths, the test taps the dialog's positive button and then expects
 * an ACTION_DELETE intent for package:<name>, the folders gone and the record cleared. The second
 * test checks that the storage root, Android/data and Android/obb survive when listed. It also
 * checks that records cut off or lacking paths still lead to exactly one uninstall.
 */
package com.jaldara.lib.installer.uninstall.impl;

import static com.jaldara.gamehelper.installer.InstallActivityTest.texts;
import static com.jaldara.gamehelper.installer.InstallActivityTest.waitForStart;
import static com.jaldara.gamehelper.uninstall.UninstallActivityTest.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;

import com.jaldara.lib.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UninstallAndDeleteDataTest {

    private File root;
    private Activity activity;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The external storage root that every recorded path is built under.
        root = Environment.getExternalStorageDirectory();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Job 2: the recorded data are offered, deleted and the record cleared before the uninstall; no record, plain uninstall. */
    @Test
    public void deletesRecordedDataThenUninstalls() throws Exception {
        File data = new File(root, "Android/obb/com.example.gpk");
        // file() is given 3000, the same figure as the record's size field.
        file(new File(data, "a/main.obb"), 3000);
        record("com.example.gpk", "{\"size\":3000,\"paths\":[\"" + data + "/\"]}");

        new UninstallAndDeleteData(activity).excute("com.example.gpk", false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message must contain the size text Formatter.formatFileSize gives for 3000 bytes in
        // this context.
        assertTrue(texts(dialog.getWindow().getDecorView())
                .contains("has " + Formatter.formatFileSize(activity, 3000) + " of game data left. Delete it?"));
        // No uninstall has been started while the dialog is showing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View delete = dialog.findViewById(android.R.id.button1);
        delete.performClick();
        if (delete.isShown()) { // a second tap while the dialog stays: one deletion, one uninstall
            delete.performClick();
        }
        assertEquals("package:com.example.gpk", uninstalled().getDataString());
        // Idling the main looper runs any queued work; no second uninstall may appear after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(data.exists());
        // The record is cleared, so loading it gives an empty or null string.
        assertTrue(TextUtils.isEmpty(PreferencesUtils.loadPrefString(activity, "com.example.gpk")));

        // A package with no record goes straight to the uninstall intent, with no dialog to tap.
        new UninstallAndDeleteData(activity).excute("com.example.plain", false);
        assertEquals("package:com.example.plain", uninstalled().getDataString());
    }

    /** The storage root, Android/data and Android/obb are never emptied; a record that does not parse uninstalls once. */
    @Test
    public void skipsSharedFoldersAndUninstallsOnceOnBadRecords() throws Exception {
        // One file each in the root, Android/obb, Android/data and a game folder; only the game
        // folder appears in the record as a path of its own and is expected to go.
        File keep = file(new File(root, "keep.txt"), 1), obb = file(new File(root, "Android/obb/other/x"), 1),
                shared = file(new File(root, "Android/data/other/y"), 1), own = file(new File(root, "game/z"), 1);
        record("com.example.g", "{\"size\":4,\"paths\":[\"" + root + "\",\"" + root + "/Android/data\",\"" + root
                + "/Android/obb\",\"" + own.getParent() + "\"]}");
        new UninstallAndDeleteData(activity).excute("com.example.g", false);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        uninstalled();
        assertTrue(keep.exists() && obb.exists() && shared.exists());
        assertFalse(own.getParentFile().exists());

        // One record is cut off mid-JSON and one has no paths; each must give one uninstall intent
        // and, after the looper idles, no further started activity.
        for (String bad : new String[] { "{\"size\":", "{\"size\":4}" }) {
            record("com.example.bad", bad);
            new UninstallAndDeleteData(activity).excute("com.example.bad", false);
            assertEquals("package:com.example.bad", uninstalled().getDataString());
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    private void record(String pkg, String json) {
        PreferencesUtils.savePrefString(activity, pkg, json);
    }

    /**
     * Takes the next started activity and requires it to be an ACTION_DELETE intent.
     */
    private static Intent uninstalled() throws Exception {
        Intent intent = waitForStart();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        return intent;
    }
}
