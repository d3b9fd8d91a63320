/*
 * Robolectric tests that drive the save-file manager screen end to end. Each test sets up a device
 * with SaveFiles.device(), logs in, and creates games and their backups through the SaveFiles
 * helpers. It then opens the manager from the home screen's restore button, using the intent that
 * click recorded. Background loading is awaited with waitRunningServices polls, and the tests then
 * check adapter rows, tab titles and files on disk. Names carry the RUN suffix so they differ from
 * run to run, and tearDown calls RootedDevice.tearDown after every test.
 */
package com.jaldara.gamehelper.savefile.act;

import static com.jaldara.gamehelper.savefile.SaveFiles.idle;
import static com.jaldara.gamehelper.Host.waitRunningServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.table.TableUtils;
import com.jaldara.gamehelper.savefile.SaveFiles;
import com.jaldara.gamehelper.savefile.adapter.SaveFileAdapter2;
import com.jaldara.lib.savefile.RootedDevice;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.libs.accounts.impl.MzwAccountManager;
import com.jaldara.libs.db.SaveFileDatabaseHelper;
import com.kkinstaller.helper.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SaveFileManagerV2ActivityTest {

    /**
     * Base-36 nanoTime appended to package names, titles and checksums. For example, a nanoTime of
     * 1295 gives "zz".
     */
    private static final String RUN = Long.toString(System.nanoTime(), 36);

    /**
     * A ListView wraps its adapter in HeaderViewListAdapter when it has headers or footers, so
     * this unwraps it before the cast. Any other adapter type throws ClassCastException here.
     */
    private static SaveFileAdapter2 adapter(ListView list) {
        return (SaveFileAdapter2) (list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter());
    }

    /**
     * Linear scan using SaveFile.equals. The wait conditions read -1 as "not loaded yet" or
     * "already removed".
     */
    private static int indexOf(SaveFileAdapter2 adapter, SaveFile sf) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(sf)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * JUnit runs this after each test, including failed ones.
     */
    @After
    public void tearDown() {
        RootedDevice.tearDown();
    }

    @Test
    public void managerListsLocalSavesAndMyUploadsAndDeletesTheChosenSaves() throws Exception {
        SaveFiles.device();
        Application app = RuntimeEnvironment.getApplication();
        MzwAccountManager.getInstance().login(app, "keeper");
        // The logged-in user's id as a string, passed to upload so the upload is filed under this
        // user. The third tab's expected count of 1 comes from that single upload.
        String uid = String.valueOf(MzwAccountManager.getInstance().loadUser(app).getUserid());
        String pkg = "com.example.mgr" + RUN;
        SaveFiles.installGame(pkg, "Manager Game", 3);
        // Two backups of the same package and version: gone is removed by the first delete and
        // kept by the failing one.
        final SaveFile gone = SaveFiles.backup(pkg, 3);
        SaveFile kept = SaveFiles.backup(pkg, 3);
        SaveFiles.upload(uid, pkg, "Mine online " + RUN, "md5mgr" + RUN, "gsv".getBytes(), false);

        SaveFileActivity home = Robolectric.buildActivity(SaveFileActivity.class).setup().get();
        home.findViewById(R.id.mzw_savefile_restore).performClick();
        // The restore click only records the started intent on the shadow application. Building
        // the manager from that intent gives it the same extras a real start would.
        final SaveFileManagerV2Activity manager = Robolectric.buildActivity(SaveFileManagerV2Activity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        final ListView local = (ListView) manager.findViewById(R.id.mzw_data_content_local);
        // The adapter can still be null before the list loads, so the null check comes first to
        // keep adapter() from failing.
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                return local.getAdapter() != null && indexOf(adapter(local), gone) >= 0;
            }
        });
        final TextView localTab = (TextView) manager.findViewById(R.id.mzw_public_bar_first_text);
        // The local tab title is the count string formatted with the number of rows currently in
        // the adapter.
        assertEquals(manager.getString(R.string.mzw_manager_local_v2_num, adapter(local).getCount()), localTab.getText().toString());

        int count = adapter(local).getCount();
        // Clicked before any row's public_delete, so the rows offer that control, which
        // mzw_delete_backup then acts on.
        manager.findViewById(R.id.head_tv_right).performClick();
        // getView with a null convertView inflates a fresh row, giving a view whose public_delete
        // can be clicked directly.
        adapter(local).getView(indexOf(adapter(local), gone), null, local).findViewById(R.id.public_delete).performClick();
        manager.findViewById(R.id.mzw_delete_backup).performClick();
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                return indexOf(adapter(local), gone) < 0;
            }
        });
        // Exactly one row goes, e.g. 2 rows before gives 1 after, and the tab title is reformatted
        // with that same count.
        assertEquals(count - 1, adapter(local).getCount());
        assertEquals(manager.getString(R.string.mzw_manager_local_v2_num, count - 1), localTab.getText().toString());
        // The backup file itself must be gone from disk, not just its row.
        assertFalse(new File(gone.getLocalPath()).exists());

        // a delete that fails (the local index cannot be written) closes its progress dialog too
        SaveFileDatabaseHelper.getInstance().getSaveFileDataDao().executeRaw("DROP TABLE savefile");
        // Clears earlier toasts so the wait below only sees the toast raised by this delete.
        ShadowToast.reset();
        adapter(local).getView(indexOf(adapter(local), kept), null, local).findViewById(R.id.public_delete).performClick();
        manager.findViewById(R.id.mzw_delete_backup).performClick();
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        // Recreates the savefile table after the failure has been seen, so the later tab load can
        // read the index again.
        TableUtils.createTable(SaveFileDatabaseHelper.getInstance().getSaveFileDataDao().getConnectionSource(), SaveFile.class);
        assertFalse(manager.getDialog().isShowing());

        manager.findViewById(R.id.mzw_public_bar_third).performClick();
        // Runs pending main-looper work from the tab click before polling.
        idle();
        final TextView uploadTab = (TextView) manager.findViewById(R.id.mzw_public_bar_third_text);
        // Polls until the third tab's title is formatted with 1, the one upload made at the start.
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                return uploadTab.getText().toString().equals(manager.getString(R.string.mzw_manager_net_v2_num, 1));
            }
        });
    }

    /** Two games backed up from Save files: "Use" on one's local row restores only it; its row opens a detail with "Use". */
    @Test
    public void useOnALocalBackupRestoresItsGame() throws Exception {
        SaveFiles.device();
        Application app = RuntimeEnvironment.getApplication();
        MzwAccountManager.getInstance().login(app, "keeper");
        // Two games, so the test can show that a restore touches only the chosen one.
        String[] pkgs = { "com.example.rsa" + RUN, "com.example.rsb" + RUN };
        for (String pkg : pkgs) {
            SaveFiles.installGame(pkg, pkg, 4);
            SaveFiles.gameData(pkg);
        }
        // A snapshot of the first game's data tree taken before the backup. The restored tree must
        // equal it exactly.
        Map<String, String> backedUp = RootedDevice.tree(new File("/data/data/" + pkgs[0]));
        SaveFileActivity home = Robolectric.buildActivity(SaveFileActivity.class).setup().get();
        home.findViewById(R.id.mzw_savefile_backup).performClick();
        idle();
        ListView games = (ListView) home.findViewById(R.id.mzw_data_content_local);
        for (String pkg : pkgs) {
            // The row is found by package name. button1 confirms the backup, the test waits for
            // the completion text, and button2 closes the dialog.
            games.performItemClick(null, SaveFiles.gameRow(games, pkg), 0);
            Dialog dialog = SaveFiles.dialog();
            dialog.findViewById(android.R.id.button1).performClick();
            SaveFiles.waitForDialogText(home.getString(R.string.mzw_dialog_complete_upload));
            dialog.findViewById(android.R.id.button2).performClick();
            // The data changes after the backup, so a restore shows up as this file going back to
            // its backed-up content.
            RootedDevice.write(new File("/data/data/" + pkg + "/shared_prefs/game.xml"), "changed");
        }

        home.findViewById(R.id.mzw_savefile_restore).performClick();
        SaveFileManagerV2Activity manager = Robolectric.buildActivity(SaveFileManagerV2Activity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        final ListView local = (ListView) manager.findViewById(R.id.mzw_data_content_local);
        // A one-element array, because the anonymous Callable can only capture effectively final
        // locals. It stays -1 until a row for the first package appears.
        final int[] row = { -1 };
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; local.getAdapter() != null && i < adapter(local).getCount(); i++) {
                    // Keeps the index of the last row whose package matches, or the previous value
                    // otherwise.
                    row[0] = adapter(local).getItem(i).getPackagename().equals(pkgs[0]) ? i : row[0];
                }
                return row[0] >= 0;
            }
        });
        // In this list public_operate is the row's "Use" button, which restores that backup.
        adapter(local).getView(row[0], null, local).findViewById(R.id.public_operate).performClick();
        SaveFiles.waitForDialogText(manager.getString(R.string.mzw_restore_notice_sucess));
        assertEquals(backedUp, RootedDevice.tree(new File("/data/data/" + pkgs[0])));
        // The second game still has the value written after its backup, which shows its data was
        // not restored.
        assertEquals("changed", RootedDevice.tree(new File("/data/data/" + pkgs[1])).get("shared_prefs/game.xml"));

        // Clicking the whole row, rather than its button, starts the detail screen, which is built
        // from the recorded intent.
        adapter(local).getView(row[0], null, local).findViewById(R.id.public_layout_all).performClick();
        SaveFileDetailActivity detail = Robolectric.buildActivity(SaveFileDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mzw_detail_use_btns).getVisibility());
    }
}
