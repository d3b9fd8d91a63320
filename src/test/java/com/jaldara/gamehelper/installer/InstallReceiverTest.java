/*
 * Checks the package-removed path end to end: a removed game's manifest-declared receiver gets the
 * broadcast, starts the delete-data service with the game's data record, and that service's dialog
 * deletes the leftover folder. The second test shows which removals start no service: data kept,
 * this app's own activity on top of the task list, or an empty data folder. Each test records
 * games with the uninstall test's `game` and `file` helpers under the shadow external storage
 * root. It then calls `removed` for each removal, and `removed` builds the same intent a real
 * removal would carry.
 */
package com.jaldara.gamehelper.installer;

import static com.jaldara.gamehelper.installer.InstallActivityTest.texts;
import static com.jaldara.gamehelper.Host.waitRunningServices;
import static com.jaldara.gamehelper.uninstall.UninstallActivityTest.file;
import static com.jaldara.gamehelper.uninstall.UninstallActivityTest.game;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.content.pm.ResolveInfo;
import android.text.format.Formatter;
import android.view.View;

import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.gamehelper.service.DeleteDataService;
import com.kkinstaller.helper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

    private Application app;
    private File root;

    @Before
    public void setUp() {
        // External storage must read as mounted before `getExternalStorageDirectory` is used and
        // before the receiver looks at game folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        root = Environment.getExternalStorageDirectory();
    }

    /** Job 3: a removed game's leftover data are offered by the delete-data service and cleared. */
    @Test
    public void removedGameLeftoversAreOfferedAndCleared() throws Exception {
        // Only the save file under this folder counts as leftover data; the 10-byte APK sits in
        // the root and is not part of it.
        final File data = new File(root, "rpgdata");
        game("com.example.rpg", "Rpg", file(new File(root, "rpg.apk"), 10), file(new File(data, "save"), 700));
        // Passing true for data removed is what lets the receiver go on to check leftovers.
        removed("com.example.rpg", true);
        Intent show = shadowOf(app).getNextStartedService();
        assertEquals("com.jaldara.service.deletedata.show", show.getAction());
        // The started intent carries only an action, so resolving it through the package manager
        // proves the manifest maps that action to `DeleteDataService`.
        assertEquals(DeleteDataService.class.getName(), app.getPackageManager().resolveService(show, 0).serviceInfo.name);
        assertEquals("com.example.rpg", ((GameDataDicItem) show.getSerializableExtra("item")).getPackagename());

        // Flags 0 and start id 1 deliver the intent as a single first start.
        Robolectric.buildService(DeleteDataService.class, show).create().startCommand(0, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The size shown is `formatFileSize(700)`, the 700-byte save alone, because the APK is
        // outside the data folder.
        assertTrue(texts(dialog.getWindow().getDecorView())
                .contains("Rpg was removed but left " + Formatter.formatFileSize(app, 700) + " of data. Clear it?"));
        dialog.findViewById(R.id.mzw_dialog_clear_btn_confirm).performClick();
        // Clearing finishes off the main thread, so the test polls until the completion view is
        // visible before it checks the disk.
        waitRunningServices(() -> dialog.findViewById(R.id.mzw_dialog_uninstall_complete).getVisibility() == View.VISIBLE);
        assertFalse(data.exists());
    }

    /** No prompt when the data were kept, when this app is in front, or when the folders are empty. */
    @Test
    public void staysQuietUnlessDataWereRemovedFromBehindAndRemain() throws Exception {
        // The kept game's data path is the folder `keptdata`, which the last step expects in the
        // service's item.
        game("com.example.kept", "Kept", file(new File(root, "kept.apk"), 10), file(new File(root, "keptdata/save"), 5));
        removed("com.example.kept", false);
        assertNull(shadowOf(app).getNextStartedService());

        // A task whose top activity is this app's `IndexActivity` stands for the app being in
        // front when the removal arrives.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "com.jaldara.gamehelper.IndexActivity");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        removed("com.example.kept", true);
        assertNull(shadowOf(app).getNextStartedService());
        // The task list is emptied again so that the foreground check cannot be what silences the
        // empty-folder case that follows.
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());

        // The 1-byte file is written only so the game is recorded with a data folder; deleting it
        // then leaves that folder empty.
        File empty = file(new File(root, "emptydata/save"), 1);
        game("com.example.empty", "Empty", file(new File(root, "empty.apk"), 10), empty);
        empty.delete();
        removed("com.example.empty", true);
        assertNull(shadowOf(app).getNextStartedService());
        // With data removed, nothing in front and a non-empty folder, the kept game now gets a
        // prompt. Its item lists the folder path `root/keptdata`, not the save file inside it.
        removed("com.example.kept", true);
        assertEquals(Arrays.asList(root + "/keptdata"), Arrays.asList(((GameDataDicItem) shadowOf(app)
                .getNextStartedService().getSerializableExtra("item")).getDatapaths()));
    }

    /** The host's part: the broadcast goes to the receivers the manifest declares for it. */
    private void removed(String pkg, boolean dataRemoved) throws Exception {
        // Real removals send a `package:` URI whose scheme-specific part is the package name, plus
        // the data-removed boolean.
        Intent intent = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_DATA_REMOVED, dataRemoved);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // The test checks only the first receiver that matches, which must be `InstallReceiver`;
        // it then calls `onReceive` directly instead of sending a real broadcast.
        assertEquals(InstallReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new InstallReceiver().onReceive(app, intent);
    }
}
