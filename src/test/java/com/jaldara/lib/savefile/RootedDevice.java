package com.jaldara.lib.savefile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A rooted phone: an su where OS.isRooted looks (the host's own su), this
 * app's /data/data folder for the busybox, and an installed game with internal and external data.
 * tearDown removes what setUp, root and dataDir made outside Robolectric's temp folders.
 */
public class RootedDevice {

    /** one per test process: other processes may run these tests at the same time */
    public static final String GAME = "com.example.p6game" + ProcessHandle.current().pid();

    /**
     * Where OS.isRooted looks for su. On the host it is a link to the host's own su.
     */
    public static final File SU = new File("/system/xbin/su");

    /**
     * The made* flags record what this class created, so tearDown removes only that.
     */
    private static boolean rooted, madeSu, madeAppDir, madeBusybox;

    private static File appDir;

    /** the games' /data/data folders this test made */
    private static final List<File> dataDirs = new ArrayList<File>();

    public static void setUp(Context app) throws IOException {
        root(app);
        dataDir(GAME);
        write(new File(gameDir(), "shared_prefs/game.xml"), "<map><int name=\"level\" value=\"9\" /></map>");
        write(new File(gameDir(), "files/save/slot1.dat"), "slot one");
        write(new File(externalDir(), "files/big.obb"), "external data");
        install(app, GAME, "P6 Game", 7);
    }

    /** The rooted phone alone: an su where the code looks, this app's data folder, the SD card in. */
    public static void root(Context app) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Later calls only set the SD card state again; the files were made by the first call.
        if (rooted) {
            return;
        }
        rooted = true;
        // An su already there is reused and never deleted by tearDown.
        madeSu = !SU.exists();
        if (madeSu) {
            SU.getParentFile().mkdirs();
            Files.createSymbolicLink(SU.toPath(), Paths.get("/usr/bin/su"));
        }
        appDir = new File("/data/data/" + app.getPackageName());
        madeAppDir = appDir.mkdirs();
        // busybox is not made here. If it is missing now, tearDown deletes the one written by the
        // code under test.
        madeBusybox = !new File(appDir, "busybox").exists();
    }

    /** A game's /data/data folder, made now and removed by tearDown. */
    public static File dataDir(String pkg) {
        File dir = new File("/data/data/" + pkg);
        dir.mkdirs();
        dataDirs.add(dir);
        return dir;
    }

    public static void tearDown() {
        for (File dir : dataDirs) {
            delete(dir);
        }
        dataDirs.clear();
        if (!rooted) {
            return;
        }
        rooted = false;
        if (madeBusybox) {
            delete(new File(appDir, "busybox"));
        }
        if (madeAppDir) {
            appDir.delete();
        }
        if (madeSu) {
            SU.delete();
        }
        // only when empty: another test may be using them
        for (String dir : new String[] {"/data/data", "/data", "/system/xbin", "/system"}) {
            new File(dir).delete();
        }
    }

    public static void install(Context app, String pkg, String label, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = "1." + versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    public static File gameDir() {
        return new File("/data/data/" + GAME);
    }

    public static File externalDir() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + GAME);
    }

    public static void write(File f, String text) throws IOException {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /** relative path -> content of every file under dir */
    public static Map<String, String> tree(File dir) throws IOException {
        // TreeMap sorts by path, so two trees compare equal whatever order the folders list in.
        Map<String, String> files = new TreeMap<String, String>();
        tree(dir, "", files);
        return files;
    }

    private static void tree(File dir, String prefix, Map<String, String> out) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable or missing folder, which is taken as empty.
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                tree(files[i], prefix + files[i].getName() + "/", out);
            } else {
                FileInputStream in = new FileInputStream(files[i]);
                out.put(prefix + files[i].getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
                in.close();
            }
        }
    }

    public static void delete(File f) {
        // Links are not followed, so deleting a link to a folder removes only the link, never the
        // files it points to.
        File[] files = Files.isSymbolicLink(f.toPath()) ? null : f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        f.delete();
    }
}
