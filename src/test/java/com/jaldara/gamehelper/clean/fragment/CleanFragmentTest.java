/*
 * Runs the clean flow on the home screen from start to end. setUp writes a cached game dictionary
 * and files on the emulated card, makes game C look installed, starts the app through StartApp and
 * waits for the dictionary sync. Each test then clicks the scan or clean controls, waits for the
 * end toast, and checks which files remain and what the state title and clean button show. Scans
 * and cleans finish off the test thread, so each step waits with Host.waitFor instead of only
 * idling the main looper. waitToast resets ShadowToast after each match, so a later wait cannot
 * match an earlier toast.
 */
package com.jaldara.gamehelper.clean.fragment;

import static com.jaldara.gamehelper.clean.utils.GameDataDicUtilsTest.item;
import static com.jaldara.gamehelper.uninstall.UninstallActivityTest.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldara.gamehelper.Host;
import com.jaldara.gamehelper.IndexActivity;
import com.jaldara.gamehelper.StartApp;
import com.jaldara.gamehelper.clean.domain.GameDataDicItem;
import com.jaldara.gamehelper.clean.utils.GameDataLocalData;
import com.kkinstaller.helper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CleanFragmentTest {

    /**
     * Root of the emulated external storage; setUp writes under it and the tests check files under
     * it.
     */
    private File ext;
    /**
     * The activity StartApp leaves in front, cast on the expectation that the launcher has handed
     * over to IndexActivity.
     */
    private IndexActivity home;

    /**
     * Two uninstalled games with leftovers (A 3000 bytes, B 500), an installed game C with data, an
     * install package above clean_pack_size_standard and one below it.
     */
    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ext = Environment.getExternalStorageDirectory();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The dictionary cache path is built from the package name, under the app's data folder on
        // the card.
        String dic = new File(ext, "Android/data/" + pkg + "/MzwGameDataDic.txt").getPath();
        new File(dic).getParentFile().mkdirs();
        GameDataLocalData.DefaultLocalData local = new GameDataLocalData.DefaultLocalData();
        Map<String, GameDataDicItem> map = local.load(dic);
        // The "datatime" entry keeps the last sync time in its title and has no package. An old
        // time makes the launch fetch the entries changed after it, and setUp waits for exactly
        // that.
        map.put("datatime", item("2014-01-01 00:00:00", null));
        map.put("com.example.a", item("Game A", "com.example.a", ext + "/gameA"));
        map.put("com.example.b", item("Game B", "com.example.b", ext + "/gameB"));
        map.put("com.example.c", item("Game C", "com.example.c", ext + "/gameC"));
        local.save(dic);
        // Sizes: gameA holds 2000 + 1000 = 3000 bytes on two folder levels, gameB holds 500 and
        // gameC holds 300. Only A and B count as leftovers, because C gets a launcher activity
        // below.
        file(new File(ext, "gameA/save.dat"), 2000);
        file(new File(ext, "gameA/sub/level.dat"), 1000);
        file(new File(ext, "gameB/save.dat"), 500);
        file(new File(ext, "gameC/save.dat"), 300);
        file(new File(ext, "Download/big.apk"), 4096);
        file(new File(ext, "Download/small.apk"), 100);
        // Registering an activity with MAIN and LAUNCHER makes com.example.c look installed, so
        // its data is not offered for cleaning.
        ComponentName c = new ComponentName("com.example.c", "com.example.c.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, launcher);

        // StartApp.start also starts the stub server and runs the splash's 2 s timer, so the
        // dictionary sync can reach a server.
        home = (IndexActivity) StartApp.start();
        // the dictionary sync (one entry changed since) has run once the sync time is rewritten
        Host.waitFor(() -> !"2014-01-01 00:00:00".equals(
                new GameDataLocalData.DefaultLocalData().load(dic).get("datatime").getTitle()));
    }

    /**
     * The clean row scans: leftovers of uninstalled games and the large package are found; the
     * dialog cleans only the chosen row; the main button then rescans and cleans all.
     */
    @Test
    public void cleanRemovesChosenLeftoversOnly() throws Exception {
        home.findViewById(R.id.mzw_main_installer_install).performClick();
        // Idling 450 ms runs the main-thread work the click posted with a delay; the scan itself
        // is awaited through its end toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        waitToast(R.string.mzw_scan_end_toast);
        assertEquals(home.getString(R.string.mzw_clean_all), home.clean.getText().toString());
        // The expected size found is 3000 + 500 + 4096 = 7596 bytes: both leftovers plus big.apk.
        // small.apk (100 bytes) and gameC are left out.
        assertEquals(home.getString(R.string.mzw_clean_data_size, Formatter.formatFileSize(home, 3000 + 500 + 4096)),
                text(R.id.mzw_main_clean_state_title));

        section(R.id.mzw_clean_gamedata_layout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = (ListView) d.findViewById(R.id.mzw_clean_choose_list);
        // Only two rows appear, A and B, because C counts as installed.
        assertEquals(2, list.getAdapter().getCount());
        row(list, "Game A").performClick();
        d.findViewById(R.id.mzw_clean_choose_btn_confirm).performClick();
        waitToast(R.string.mzw_clean_end_toast);
        assertFalse(new File(ext, "gameA").exists());
        assertTrue(new File(ext, "gameB/save.dat").exists());
        assertTrue(new File(ext, "gameC/save.dat").exists());
        // After only A is cleaned, the title reports 3000 bytes, the sum of A's two files.
        assertEquals(home.getString(R.string.mzw_cleaned_data_size, Formatter.formatFileSize(home, 3000)),
                text(R.id.mzw_main_clean_state_title));

        // After a partial clean the main button shows the scan label again, so the next click
        // rescans and the click after that cleans everything.
        assertEquals(home.getString(R.string.mzw_scan_start), home.clean.getText().toString());
        home.clean.performClick();
        waitToast(R.string.mzw_scan_end_toast);
        // The second click removes all remaining findings: gameB and big.apk. small.apk and
        // gameC's data stay.
        home.clean.performClick();
        waitToast(R.string.mzw_clean_end_toast);
        assertFalse(new File(ext, "gameB").exists());
        assertFalse(new File(ext, "Download/big.apk").exists());
        assertTrue(new File(ext, "Download/small.apk").exists());
        assertTrue(new File(ext, "gameC/save.dat").exists());
        assertEquals(home.getString(R.string.mzw_scan_start), home.clean.getText().toString());
    }

    /**
     * The choose dialog: confirm with nothing chosen is refused; select-all follows the rows both
     * ways; cancel cleans nothing; while a clean runs only a wait toast shows.
     */
    @Test
    public void chooseDialogStates() throws Exception {
        home.findViewById(R.id.mzw_main_installer_install).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        waitToast(R.string.mzw_scan_end_toast);

        section(R.id.mzw_clean_gamedata_layout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Confirm with no row ticked is expected to show a toast and leave the dialog open.
        d.findViewById(R.id.mzw_clean_choose_btn_confirm).performClick();
        assertEquals(home.getString(R.string.mzw_clean_dialog_select_one), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        CheckBox all = (CheckBox) d.findViewById(R.id.mzw_clean_choose_title_chbox);
        ListView list = (ListView) d.findViewById(R.id.mzw_clean_choose_list);
        all.performClick();
        // Select-all ticks both rows. Unticking one row clears select-all, and ticking it again
        // sets select-all again.
        assertTrue(row(list, "Game A").isChecked() && row(list, "Game B").isChecked());
        row(list, "Game B").performClick();
        assertFalse(all.isChecked());
        row(list, "Game B").performClick();
        assertTrue(all.isChecked());

        d.findViewById(R.id.mzw_clean_choose_btn_cancel).performClick();
        assertFalse(d.isShowing());
        // Idling runs any work that cancel posted before the files are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(ext, "gameA/save.dat").exists() && new File(ext, "gameB/save.dat").exists());

        // The main button starts clean-all. While it runs, tapping the game data row is expected
        // to show only the wait toast, and the latest dialog must still be d.
        home.clean.performClick();
        section(R.id.mzw_clean_gamedata_layout).performClick();
        assertEquals(home.getString(R.string.mzw_wait, home.getString(R.string.mzw_clean)),
                ShadowToast.getTextOfLatestToast());
        assertEquals(d, ShadowDialog.getLatestDialog());
        // Waiting for the clean to end means it finishes before the test returns.
        waitToast(R.string.mzw_clean_end_toast);
    }

    private View section(int layout) {
        // Each section includes a title button with the same id, so the lookup is scoped to the
        // section layout first.
        return home.findViewById(layout).findViewById(R.id.mzw_clean_title_btn);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The check box of the dialog row with this title. */
    private static CheckBox row(ListView list, String title) {
        // getView with a null convertView makes a fresh view for each row. Reading rows from the
        // adapter does not depend on which ListView children exist.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) v.findViewById(R.id.mzw_clean_item_title)).getText().toString())) {
                return (CheckBox) v.findViewById(R.id.mzw_clean_item_check);
            }
        }
        // A missing title fails the test here instead of returning null.
        throw new AssertionError("no row " + title);
    }

    private void waitToast(int res) throws Exception {
        String text = home.getString(res);
        Host.waitFor(() -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }
}
