/*
 * Opens `SaveFileDetailActivity` for local backups and for server saves, with "tester" signed in
 * before each test. The tests cover downloading and restoring, commenting, sharing, related saves,
 * the checks made before a restore, and how server state drives the share and comment controls.
 * Saves are made with `SaveFiles.backup` and `SaveFiles.upload`, and results are then checked both
 * on screen and by querying the server directly. Restores are verified by reading the game's prefs
 * file back from `/data/data`.
 */
package com.jaldara.gamehelper.savefile.act;

import static com.jaldara.gamehelper.savefile.SaveFiles.dialog;
import static com.jaldara.gamehelper.savefile.SaveFiles.idle;
import static com.jaldara.gamehelper.Host.waitRunningServices;
import static com.jaldara.gamehelper.savefile.SaveFiles.waitForDialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jaldara.gamehelper.config.BundleConstants;
import com.jaldara.gamehelper.savefile.SaveFiles;
import com.jaldara.gamehelper.savefile.adapter.SaveFileAdapter2;
import com.jaldara.gamehelper.utils.BackupDialogFactotry;
import com.jaldara.lib.savefile.RootedDevice;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.libs.accounts.impl.MzwAccountManager;
import com.kkinstaller.helper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SaveFileDetailActivityTest {

    /**
     * A base-36 timestamp made once per class load; it is added to package names, titles and md5
     * values so that each run's data stay apart on the server.
     */
    private static final String RUN = Long.toString(System.nanoTime(), 36);
    private final Application app = RuntimeEnvironment.getApplication();
    private SaveFileDetailActivity detail;

    @Before
    public void setUp() throws Exception {
        SaveFiles.device();
        // Every test starts signed in, which the comment and share actions require.
        MzwAccountManager.getInstance().login(app, "tester");
    }

    @After
    public void tearDown() {
        RootedDevice.tearDown();
    }

    private SaveFileDetailActivity openDetail(Intent intent) {
        // `idle` runs the work the activity posts while starting, before the test reads its views.
        detail = Robolectric.buildActivity(SaveFileDetailActivity.class, intent).setup().get();
        idle();
        return detail;
    }

    /** The intent a list row sends for a save. */
    private static Intent rowIntent(SaveFile sf) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveFileDetailActivity.class);
        // The cast selects the `Parcelable` overload of `putExtra`, which the detail screen reads
        // back as a save.
        intent.putExtra(BundleConstants.detailPage, (Parcelable) sf);
        return intent;
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private int comments() {
        // Counts comments through the wrapped adapter, so the comment list's header is not
        // counted.
        return ((HeaderViewListAdapter) ((ListView) detail.findViewById(R.id.mzw_detail_comment_lv)).getAdapter())
                .getWrappedAdapter().getCount();
    }

    private static String gameXml(String pkg) throws Exception {
        // Reads the file a restore must rewrite; the path matches the one `SaveFiles.gameData`
        // writes to.
        return new String(Files.readAllBytes(new File("/data/data/" + pkg + "/shared_prefs/game.xml").toPath()));
    }

    @Test
    public void detailDownloadsUsesCommentsSharesAndListsRelatedSaves() throws Exception {
        final String pkg = "com.example.det" + RUN;
        SaveFiles.installGame(pkg, "Detail Game", 3);
        SaveFile local = SaveFiles.backup(pkg, 3);
        // The server copy gets the local backup's md5 and bytes, so downloading it restores that
        // same backup.
        SaveFiles.upload(pkg, "Castle " + RUN, local.getMd5(), Files.readAllBytes(new File(local.getLocalPath()).toPath()), true);
        SaveFiles.upload(pkg, "Other save", "md5other" + RUN, "gsv".getBytes(), true);
        // The prefs file is overwritten without "level", so finding "level" after the restore
        // proves the restore ran.
        Files.write(new File("/data/data/" + pkg + "/shared_prefs/game.xml").toPath(), "changed".getBytes());

        SaveFileActivity home = Robolectric.buildActivity(SaveFileActivity.class).setup().get();
        home.search("Castle " + RUN);
        idle();
        final ListView results = (ListView) home.findViewById(com.jaldara.libs.dao.R.id.mzw_data_content);
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                // The search for the Castle title must settle at two rows before the first one is
                // opened.
                return results.getAdapter() != null && results.getAdapter().getCount() == 2;
            }
        });
        SaveFileAdapter2 adapter = (SaveFileAdapter2) ((HeaderViewListAdapter) results.getAdapter()).getWrappedAdapter();
        // Tapping the row's whole-area view starts the detail activity; its intent is captured and
        // launched by hand.
        adapter.getView(0, null, results).findViewById(R.id.public_layout_all).performClick();
        openDetail(shadowOf(app).getNextStartedActivity());
        assertEquals("Castle " + RUN, text(R.id.mzw_detail_title));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mzw_detail_download_btns).getVisibility());

        detail.findViewById(R.id.mzw_detail_my_comment).performClick();
        ((EditText) dialog().findViewById(R.id.mzw_dialog_comment_description)).setText("Works great");
        dialog().findViewById(android.R.id.button1).performClick();
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                return comments() == 1;
            }
        });
        // Comments are listed by the save's md5, and the new comment must reach the server.
        assertTrue(SaveFiles.get("http://api.example/api/sf/commentlist.php?id=" + local.getMd5()).contains("Works great"));

        detail.findViewById(R.id.mzw_detail_download).performClick();
        waitForDialogText(detail.getString(R.string.mzw_dialog_savefile_download_over));
        // Confirming the finished download starts the restore.
        dialog().findViewById(android.R.id.button1).performClick();
        waitForDialogText(detail.getString(R.string.mzw_restore_notice_sucess));
        assertTrue(gameXml(pkg).contains("level"));

        detail.findViewById(R.id.mzw_detail_share_img).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose text must carry a link on the upload host.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("http://upload.savehub.example/"));

        // The third tab of the bar shows related saves, and the first must be the other upload for
        // the same game.
        detail.findViewById(R.id.mzw_public_bar_third).performClick();
        idle();
        final ListView related = (ListView) detail.findViewById(com.jaldara.libs.dao.R.id.mzw_data_content);
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                return related != null && related.getAdapter() != null && related.getAdapter().getCount() >= 1
                        && ((SaveFile) related.getAdapter().getItem(0)).getTitle().equals("Other save");
            }
        });
    }

    @Test
    public void useChecksVersionFirstRunAndRunningGameBeforeRestoring() throws Exception {
        String pkg = "com.example.use" + RUN;
        SaveFiles.installGame(pkg, "Use Game", 3);
        // The backup is made as version 2 while version 3 is installed, so "use" first warns that
        // the versions differ.
        SaveFile sf = SaveFiles.backup(pkg, 2);
        sf.setType(-2);
        File data = new File("/data/data/" + pkg);
        File prefs = new File(data, "shared_prefs");
        // With the game's prefs folder gone, a confirmed restore asks to start the game once
        // first.
        new File(prefs, "game.xml").delete();
        prefs.delete();
        openDetail(rowIntent(sf));

        detail.findViewById(R.id.mzw_detail_use).performClick();
        waitForDialogText(detail.getString(R.string.mzw_restore_version_wrong));
        dialog().findViewById(android.R.id.button1).performClick();
        waitForDialogText(detail.getString(R.string.mzw_dialog_start_first));

        prefs.mkdirs();
        // A running process named after the package makes the restore warn that the game is
        // running, after the version warning has been confirmed.
        ActivityManager.RunningAppProcessInfo running = new ActivityManager.RunningAppProcessInfo();
        running.processName = pkg;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(running));
        detail.findViewById(R.id.mzw_detail_use).performClick();
        waitForDialogText(detail.getString(R.string.mzw_restore_version_wrong));
        dialog().findViewById(android.R.id.button1).performClick();
        waitForDialogText(detail.getString(R.string.mzw_runing_content_notice));
        dialog().findViewById(android.R.id.button1).performClick();
        waitForDialogText(detail.getString(R.string.mzw_restore_notice_sucess));
        // The restore recreates the deleted prefs file with its "level" entry.
        assertTrue(gameXml(pkg).contains("level"));
    }

    /** Server states: 1 the server lacks the save (upload, then share), 2 uploaded not shared (share), 3 open to comments. */
    @Test
    public void commentStatesFollowTheServer() throws Exception {
        String pkg = "com.example.state" + RUN;
        SaveFiles.installGame(pkg, "State Game", 3);
        // The backup exists only on the device, so the server does not have it yet.
        SaveFile local = SaveFiles.backup(pkg, 3);
        local.setType(-2);
        openDetail(rowIntent(local));
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.mzw_data_share).getVisibility() == View.VISIBLE;
            }
        });
        // Commenting on a save the server lacks only shows the `mzw_dialog_detail_inf2` toast.
        detail.findViewById(R.id.mzw_detail_my_comment).performClick();
        assertEquals(detail.getString(R.string.mzw_dialog_detail_inf2), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.mzw_detail_share).performClick();
        waitForDialogText(detail.getString(R.string.mzw_dialog_complete_upload));
        // After the upload completes, the dialog's first button shares the save, and the share
        // control then hides.
        dialog().findViewById(android.R.id.button1).performClick();
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.mzw_data_share).getVisibility() == View.GONE;
            }
        });
        String list = SaveFiles.get("http://api.example/api/sf/commentlist.php?id=" + local.getMd5());
        // The server's comment-list entry for this md5 must now report code 3.
        assertEquals(3, JSON.parseObject(list).getJSONArray("datas").getJSONObject(0).getIntValue("code"));

        String id = SaveFiles.upload(pkg, "Not shared", "md5state" + RUN, "gsv".getBytes(), false);
        // Loads user 7's own uploads for this game from the server and opens the first one, which
        // must be the save just uploaded.
        SaveFile remote = JSON.parseObject(SaveFiles.get("http://api.gamebox.example/api/sfv2/sf_myupload.php?userid=7&packageName=" + pkg))
                .getJSONArray("datas").getJSONObject(0).toJavaObject(SaveFile.class);
        assertEquals(id, remote.getId());
        openDetail(rowIntent(remote));
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.mzw_data_share).getVisibility() == View.VISIBLE;
            }
        });
        // For a save that is uploaded but not shared, the share control alone is enough to move it
        // to code 3.
        detail.findViewById(R.id.mzw_detail_share).performClick();
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return SaveFiles.get("http://api.example/api/sf/commentlist.php?id=md5state" + RUN).contains("\"code\":3");
            }
        });
    }

    /** Two saves shared from one dialog, the second fails: its retry shares the second one again. */
    @Test
    public void retryingAFailedShareSharesThatSave() throws Exception {
        String id = SaveFiles.upload("com.example.share" + RUN, "Shared", "md5share" + RUN, "gsv".getBytes(), false);
        // The dialog factory is built on a plain activity, so no save-file screen is involved.
        BackupDialogFactotry factory = new BackupDialogFactotry(Robolectric.buildActivity(Activity.class).setup().get());
        factory.excuteShare(id, null);
        waitForDialogText(app.getString(R.string.mzw_dialog_share_sucess));
        // The second share uses an id the server does not know and must fail with "no such save".
        factory.excuteShare("missing" + RUN, null);
        waitForDialogText("no such save");
        ((TextView) dialog().findViewById(R.id.relativelayout_dialog_infoview)).setText("");
        // The second button retries the failed share.
        dialog().findViewById(android.R.id.button2).performClick();
        final String shared = app.getString(R.string.mzw_dialog_share_sucess);
        waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                String info = SaveFiles.text(dialog(), R.id.relativelayout_dialog_infoview);
                // The wait accepts either message, so a retry that wrongly re-shared the first
                // save would show success and fail the assertion below.
                return info.equals(shared) || info.equals("no such save");
            }
        });
        assertEquals("no such save", SaveFiles.text(dialog(), R.id.relativelayout_dialog_infoview));
    }
}
