/*
 * Shared set-up and polling helpers for the save-file tests. Each test calls `device` first to
 * start the server and mount storage. It then seeds games with `installGame`, rooted game data
 * with `gameData`, local backups with `backup` and server-side saves with `upload`. The polling
 * helpers wrap `Host.waitRunningServices` with conditions on dialogs and lists. The dialog helpers
 * always look at `ShadowDialog.getLatestDialog`, so they follow whichever dialog was shown last.
 */
package com.jaldara.gamehelper.savefile;


import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jaldara.gamehelper.Host;
import com.jaldara.lib.savefile.RootedDevice;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.utils.MD5;
import com.jaldara.libs.controller.listeners.AsyncBeanInfo;
import com.jaldara.libs.controller.listeners.AsyncListener;
import com.jaldara.libs.dao.impl.SaveFileSendCommentDao;
import com.kkinstaller.helper.R;
import com.kkinstaller.stubserver.StubServer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** The phone and server set-up the save-file tests share. */
public class SaveFiles {

    /** Server up, SD card in, and a fresh scan of the installed games. */
    public static void device() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Resetting the flag makes the installed-games cache count as not loaded, so games
        // installed by this test are found instead of an earlier test's list.
        PackageMemCache.isLoaded.set(false);
    }

    /**
     * Registers an installed package with the given label and version code, which the save screens
     * compare against a save's version.
     */
    public static void installGame(String pkg, String label, int versionCode) {
        RootedDevice.install(RuntimeEnvironment.getApplication(), pkg, label, versionCode);
    }

    /** A rooted phone (RootedDevice.root) and the game's data; RootedDevice.tearDown removes them. */
    public static void gameData(String pkg) throws Exception {
        RootedDevice.root(RuntimeEnvironment.getApplication());
        // The prefs file holds a "level" entry; later tests look for "level" after a restore to
        // prove the file came back.
        RootedDevice.write(new File(RootedDevice.dataDir(pkg), "shared_prefs/game.xml"),
                "<map><int name=\"level\" value=\"9\"/></map>");
    }

    /** Backs the game up with the save-file controller; returns the new local save. */
    public static SaveFile backup(String pkg, int versionCode) throws Exception {
        // A session is set up before the controller factory is used for the backup.
        Session.initSession(RuntimeEnvironment.getApplication());
        gameData(pkg);
        SaveFile sf = new SaveFile();
        sf.setPackageName(pkg);
        sf.setAppName(pkg);
        sf.setTitle("Saved " + pkg);
        sf.setVersionCode(versionCode);
        sf.setType(-3);
        final AtomicReference<SaveFile> done = new AtomicReference<SaveFile>();
        // Only `onSuccess` stores a result and every other callback does nothing, so the wait
        // below ends only after a successful backup.
        ControllerFactory.getInstance().getSaveFileController().backupSaveFile(sf, new AsyncListener<SaveFile>() {
            public void onStart() {
            }

            public void onInitConfig() {
            }

            public void onLoading(AsyncBeanInfo info) {
            }

            public void onSuccess(SaveFile t) {
                done.set(t);
            }

            public void onFailure(AsyncBeanInfo info) {
            }

            public void onCancel() {
            }
        });
        Host.waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                return done.get() != null;
            }
        });
        return done.get();
    }

    /** Uploads a file as user 7 straight to the server, shares it when asked; returns its id. */
    public static String upload(String pkg, String title, String md5, byte[] gsv, boolean share) throws Exception {
        // Uploads as user "7", the user id the detail tests later query for their own uploads.
        return upload("7", pkg, title, md5, gsv, share);
    }

    public static String upload(String uid, String pkg, String title, String md5, byte[] gsv, boolean share) throws Exception {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost("http://upload.savehub.example/api/mzw_sf_upload_2.php");
        MultipartEntity e = new MultipartEntity();
        e.addPart("files", new ByteArrayBody(gsv, "a.gsv"));
        // Version code and name are fixed at "3" and "1.3" whatever the caller installed. The
        // secret key is `md5(md5(uid + md5) + SIGN_SALT)` over the same uid and md5 sent as
        // fields.
        String[][] fields = { { "userid", uid }, { "packageName", pkg }, { "appName", pkg }, { "title", title },
                { "versionCode", "3" }, { "versionName", "1.3" }, { "md5", md5 },
                { "secret_key", MD5.md5sum(MD5.md5sum(uid + md5) + SaveFileSendCommentDao.SIGN_SALT) } };
        for (String[] f : fields) {
            e.addPart(f[0], new StringBody(f[1], StandardCharsets.UTF_8));
        }
        post.setEntity(e);
        // The response must hold a `datas` array whose first object carries the new save's id; any
        // other shape throws.
        String id = JSON.parseObject(EntityUtils.toString(client.execute(post).getEntity()))
                .getJSONArray("datas").getJSONObject(0).getString("id");
        // Sharing is a separate GET on the id, so a save uploaded with `share` false stays
        // unshared on the server.
        if (share) {
            get("http://api.savehub.example/api/mzwsfv2/mzw_sf_share.php?id=" + id);
        }
        return id;
    }

    public static String get(String url) throws Exception {
        // Returns the response body as text whatever the HTTP status.
        return EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(url)).getEntity());
    }

    public static void idle() {
        // Runs every task queued on the main looper, so clicks and posted UI updates take effect
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog dialog() {
        // Can be null when no dialog has been shown yet.
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the latest dialog shows this text in its message or progress line. */
    public static void waitForDialogText(final String text) throws Exception {
        Host.waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = dialog();
                // `text` gives null for a view the dialog lacks, and `equals(null)` is false, so a
                // missing view simply fails that branch.
                return d != null && (text.equals(text(d, R.id.relativelayout_dialog_infoview))
                        || text.equals(text(d, R.id.mzw_dialog_progress_tv)));
            }
        });
    }

    /** Waits until the Back up list draws the game's row, found by the title the screen shows; returns its position. */
    public static int gameRow(final ListView list, final String label) throws Exception {
        // Stays -1 until a match is found. If more than one row matches, the last one wins.
        final int[] row = { -1 };
        Host.waitRunningServices(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    // Each row is read from a fresh view made by the adapter, so rows that are not
                    // on screen are found too.
                    TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.share_title_item);
                    if (title != null && label.equals(title.getText().toString())) {
                        row[0] = i;
                    }
                }
                return row[0] >= 0;
            }
        });
        return row[0];
    }

    public static String text(Dialog d, int id) {
        TextView v = (TextView) d.findViewById(id);
        // Returns null when the dialog has no view with that id.
        return v == null ? null : v.getText().toString();
    }
}
