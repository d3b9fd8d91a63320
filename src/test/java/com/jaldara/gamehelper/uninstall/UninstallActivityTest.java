/*
 * A Robolectric test of the uninstall screen, plus static helpers for setting up games. game
 * installs a fake package whose apk file and optional data folder give it a size. The test opens
 * the screen from IndexActivity, waits for the scan toast, and checks the order, the sort and the
 * "Found n items Total" line. Uninstalls are checked as ACTION_DELETE intents, and removed
 * simulates the system's side by dropping the package and sending ACTION_PACKAGE_REMOVED. A single
 * uninstall, a removal made elsewhere and a two-game batch each update the list and the total.
 */
package com.jaldara.gamehelper.uninstall;

import static com.jaldara.gamehelper.installer.InstallActivityTest.adapter;
import static com.jaldara.gamehelper.installer.InstallActivityTest.buttons;
import static com.jaldara.gamehelper.installer.InstallActivityTest.click;
import static com.jaldara.gamehelper.installer.InstallActivityTest.names;
import static com.jaldara.gamehelper.installer.InstallActivityTest.row;
import static com.jaldara.gamehelper.installer.InstallActivityTest.texts;
import static com.jaldara.gamehelper.Host.waitRunningServices;
import static com.jaldara.gamehelper.installer.InstallActivityTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.CheckBox;

import com.jaldara.gamehelper.IndexActivity;
import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.gamehelper.clean.utils.GameDataDicUtils;
import com.jaldara.gamehelper.installer.adapter.SortBaseAdapter;
import com.kkinstaller.helper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UninstallActivityTest {

    /** Job 1: list installed games with their data, sort them, uninstall one and then a batch through the system uninstaller, totals follow. */
    @Test
    public void listsUninstallsAndFollowsRemovals() throws Exception {
        // The external storage directory must read as mounted before the apk and data files are
        // written under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        File data = new File(root, "rpgdata");
        // Sizes per game: Rpg 1000+500=1500, Puzzle 3000, Arcade 2000+200=2200, Chess 500, giving
        // a total of 7200.
        game("com.example.rpg", "Rpg", file(new File(root, "rpg.apk"), 1000), file(new File(data, "save"), 500));
        game("com.example.puzzle", "Puzzle", file(new File(root, "puzzle.apk"), 3000), null);
        File arcadeData = new File(root, "arcadedata");
        game("com.example.arcade", "Arcade", file(new File(root, "arcade.apk"), 2000), file(new File(arcadeData, "save"), 200));
        game("com.example.chess", "Chess", file(new File(root, "chess.apk"), 500), null);

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.mzw_main_installer_uninstall).performClick();
        // Lets main-looper tasks posted within 600 ms run so the click's activity start is
        // recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent start = shadowOf(index).getNextStartedActivity();
        assertEquals(UninstallActivity.class.getName(), start.getComponent().getClassName());
        UninstallActivity act = Robolectric.buildActivity(UninstallActivity.class, start).setup().get();
        waitRunningServices(() -> "Scan finished".equals(ShadowToast.getTextOfLatestToast()));
        SortBaseAdapter list = adapter(act, 0);
        assertEquals("[Arcade, Rpg, Chess, Puzzle]", names(list));
        assertTrue(texts(act.getWindow().getDecorView()).contains("Found 4 items    Total " + Formatter.formatFileSize(act, 7200)));
        act.findViewById(R.id.mzw_title_sort_btn).performClick();
        act.findViewById(R.id.mzw_installer_size_sort).performClick();
        // Sorted by size, largest first: Puzzle 3000, Arcade 2200, Rpg 1500, Chess 500.
        assertEquals("[Puzzle, Arcade, Rpg, Chess]", names(list));

        // Row 2 in size order is Rpg, the game whose data (500) is named in the dialog.
        row(list, 2).findViewById(R.id.mzw_installer_listitem_operate_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Uninstall Rpg and delete its data (" + Formatter.formatFileSize(act, 500) + ")?"));
        assertEquals("Cancel|Uninstall|", buttons(dialog));
        click(dialog, "Uninstall");
        Intent delete = waitForStart();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.rpg", delete.getDataString());
        // The data folder is deleted in the background, so the test polls for it.
        waitRunningServices(() -> !data.exists());

        // Only the removal broadcast closes the dialog and drops the row: 7200-1500 leaves 5700
        // for 3 items.
        removed(act.getApplication(), "com.example.rpg");
        assertFalse(dialog.isShowing());
        assertEquals("[Puzzle, Arcade, Chess]", names(list));
        assertTrue(texts(act.getWindow().getDecorView()).contains("Found 3 items    Total " + Formatter.formatFileSize(act, 5700)));

        // removed elsewhere: the row goes and the total follows
        removed(act.getApplication(), "com.example.puzzle");
        assertEquals("[Arcade, Chess]", names(list));
        // 5700-3000 for Puzzle leaves 2700.
        assertTrue(texts(act.getWindow().getDecorView()).contains("Found 2 items    Total " + Formatter.formatFileSize(act, 2700)));

        // a batch: one system uninstall after the other, each game's data deleted
        act.findViewById(R.id.mzw_title_batch_btn).performClick();
        ((CheckBox) act.findViewById(R.id.mzw_installer_foot_checkbox)).setChecked(true);
        act.findViewById(R.id.mzw_installer_foot_delete_btn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Batch uninstalls run one at a time: Arcade's delete intent comes first, with "(1/2)",
        // and Chess's comes only after Arcade's removal, with "(2/2)".
        assertEquals("package:com.example.arcade", waitForStart().getDataString());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("(1/2)"));
        waitRunningServices(() -> !arcadeData.exists());
        removed(act.getApplication(), "com.example.arcade");
        assertEquals("package:com.example.chess", waitForStart().getDataString());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("(2/2)"));
        removed(act.getApplication(), "com.example.chess");
        assertFalse(dialog.isShowing());
        assertEquals("[]", names(list));
        // With every game removed the list is empty and the total is formatted from 0.
        assertTrue(texts(act.getWindow().getDecorView()).contains("Found 0 items    Total " + Formatter.formatFileSize(act, 0)));
    }

    /** The host's part of a removal: the package leaves the PackageManager and the broadcast goes out. */
    public static void removed(Application app, String pkg) {
        // Removing the package from the shadow PackageManager does not notify anyone. The
        // broadcast is what the screen reacts to, and idle runs its receiver on the main looper.
        shadowOf(app.getPackageManager()).removePackage(pkg);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An installed game; with a data file, the dictionary lists that file's folder for it. */
    public static void game(String pkg, String label, File apk, File data) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // sourceDir points at the written apk file, whose length counts toward the game's size.
        info.applicationInfo.sourceDir = apk.getPath();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(info);
        if (data != null) {
            GameDataDicItem item = new GameDataDicItem();
            item.setPackagename(pkg);
            item.setTitle(label);
            // The data path is the data file's parent folder, so the whole folder is what gets
            // deleted on uninstall.
            item.setDatapaths(new String[] { data.getParent() });
            GameDataDicUtils.hasData(app, pkg);
            GameDataDicUtils.getGameDataDic(app).put(pkg, item);
        }
    }

    /**
     * Creates any missing parent folders, writes size zero bytes, and returns the same File so
     * calls can be nested as arguments.
     */
    public static File file(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }
}
