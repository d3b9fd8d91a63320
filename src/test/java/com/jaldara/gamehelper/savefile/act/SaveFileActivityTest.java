/*
 * Opens `SaveFileActivity` against the save-file server and runs it through its main flows. These
 * are search suggestions and history, browsing a game's shared saves, paged search results, and
 * the backup flow that signs in, uploads and shares. Each test seeds its data with `SaveFiles`
 * helpers and adds `RUN` to its names, so results stored by earlier runs do not match. The polling
 * helpers wait on list counts and header text, because the screen fills its lists only after
 * server answers arrive.
 */
package com.jaldara.gamehelper.savefile.act;

import static com.jaldara.gamehelper.savefile.SaveFiles.idle;
import static com.jaldara.gamehelper.Host.waitRunningServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldara.gamehelper.savefile.SaveFiles;
import com.jaldara.gamehelper.savefile.adapter.SaveFileAdapter2;
import com.jaldara.gamehelper.savefile.adapter.ShareAdapterV2;
import com.jaldara.gamehelper.savefile.fragment.MySuitSaveFileFragment;
import com.jaldara.libs.accounts.impl.MzwAccountManager;
import com.jaldara.libs.bean.Sultgame;
import com.jaldara.lib.savefile.RootedDevice;
import com.jaldara.libs.accounts.userinfo.UserLoginActivity;
import com.kkinstaller.helper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SaveFileActivityTest {

    private SaveFileActivity activity;

    @Before
    public void setUp() throws Exception {
        // Starts the server, mounts storage and resets the games cache before each test.
        SaveFiles.device();
    }

    @After
    public void tearDown() {
        // Removes the rooted-device state and game data that `SaveFiles.gameData` created.
        RootedDevice.tearDown();
    }

    private SaveFileActivity open() {
        activity = Robolectric.buildActivity(SaveFileActivity.class).setup().get();
        return activity;
    }

    private ListView list(int id) {
        return (ListView) activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListAdapter unwrap(ListView list) {
        ListAdapter a = list.getAdapter();
        // Lists with headers wrap their adapter, and counts and items are read from the inner
        // adapter so that headers are not counted.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for an exact row count, so one extra or missing row keeps it waiting.
                return list.getAdapter() != null && unwrap(list).getCount() == rows;
            }
        });
    }

    /** Types into the search box and presses the search button. */
    private void search(String word) {
        ((EditText) activity.findViewById(R.id.mzw_savefile_search_edt)).setText(word);
        // The click's effects are posted to the main looper, so `idle` runs them before the caller
        // checks the screen.
        activity.findViewById(R.id.mzw_savefile_search_btn).performClick();
        idle();
    }

    /** The replacement server may outlive a test run, so each run uses words of its own. */
    private static final String RUN = Long.toString(System.nanoTime(), 36);

    @Test
    public void homeShowsSuggestionsHistoryAndTheGamesWithSharedSaves() throws Exception {
        String pkg = "com.example.mine" + RUN;
        SaveFiles.installGame(pkg, "Mine Game", 3);
        // The shared upload is what puts the game on the index as one with shared saves.
        SaveFiles.upload(pkg, "Level 9 with all keys", "md5mine" + RUN, "gsv".getBytes(), true);
        open();
        waitForGame(pkg);

        ListView words = list(R.id.mzw_savefile_word_content);
        // A search press with an empty box is expected to show the word list.
        activity.findViewById(R.id.mzw_savefile_search_btn).performClick();
        assertTrue(words.isShown());
        search("Level" + RUN);
        // Pressing search again after a search shows the history, with the last searched word
        // first.
        activity.findViewById(R.id.mzw_savefile_search_btn).performClick();
        assertEquals("Level" + RUN, unwrap(words).getItem(0));
        ((EditText) activity.findViewById(R.id.mzw_savefile_search_edt)).setText("vel" + RUN);
        // Typing part of that word narrows the list to the one entry containing it.
        assertEquals(1, unwrap(words).getCount());
        ((EditText) activity.findViewById(R.id.mzw_savefile_search_edt)).setText("");
        // With the box empty, tapping the last entry of the list (header rows included) must
        // switch it to six entries headed by `mzw_search_word1`.
        words.getAdapter().getView(words.getCount() - 1, null, words).performClick();
        assertEquals(6, unwrap(words).getCount());
        assertEquals(activity.getString(R.string.mzw_search_word1), unwrap(words).getItem(0));

        // Two back presses are needed to leave the word list and return to the index with its game
        // list.
        activity.clickBack();
        activity.clickBack();
        idle();
        // The row is looked up again, because the index may have reloaded after going back.
        list(com.jaldara.libs.dao.R.id.mzw_data_content).performItemClick(null, waitForGame(pkg), 0);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mzw_savefile_index_content)
                instanceof MySuitSaveFileFragment);
        ListView saves = list(com.jaldara.libs.dao.R.id.mzw_data_content);
        waitForRows(saves, 1);
        // The game's list of shared saves must hold exactly the one upload made above.
        assertEquals("Level 9 with all keys", ((com.jaldara.lib.savefile.domain.SaveFile) unwrap(saves).getItem(0)).getTitle());
    }

    @Test
    public void searchFindsSharedSavesAndLoadsMoreOnScroll() throws Exception {
        for (int i = 0; i < 23; i++) {
            // Twenty-three shared saves are more than the first page of 20 shows, which leaves 3
            // for the next page.
            SaveFiles.upload("com.example.dragon", "Dragon " + RUN + " " + i, "md5dragon" + RUN + i, "gsv".getBytes(), true);
        }
        // This unshared save matches the search words but must not be counted: the header below
        // reports 23, not 24.
        SaveFiles.upload("com.example.dragon", "Dragon " + RUN + " unshared", "md5dragonx" + RUN, "gsv".getBytes(), false);
        open();
        waitForIndex();
        activity.findViewById(R.id.mzw_savefile_search_btn).performClick();
        search("dragon " + RUN);
        assertEquals(activity.getString(R.string.savefile_search, "dragon " + RUN), text(R.id.mzw_savefile_back_btn));
        ListView results = list(com.jaldara.libs.dao.R.id.mzw_data_content);
        waitForRows(results, 20);
        assertEquals(activity.getString(R.string.mzw_search_result, 23), text(com.jaldara.libs.dao.R.id.mzw_index_selected_text));
        ((SaveFileAdapter2) unwrap(results)).onScroll(results, 15, 6, 21);
        waitForRows(results, 23);
    }

    /** Waits until the index lists the game (the process may know games of earlier tests); returns its row. */
    private int waitForGame(final String pkg) throws Exception {
        // The index and the search results use the same list view id from the library's resources.
        final ListView games = list(com.jaldara.libs.dao.R.id.mzw_data_content);
        final int[] row = { -1 };
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; games.getAdapter() != null && i < games.getAdapter().getCount(); i++) {
                    // The loop keeps the last matching row, and it reads items from the adapter
                    // the list holds, header rows included.
                    if (pkg.equals(((Sultgame) games.getAdapter().getItem(i)).getPackagename())) {
                        row[0] = i;
                    }
                }
                return row[0] >= 0;
            }
        });
        // Once the game is listed, the header must report the list's full item count.
        assertEquals(activity.getString(R.string.mzw_search_suilt_num, games.getAdapter().getCount()),
                text(com.jaldara.libs.dao.R.id.mzw_index_selected_text));
        return row[0];
    }

    /** Waits for the index's suggested-games answer, so that a later screen change does not race it. */
    private void waitForIndex() throws Exception {
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                // The header shows `mzw_search_suilt` until the answer arrives, so any other text
                // means the index has loaded.
                return !text(com.jaldara.libs.dao.R.id.mzw_index_selected_text).equals(activity.getString(R.string.mzw_search_suilt));
            }
        });
    }

    @Test
    public void backupSignsInUploadsAndShares() throws Exception {
        SaveFiles.installGame("com.example.bk" + RUN, "Backup Game", 5);
        SaveFiles.gameData("com.example.bk" + RUN);
        Application app = RuntimeEnvironment.getApplication();
        // Signing out makes the first tap on a game open the login screen instead of the backup
        // dialog.
        MzwAccountManager.getInstance().logout(app);
        open();
        waitForIndex();
        activity.findViewById(R.id.mzw_savefile_backup).performClick();
        idle();
        final ListView list = list(R.id.mzw_data_content_local);
        int row = SaveFiles.gameRow(list, "Backup Game");
        list.performItemClick(null, row, 0);
        assertEquals(UserLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After signing in, the same row tap now opens the backup dialog, titled with the game's
        // label.
        MzwAccountManager.getInstance().login(app, "tester");

        list.performItemClick(null, row, 0);
        final Dialog dialog = SaveFiles.dialog();
        assertEquals("Backup Game", SaveFiles.text(dialog, R.id.mzw_dialog_savefile_title));
        // The first button starts the upload; when the upload completes, the same button is
        // relabelled as the share action.
        dialog.findViewById(android.R.id.button1).performClick();
        SaveFiles.waitForDialogText(activity.getString(R.string.mzw_dialog_complete_upload));
        assertEquals(activity.getString(R.string.mzw_dialog_share), SaveFiles.text(dialog, android.R.id.button1));
        dialog.findViewById(android.R.id.button1).performClick();
        // The share is confirmed on the server side, where the game's save list must name "tester"
        // as author.
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return SaveFiles.get("http://api.gamebox.example/api/sfv2/sf_game.php?packageName=com.example.bk" + RUN)
                        .contains("\"author\":\"tester\"");
            }
        });
        // After the share, the local list's adapter must show two sections.
        assertEquals(2, ((ShareAdapterV2) unwrap(list)).getSectionCount());
    }
}
