/*
 * Tests the install path end to end under Robolectric. A downloaded game bean goes to the install
 * manager, which asks for a service start. The test plays the system's part by building
 * DownLoadService with that intent, then waits for the listener to report success or an error, and
 * reads the activity the install started. setUp builds a fresh session per test and registers one
 * listener that records callbacks as strings in events, so each test can assert their order. Each
 * test writes into its own folder on the shadowed external storage.
 */
package com.jaldara.lib.manager;

import static com.jaldara.gamehelper.Host.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;

import com.jaldara.gamehelper.Host;
import com.jaldara.gamehelper.savefile.Session;
import com.jaldara.gamehelper.service.DownLoadService;
import com.jaldara.lib.datainterface.domain.FilePath;
import com.jaldara.lib.datainterface.domain.GameItem;
import com.jaldara.lib.installer.gpk.domain.Mainifest;
import com.jaldara.lib.installer.newgpk.NewInstallListener;
import com.jaldara.lib.utils.core.security.Base;
import com.jaldara.lib.utils.core.security.SecurityUtils;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InstallManagerImplTest {

    private static final String PKG = "com.example.gpkgame";

    private Application app;
    private InstallManager im;
    /**
     * Synchronized because callbacks add to it while install polls it through waitFor.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private File dir;

    @Before
    public void setUp() {
        // Marked mounted before anything else, so dir and the installer's copies under external
        // storage have a mounted card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        Host.newProcess();
        Session.initSession(app);
        // The session is initialised after Host.newProcess, and im is taken from it, so im is the
        // manager whose queue install() drives.
        im = Session.getInstance().getmInstallManager();
        im.registerListener(new NewInstallListener<ManagerBean>() {
            public boolean continueProcess() {
                return true;
            }

            public void onSuccess(ManagerBean bean, Boolean reboot) {
                events.add("success");
            }

            public void onCancel(ManagerBean bean) {
                events.add("cancel");
            }

            public void verifyComplete(ManagerBean bean) {
                events.add("verified");
            }

            public void onError(Integer code, Throwable error, ManagerBean bean) {
                events.add("error " + code);
            }

            public void onLoadAttributes(ManagerBean bean, Mainifest mainifest, String apkPath) {
                // Records the manifest's app name, so the expected sequence also checks what
                // parsing read.
                events.add("attributes " + mainifest.getAppName());
            }

            public void onPrepare(Boolean silent, ManagerBean bean) {
                events.add("prepare");
            }

            // notifyData and onProgress record nothing, so events keeps the same sequence however
            // many progress updates arrive.
            public void notifyData() {
            }

            public void onProgress(Long count, Long total, Long length, Long loaded, ManagerBean bean) {
            }

            public void onInstallApk(ManagerBean bean) {
                events.add("installapk");
            }

            public void onLaunchSystemInstall(ManagerBean bean) {
                events.add("system");
            }
        });
        // The nanoTime suffix keeps each test's files apart from those of other tests and runs.
        dir = new File(Environment.getExternalStorageDirectory(), "test-" + System.nanoTime());
        dir.mkdirs();
    }

    @Test
    public void gpkBeanEndsInTheInstallerIntent() throws Exception {
        File gpk = gpk();
        GameItem item = new GameItem();
        item.setPackagename(PKG);
        item.setSavePath(gpk.getAbsolutePath());
        ManagerBean bean = new ManagerBean(1, DownloadStatus.DOWNLOADED, item);

        // parseGPK only reads the archive. The size expected is the whole .gpk file's length, not
        // the size of its apk entry.
        Mainifest mainifest = im.parseGPK(bean);
        assertEquals("Gpk Game", mainifest.getAppName());
        assertEquals(gpk.length(), mainifest.getAppSize());
        assertNotNull(mainifest.getIcon());

        Intent installer = install(bean);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The apk entry is expected to be extracted into a folder named after the package, with
        // its content unchanged ("apk", as gpk() wrote it).
        assertTrue(installer.getData().getPath().endsWith(PKG + "/application.apk"));
        assertEquals("apk", new String(Files.readAllBytes(new File(installer.getData().getPath()).toPath())));
        // The Android/data entry of the archive is expected to land at the same relative path on
        // external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/" + PKG + "/save.dat").isFile());
        // The full callback order for a clean install, with no cancel or error in between.
        assertEquals("[prepare, attributes Gpk Game, verified, installapk, system, success]", events.toString());
    }

    @Test
    public void patchIsRebuiltFromTheInstalledApk() throws Exception {
        // The new apk differs from the old one by one bit at byte 100, so the patch is small but
        // the rebuild must match byte for byte.
        byte[] oldApk = DownloadManagerImplTest.randomBytes(20000);
        byte[] newApk = oldApk.clone();
        newApk[100] ^= 1;
        File installed = new File(dir, "base.apk");
        Files.write(installed.toPath(), oldApk);
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PKG;
        info.applicationInfo.sourceDir = installed.getAbsolutePath();
        // Registers the old apk as the installed game's sourceDir, the base the manager patches
        // against.
        shadowOf(app.getPackageManager()).installPackage(info);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // jbsdiff writes a patch from oldApk to newApk into the buffer, which is then saved as
        // game.patch.
        Diff.diff(oldApk, newApk, patch);
        Files.write(new File(dir, "game.patch").toPath(), patch.toByteArray());

        FilePath file = new FilePath();
        file.setPath(dir.getAbsolutePath());
        file.setFileName("game.patch");
        // In these tests type 4 marks the patch entry and type 1 the full GPK.
        file.setFileType(4);
        file.setPackageName(PKG);
        GameItem item = new GameItem();
        item.setPackagename(PKG);
        item.setFiles(new ArrayList<FilePath>(Collections.singletonList(file)));
        item.setSavePath(new File(dir, "game.patch").getAbsolutePath());
        Intent installer = install(new ManagerBean(1, DownloadStatus.DOWNLOADED, item));

        // The rebuilt apk is expected in the patch's folder, named after the package, and its
        // bytes must equal newApk.
        File rebuilt = new File(dir, PKG + ".apk");
        assertEquals(rebuilt.getAbsolutePath(), installer.getData().getPath());
        assertArrayEquals(newApk, Files.readAllBytes(rebuilt.toPath()));
    }

    /** The full GPK and a patch for a game not installed yet: the whole GPK installs. */
    @Test
    public void patchEntryWithoutTheGameInstallsTheGpk() throws Exception {
        List<FilePath> files = new ArrayList<FilePath>();
        // gpk() writes game.gpk into dir as a side effect, so the first entry names a real
        // archive.
        for (String name : new String[] { gpk().getName(), "game.patch" }) {
            FilePath file = new FilePath();
            file.setPath(dir.getAbsolutePath());
            file.setFileName(name);
            // The first entry gets type 1 and the second type 4.
            file.setFileType(files.isEmpty() ? 1 : 4);
            files.add(file);
        }
        GameItem item = new GameItem();
        item.setPackagename(PKG);
        item.setFiles(files);
        item.setSavePath(new File(dir, "game.gpk").getAbsolutePath());
        Intent installer = install(new ManagerBean(1, DownloadStatus.DOWNLOADED, item));
        // The installer is expected to open the apk extracted from the GPK, not a rebuilt PKG.apk.
        assertTrue(installer.getData().getPath().endsWith(PKG + "/application.apk"));
    }

    /** Queues the bean, plays the system's part in starting DownLoadService, returns the installer intent. */
    private Intent install(ManagerBean bean) throws Exception {
        im.install(bean);
        // A one-slot array, so the anonymous Callable can hand the matching intent back out.
        final Intent[] sent = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll pops one started service. Intents with any other action are dropped
                // until the one named after the app's package plus "_install" shows up.
                Intent intent = shadowOf(app).getNextStartedService();
                if (intent != null && (app.getPackageName() + "_install").equals(intent.getAction())) {
                    sent[0] = intent;
                }
                return sent[0] != null;
            }
        });
        // Creates the service and delivers the intent with flags 0 and start id 1, as the system
        // would after startService.
        Robolectric.buildService(DownLoadService.class, sent[0]).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Stops waiting on success or on any "error N" entry. Which of the two happened is
                // judged by the callers' asserts.
                return events.contains("success") || events.toString().contains("error");
            }
        });
        Intent started = shadowOf(app).getNextStartedActivity();
        // The events list is the failure message, so a missing activity shows which callbacks did
        // run.
        assertNotNull(events.toString(), started);
        return started;
    }

    /** A .gpk as the installer reads it: encoded manifest, icon, the game's apk and its data. */
    private File gpk() throws Exception {
        // copyPath points at the Android folder on the shadowed external storage, where the data
        // entry is expected to be copied.
        String json = "{\"packageName\":\"" + PKG + "\",\"appName\":\"Gpk Game\",\"versionName\":\"1.0\","
                + "\"copyPath\":\"" + Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android\"}";
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        // A 4x4 PNG, enough for parseGPK to give a non-null icon.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
        File gpk = new File(dir, "game.gpk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(gpk));
        String[] names = { "mainifest.dat", "icon.png", "application.apk", "Android/data/" + PKG + "/save.dat" };
        // The manifest JSON is encoded as gbk, passed through SecurityUtils.encrypt, then
        // Base.encode, and stored as UTF-8 text. Each data row pairs with the name at the same
        // index.
        byte[][] data = { Base.encode(SecurityUtils.encrypt(json.getBytes("gbk"))).getBytes("UTF-8"),
                icon.toByteArray(), "apk".getBytes(), "data".getBytes() };
        for (int i = 0; i < names.length; i++) {
            zip.putNextEntry(new ZipEntry(names[i]));
            zip.write(data[i]);
            zip.closeEntry();
        }
        zip.close();
        return gpk;
    }
}
