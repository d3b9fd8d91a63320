/*
 * Exercises SaveFileControllerImp, taken from ControllerFactory after Session.initSession, on a
 * device prepared by RootedDevice. The tests cover backup into an indexed .gsv, restore into a
 * fresh data folder, restore from a TitaniumBackup pair, and the local index's listing and delete.
 * They also cover the messages that failed restores and backups report. Every call is asynchronous
 * and takes a Recorder, which logs progress and the outcome; await blocks through Host.waitFor
 * until a final callback sets done. After each test the database is closed and the static
 * self-typed fields of Session and ControllerFactory are nulled, so setUp builds them afresh.
 */
package com.jaldara.libs.controller.impl;

import static com.jaldara.lib.savefile.RootedDevice.GAME;
import static com.jaldara.lib.savefile.RootedDevice.externalDir;
import static com.jaldara.lib.savefile.RootedDevice.gameDir;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.jaldara.gamehelper.Host;
import com.jaldara.gamehelper.savefile.ControllerFactory;
import com.jaldara.gamehelper.savefile.Session;
import com.jaldara.lib.manager.dir.DirType;
import com.jaldara.lib.manager.dir.DirectoryManager;
import com.jaldara.lib.savefile.RootedDevice;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.savefile.model.SaveFileController;
import com.jaldara.lib.savefile.utils.FileMD5;
import com.jaldara.lib.savefile.utils.OS;
import com.jaldara.libs.controller.listeners.AsyncBeanInfo;
import com.jaldara.libs.controller.listeners.AsyncListener;
import com.jaldara.libs.controller.listeners.AsyncListener2;
import com.jaldara.libs.dao.impl.SaveFileDaoImp;
import com.jaldara.libs.db.SaveFileDatabaseHelper;
import com.kkinstaller.helper.R;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SaveFileControllerImpTest {

    Application app;

    SaveFileControllerImp controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RootedDevice.setUp(app);
        Session.initSession(app);
        controller = ControllerFactory.getInstance().getSaveFileController();
    }

    /** Session and ControllerFactory live as long as the process: a new test is a new process. */
    @After
    public void tearDown() throws Exception {
        SaveFileDatabaseHelper.getInstance().close();
        for (Class<?> c : new Class<?>[] {Session.class, ControllerFactory.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields whose type is the class itself are cleared; reflection with
                // setAccessible reaches them whatever their visibility.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        RootedDevice.tearDown();
    }

    /**
     * Serves both the single-result and the list-result listener. Events keep their call order,
     * and each of the four final callbacks sets done. done is volatile so the waiting loop sees
     * the write made by the callback.
     */
    static class Recorder implements AsyncListener<SaveFile>, AsyncListener2<SaveFile> {
        final List<String> events = new ArrayList<String>();
        SaveFile result;
        List<SaveFile> list;
        AsyncBeanInfo failure;
        volatile boolean done;

        public void onStart() { events.add("start"); }
        public void onInitConfig() { events.add("config"); }
        /**
         * Progress is logged as "current/count", for example "62/62" for the last step of a backup
         * whose files total 62 bytes.
         */
        public void onLoading(AsyncBeanInfo i) { events.add(i.current + "/" + i.count); }
        public void onSuccess(SaveFile t) { result = t; done = true; }
        public void onSuccess(List<SaveFile> l) { list = l; done = true; }
        public void onFailure(AsyncBeanInfo i) { failure = i; done = true; }
        public void onCancel() { events.add("cancel"); done = true; }

        /**
         * Returns itself so a test can read the result in the same expression.
         */
        Recorder await() throws Exception {
            Host.waitFor(() -> done);
            return this;
        }
    }

    /** What the backup dialog hands the controller (BackupDialogFactotry.excuteBackup). */
    static SaveFile newBackup(String pkg) {
        SaveFile sf = new SaveFile();
        sf.setTitle("Level 9");
        sf.setDescription("all keys");
        sf.setPackageName(pkg);
        sf.setVersionCode(7);
        sf.setVersionName("1.7");
        sf.setAuthor("tester");
        // The backup is filed as type -3, which the index query in the backup test filters on.
        sf.setType(-3);
        return sf;
    }

    SaveFile backup() throws Exception {
        Recorder r = new Recorder();
        controller.backupSaveFile(newBackup(GAME), r);
        return r.await().result;
    }

    Recorder restore(SaveFile sf) throws Exception {
        Recorder r = new Recorder();
        controller.restoreSaveFile(sf, r);
        return r.await();
    }

    /**
     * Gives the nine-character form such as rwxr-x---.
     */
    static String mode(File f) throws Exception {
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath()));
    }

    /** The game's own modes, as Android gives its data: nothing for other apps. */
    static void gameModes() throws Exception {
        // Restrictive modes are set so that later asserts show whether backup or restore changed
        // them.
        Files.setPosixFilePermissions(gameDir().toPath(), PosixFilePermissions.fromString("rwx------"));
        Files.setPosixFilePermissions(new File(gameDir(), "shared_prefs/game.xml").toPath(), PosixFilePermissions.fromString("rw-rw----"));
    }

    @Test
    public void backupPacksTheGameIntoAGsvRecordedInTheIndex() throws Exception {
        gameModes();
        Recorder r = new Recorder();
        controller.backupSaveFile(newBackup(GAME), r);
        SaveFile sf = r.await().result;
        // Backup leaves the game folder's modes as they were.
        assertEquals("rwx------", mode(gameDir()));
        assertEquals("rw-rw----", mode(new File(gameDir(), "shared_prefs/game.xml")));
        assertTrue(OS.installBusybox(app));
        // The installed busybox is readable and executable by everyone and writable only by its
        // owner.
        assertEquals("rwxr-xr-x", mode(new File("/data/data/" + app.getPackageName() + "/busybox")));

        assertNotNull(r.events.toString(), sf);
        // The expected total is the sum of the three files' lengths: 41 for the prefs XML, 8 for
        // slot one and 13 for the external data, giving 62.
        long total = "<map><int name=\"level\" value=\"9\" /></map>".length() + "slot one".length()
                + "external data".length();
        // start comes first and config second; the last event reports the full total as done.
        assertEquals("start", r.events.get(0));
        assertEquals("config", r.events.get(1));
        assertEquals(total + "/" + total, r.events.get(r.events.size() - 1));
        File gsv = new File(sf.getLocalPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "GameBackup/local/" + GAME + "$7"),
                gsv.getParentFile());
        // The recorded MD5 and size match the .gsv on disk.
        assertEquals(FileMD5.getFileMD5String(gsv.getPath()), sf.getMd5());
        assertEquals(gsv.length(), sf.getSize());
        assertTrue(new File(sf.getIconCachePath()).length() > 0);
        assertEquals("P6 Game", sf.getAppName());
        // The index holds exactly one row for the game with type -3, and it points at the same
        // file and MD5.
        List<SaveFile> rows = ControllerFactory.getInstance().getSaveFileDao().queryBackupFromType(GAME, -3);
        assertEquals(1, rows.size());
        assertEquals(sf.getMd5(), rows.get(0).getMd5());
        assertEquals(sf.getLocalPath(), rows.get(0).getLocalPath());
    }

    @Test
    public void restoreGivesAFreshDataFolderBackTheSameFiles() throws Exception {
        // The file trees are captured before the backup so the restore can be compared against the
        // original contents.
        Map<String, String> data = RootedDevice.tree(gameDir());
        Map<String, String> external = RootedDevice.tree(externalDir());
        SaveFile sf = backup();
        // Both folders are removed and an empty data folder is recreated, so every restored file
        // must come from the archive.
        RootedDevice.delete(gameDir());
        RootedDevice.delete(externalDir());
        gameDir().mkdirs();

        Recorder r = restore(sf);

        // The failure's message, if any, is shown when the assertion fails.
        assertNull(r.failure == null ? null : r.failure.strMsg, r.failure);
        assertEquals(sf, r.result);
        assertEquals("config", r.events.get(1));
        // More than start, config and one progress step must be logged.
        assertTrue(r.events.size() > 3);
        assertEquals(data, RootedDevice.tree(gameDir()));
        assertEquals(external, RootedDevice.tree(externalDir()));
    }

    @Test
    public void restoresATitaniumBackupArchive() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "TitaniumBackup");
        dir.mkdirs();
        String name = GAME + "-20240102-030405";
        RootedDevice.write(new File(dir, name + ".properties"), "app_label=P6 Game\napp_version_code=7\n"
                + "app_version_name=1.7\napp_gui_label=P6 Game\napp_gui_icon=iVBORw0KGgo=\ngeneration=1\n"
                + "sys_ro.product.model=Phone\nsys_ro.build.description=test\n");
        TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(
                new FileOutputStream(new File(dir, name + ".tar.gz"))));
        // The second entry sits under data/data/.external.<package>; the restore must put it into
        // the external folder, as the end of the test checks.
        String[][] entries = {{"data/data/" + GAME + "/shared_prefs/game.xml", "titanium prefs"},
                {"data/data/.external." + GAME + "/files/t.dat", "titanium external"}};
        for (String[] e : entries) {
            byte[] bytes = e[1].getBytes(StandardCharsets.UTF_8);
            TarArchiveEntry entry = new TarArchiveEntry(e[0]);
            entry.setSize(bytes.length);
            tar.putArchiveEntry(entry);
            tar.write(bytes);
            tar.closeArchiveEntry();
        }
        tar.close();
        SaveFileController engine = ((SaveFileDaoImp) ControllerFactory.getInstance().getSaveFileDao()).getController();
        // Lookup needs the version to match app_version_code: version 8 gives null, and the list
        // form gives an empty list.
        assertNull(engine.getTitaniumSaveFile(GAME, 8));
        assertEquals(0, engine.getTitaniumSaveFile(8, GAME).size());
        SaveFile sf = engine.getTitaniumSaveFile(GAME, 7);
        // A save built from this pair reports TitaniumBackup as its author.
        assertEquals("TitaniumBackup", sf.getAuthor());
        SaveFile gz = newBackup(GAME);
        // A path ending in .gz instead of .tar.gz fails with the zip error message.
        gz.setLocalPath(new File(dir, name + ".gz").getPath());
        assertRestoreFails(gz, R.string.backup_error_zip);
        File prefs = new File(gameDir(), "shared_prefs");
        // shared_prefs is moved aside and a plain file put in its place, so game.xml cannot be
        // extracted and the restore fails with the zip error. The folder is then put back.
        prefs.renameTo(new File(gameDir(), "prefs.away"));
        RootedDevice.write(prefs, "not a folder");
        assertRestoreFails(sf, R.string.backup_error_zip);
        prefs.delete();
        new File(gameDir(), "prefs.away").renameTo(prefs);
        // Modes are set again after the failed attempts so the real restore can be checked for
        // keeping them.
        gameModes();

        Recorder r = restore(sf);

        assertNull(r.failure == null ? null : r.failure.strMsg, r.failure);
        assertEquals("rwx------", mode(gameDir()));
        assertEquals("rw-rw----", mode(new File(prefs, "game.xml")));
        assertEquals("titanium prefs", RootedDevice.tree(gameDir()).get("shared_prefs/game.xml"));
        assertEquals("titanium external", RootedDevice.tree(externalDir()).get("files/t.dat"));
        // Nothing is created under a relative data/data path, so entries are not extracted
        // relative to the working folder.
        assertFalse(new File("data/data/" + GAME).exists());
    }

    @Test
    public void localIndexListsSavesByTypeAndPackageAndDeleteRemovesFileAndRow() throws Exception {
        SaveFile local = backup();
        // A copy of the local backup placed in the USER folder is read as a separate save.
        File user = new File(DirectoryManager.getInstance().getDir(DirType.USER), "shared.gsv");
        Files.copy(new File(local.getLocalPath()).toPath(), user.toPath());
        Recorder read = new Recorder();
        LocalSaveFileControllerImp index = new LocalSaveFileControllerImp();
        index.setmListener2(read);
        index.readGsv(user, DirType.USER);
        // A .gsv read from the USER folder is typed -5.
        assertEquals(-5, read.await().list.get(0).getType());

        Recorder all = new Recorder();
        index.setmListener2(all);
        index.setType(new int[] {-2, -3, -4, -5});
        index.excute();
        // With all four types and no package set, both the local backup and the USER copy are
        // listed.
        assertEquals(2, all.await().list.size());
        Recorder users = new Recorder();
        index.setmListener2(users);
        // Package and type filters combine; only the USER copy has type -5.
        index.setPackageName(GAME);
        index.setType(new int[] {-5});
        index.excute();
        assertEquals(user.getPath(), users.await().list.get(0).getLocalPath());

        Recorder deleted = new Recorder();
        // Delete removes the file on disk as well as its row, leaving only the local backup
        // listed.
        controller.deleteBackup(users.list.get(0), deleted);
        deleted.await();
        assertFalse(user.exists());
        Recorder after = new Recorder();
        index.setmListener2(after);
        // A null package lists saves of every package again.
        index.setPackageName(null);
        index.setType(new int[] {-2, -3, -4, -5});
        index.excute();
        assertEquals(1, after.await().list.size());
        assertEquals(local.getLocalPath(), after.list.get(0).getLocalPath());
    }

    void assertRestoreFails(SaveFile sf, int message) throws Exception {
        Recorder r = restore(sf);
        assertNotNull(r.events.toString(), r.failure);
        // The failure text must be exactly the string resource for the expected error.
        assertEquals(app.getString(message), r.failure.strMsg);
    }

    @Test
    public void restoreErrorCodesReachTheDialogAsMessages() throws Exception {
        SaveFile sf = backup();

        // With storage unmounted the restore reports the sdcard message; storage is remounted
        // before the next case.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertRestoreFails(sf, R.string.backup_error_sdcard_unmounted);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        SaveFile missing = newBackup(GAME);
        // A path that does not exist reports the no-file message.
        missing.setLocalPath(sf.getLocalPath() + ".gone.gsv");
        assertRestoreFails(missing, R.string.backup_error_no_file);

        SaveFile broken = newBackup(GAME);
        File bad = new File(Environment.getExternalStorageDirectory(), "bad.gsv");
        // A zip with only a data entry and no config.json reports the configuration message.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bad));
        zip.putNextEntry(new ZipEntry("data/x"));
        zip.close();
        broken.setLocalPath(bad.getPath());
        assertRestoreFails(broken, R.string.backup_error_configuration);

        // Both su locations get a .p6 suffix so no root is found. The finally block renames them
        // back even if the assertion fails, so the later cases still have root.
        File[] su = {new File("/system/bin/su"), RootedDevice.SU};
        for (File f : su) {
            f.renameTo(new File(f.getPath() + ".p6"));
        }
        try {
            assertRestoreFails(sf, R.string.backup_error_no_root);
        } finally {
            for (File f : su) {
                new File(f.getPath() + ".p6").renameTo(f);
            }
        }

        // A folder in place of the busybox file makes the busybox install fail.
        File busybox = new File("/data/data/" + app.getPackageName() + "/busybox");
        RootedDevice.delete(busybox);
        busybox.mkdir();
        assertRestoreFails(sf, R.string.backup_error_busybox_install);
        busybox.delete();

        // Without the game's data folder the restore fails at the chmod step.
        RootedDevice.delete(gameDir());
        assertRestoreFails(sf, R.string.backup_error_chmod);

        // A plain file named shared_prefs in the data folder blocks extraction and reports the zip
        // error.
        RootedDevice.write(new File(gameDir(), "shared_prefs"), "not a folder");
        assertRestoreFails(sf, R.string.backup_error_zip);

        // This app is installed without a data folder, so its backup fails with the
        // datapath-not-found message.
        RootedDevice.install(app, "com.example.p6nodata", "No Data", 7);
        Recorder r = new Recorder();
        controller.backupSaveFile(newBackup("com.example.p6nodata"), r);
        assertEquals(app.getString(R.string.backup_error_datapath_not_found), r.await().failure.strMsg);
    }
}
