/*
 * Exercises the installer screen through Robolectric on mounted fake external storage. Each test
 * writes GPK archives with gpk(), opens the screen from the home activity or from an outside VIEW
 * intent, and drives rows, dialogs and the sort and batch controls. It then checks files,
 * preferences, started intents and list contents. The list helpers read the two pages'
 * SortBaseAdapters, find walks the view tree, and texts and buttons flatten labels into '|'-joined
 * strings that the assertions compare. Background work is awaited with waitRunningServices
 * conditions, and the main looper is idled after clicks so posted UI work has run before the next
 * check.
 */
package com.jaldara.gamehelper.installer;

import static com.jaldara.gamehelper.Host.waitRunningServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldara.gamehelper.Host;
import com.jaldara.gamehelper.IndexActivity;
import com.jaldara.gamehelper.installer.adapter.SortBaseAdapter;
import com.jaldara.gamehelper.installer.adapter.ViewPageAdapter;
import com.jaldara.gamehelper.installer.bean.InstallPackScanBean;
import com.jaldara.gamehelper.installer.domain.Nop;
import com.jaldara.gamehelper.installer.scan.PackScanListener;
import com.jaldara.gamehelper.installer.scan.packscan.FastPackScaner;
import com.jaldara.gamehelper.widget.RemakeTileteViewPager;
import com.jaldara.lib.utils.PreferencesUtils;
import com.jaldara.lib.utils.core.security.Base;
import com.jaldara.lib.utils.core.security.SecurityUtils;
import com.kkinstaller.helper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InstallActivityTest {

    /**
     * The external storage root, set again in setUp for each test; every GPK and every expected
     * data path is built under it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        // Marked as mounted so that the scan and the installs can use external storage in every
        // test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        Host.newProcess();
    }

    /** Job 1: scan, both pages with count and size, sort menu, row dialog, delete, batch delete. */
    @Test
    public void scansListsSortsAndDeletes() throws Exception {
        // Big's data entry is 20000 bytes against Small's 10, so a size sort puts Big first; Big
        // is also made 10 s older than Small.
        File big = gpk(new File(root, "a/big.gpk"), "com.example.big", "Big", 20000);
        File small = gpk(new File(root, "b/small.gpk"), "com.example.small", "Small", 10);
        long now = System.currentTimeMillis();
        big.setLastModified(now - 20000);
        small.setLastModified(now - 10000);
        // Owned is marked as installed in the package manager, so it is listed on the second page
        // and not the first; broken.apk is an empty file and is still listed on the first page.
        gpk(new File(root, "c/owned.gpk"), "com.example.owned", "Owned", 10);
        installed("com.example.owned");
        new File(root, "c/broken.apk").createNewFile();
        // Preset sort choice 2 gives [Small, Big, broken.apk]: Small, modified 10 s ago, comes
        // before Big, modified 20 s ago.
        PreferencesUtils.savePrefInt(RuntimeEnvironment.getApplication(), "menu_key", 2);

        InstallActivity act = openFromHome();
        SortBaseAdapter notInstalled = adapter(act, 0), installed = adapter(act, 1);
        assertEquals("[Small, Big, broken.apk]", names(notInstalled));
        assertEquals("[Owned]", names(installed));
        // The count text follows the not-installed page: three rows here, and two after the single
        // delete below.
        assertTrue(texts(act.getWindow().getDecorView()).contains("Found 3 items"));

        act.findViewById(R.id.mzw_title_sort_btn).performClick();
        act.findViewById(R.id.mzw_installer_size_sort).performClick();
        assertEquals("[Big, Small, broken.apk]", names(notInstalled));
        // The size sort stores choice 3 under the same key, replacing the preset 2.
        assertEquals(3, PreferencesUtils.loadPrefInt(act, "menu_key", 1));

        row(notInstalled, 0).findViewById(R.id.mzw_installer_listitem_content_layout).performClick();
        // The row's dialog is looked up only after 500 ms of main-looper time, so any work the tap
        // posts with a delay of up to 500 ms has already run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Cancel|Delete|Install|", buttons(dialog));
        // Delete removes Big's file, closes the dialog and drops the row at once, with no wait on
        // background work.
        click(dialog, "Delete");
        assertFalse(big.exists());
        assertFalse(dialog.isShowing());
        assertEquals("[Small, broken.apk]", names(notInstalled));
        assertTrue(texts(act.getWindow().getDecorView()).contains("Found 2 items"));

        act.findViewById(R.id.mzw_title_batch_btn).performClick();
        ((CheckBox) act.findViewById(R.id.mzw_installer_foot_checkbox)).setChecked(true);
        act.findViewById(R.id.mzw_installer_foot_delete_btn).performClick();
        click(ShadowDialog.getLatestDialog(), "Delete");
        waitRunningServices(() -> names(notInstalled).equals("[]"));
        // Both remaining files, the GPK and the empty APK, are gone from disk.
        assertFalse(new File(root, "b/small.gpk").exists() || new File(root, "c/broken.apk").exists());
    }

    /**
     * Job 2: a plain APK goes to the system installer; cancel stops a GPK part-way and takes its copied data away;
     * a GPK's data go to Android/obb, its APK to the system installer, the game can be started; the added package moves.
     */
    @Test
    public void installsGpkFromTheScreen() throws Exception {
        gpk(new File(root, "one.gpk"), "com.example.one", "One", 4096);
        // Two's data file is a pipe, so its copy waits part-way for the test to read (8 MB: more than a pipe holds)
        gpk(new File(root, "two.gpk"), "com.example.two", "Two", 8 << 20);
        File pipe = new File(root, "Android/obb/com.example.two/main.obb");
        pipe.getParentFile().mkdirs();
        // mkfifo turns main.obb into a named pipe before the install, so copying Two's data blocks
        // on this test. It needs a host with the mkfifo command, and exit code 0 shows the pipe
        // was made.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        File apk = new File(root, "plain.apk");
        apk.createNewFile();
        // An empty file passes as an APK because the shadow package manager returns this archive
        // info for its path, which gives the row the label Plain.
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.plain";
        archive.applicationInfo = new ApplicationInfo();
        archive.applicationInfo.packageName = archive.packageName;
        archive.applicationInfo.nonLocalizedLabel = "Plain";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        InstallActivity act = openFromHome();
        SortBaseAdapter notInstalled = adapter(act, 0);

        row(notInstalled, "Plain").findViewById(R.id.mzw_installer_listitem_operate_btn).performClick();
        // A plain APK starts the system installer's VIEW intent directly, with the archive MIME
        // type and the file's own path.
        Intent plain = waitForStart();
        assertEquals(Intent.ACTION_VIEW, plain.getAction());
        assertEquals("application/vnd.android.package-archive", plain.getType());
        assertEquals(apk.getPath(), plain.getData().getPath());
        // After the installer intent, the dialog switches to Cancel and Start game; Cancel closes
        // it before the next install.
        waitRunningServices(() -> buttons(ShadowDialog.getLatestDialog()).equals("Cancel|Start game|"));
        click(ShadowDialog.getLatestDialog(), "Cancel");

        RandomAccessFile held = new RandomAccessFile(pipe, "rw"); // a reader end that opens at once
        // Reading through the same descriptor drains what the copy writes into the pipe.
        FileInputStream in = new FileInputStream(held.getFD());
        row(notInstalled, "Two").findViewById(R.id.mzw_installer_listitem_operate_btn).performClick();
        // Bytes in the pipe show that Two's copy has started and is only part-way, so the cancel
        // lands in the middle of the package.
        waitRunningServices(() -> in.available() > 0);
        Dialog copying = ShadowDialog.getLatestDialog();
        click(copying, "Cancel");
        // The cancel is not immediate: the dialog says it stops after the current package, so the
        // reader below has to keep draining.
        assertTrue(texts(copying.getWindow().getDecorView()).contains("Stopping after the current package…"));
        byte[] buf = new byte[8192];
        // Each pass reads only what is available, and a zero-length read returns 0, so the reader
        // never blocks. The writer keeps moving until the dialog closes; without this, 8 MB would
        // not fit in the pipe.
        waitRunningServices(() -> in.read(buf, 0, Math.min(in.available(), buf.length)) >= 0 && !copying.isShowing());
        held.close();
        // The cancelled GPK never reaches the system installer, and its copied obb folder, pipe
        // included, is removed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(pipe.getParentFile().exists());

        row(notInstalled, "One").findViewById(R.id.mzw_installer_listitem_operate_btn).performClick();
        Intent view = waitForStart();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // A GPK's APK is handed over from a per-package folder ending in application.apk, not from
        // the archive itself.
        assertTrue(view.getData().getPath().endsWith("/com.example.one/application.apk"));
        assertEquals(4096, new File(root, "Android/obb/com.example.one/main.obb").length());
        // Under the package name, the app records the data size and the obb folder it wrote to,
        // which is 4096 bytes here.
        assertEquals("{\"size\":4096,\"paths\":[\"" + root + "/Android/obb/com.example.one/\"]}",
                PreferencesUtils.loadPrefString(act, "com.example.one"));
        waitRunningServices(() -> buttons(ShadowDialog.getLatestDialog()).equals("Cancel|Start game|"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Marking One as installed and giving it a launcher activity lets Start game resolve and
        // start com.example.one.Main.
        installed("com.example.one");
        ComponentName game = new ComponentName("com.example.one", "com.example.one.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(game, launcher);
        click(ShadowDialog.getLatestDialog(), "Start game");
        assertEquals(game, shadowOf(act).getNextStartedActivity().getComponent());
        // The package-added broadcast moves One to the installed page; idling the looper delivers
        // the broadcast before the lists are read.
        act.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.one")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Two, Plain]", names(notInstalled));
        assertEquals("[One]", names(adapter(act, 1)));
    }

    /** Job 3: a .gpk (its name dotted) opened from outside through the manifest's VIEW filter shows its dialog and installs. */
    @Test
    public void opensGpkFromOutside() throws Exception {
        File file = gpk(new File(root, "Download/com.example.out.gpk"), "com.example.out", "Out", 100);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        // Resolving the intent proves that the manifest's VIEW filter matches this file URI before
        // the screen is built from it.
        assertEquals(InstallActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);

        // Built straight from the outside intent, the screen shows the package dialog with no home
        // screen or list involved.
        Robolectric.buildActivity(InstallActivity.class, intent).setup();
        Dialog dialog = waitForDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Out"));
        assertEquals("Cancel|Delete|Install|", buttons(dialog));
        click(dialog, "Install");
        assertTrue(waitForStart().getData().getPath().endsWith("/com.example.out/application.apk"));
        assertEquals(100, new File(root, "Android/obb/com.example.out/main.obb").length());
        // The saved record under the package name includes the obb folder path.
        assertTrue(PreferencesUtils.loadPrefString(dialog.getContext(), "com.example.out")
                .contains("/Android/obb/com.example.out/"));
        waitRunningServices(() -> buttons(ShadowDialog.getLatestDialog()).equals("Cancel|Start game|"));
        click(dialog, "Cancel");

        // delete on this path has no lists to update: the file goes and the dialog closes
        File other = gpk(new File(root, "Download/other.gpk"), "com.example.other", "Other", 1);
        Robolectric.buildActivity(InstallActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(other))).setup();
        dialog = waitForDialog();
        click(dialog, "Delete");
        assertFalse(other.exists());
        assertFalse(dialog.isShowing());
    }

    /** Batch on the "Not installed" page: the footer shows on that page, each tapped row is checked, delete takes both. */
    @Test
    public void batchOnNotInstalledPage() throws Exception {
        gpk(new File(root, "a.gpk"), "com.example.a", "A", 10);
        gpk(new File(root, "b.gpk"), "com.example.b", "B", 10);
        InstallActivity act = openFromHome();
        SortBaseAdapter notInstalled = adapter(act, 0);
        act.findViewById(R.id.mzw_title_batch_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View delete = act.findViewById(R.id.mzw_installer_foot_delete_btn);
        // getGlobalVisibleRect returns true only if part of the delete button is on screen, so the
        // footer must show on this page.
        assertTrue(delete.getGlobalVisibleRect(new Rect()));
        // In batch mode each tapped row's content is checked; two rows are tapped here.
        row(notInstalled, 0).findViewById(R.id.mzw_installer_listitem_content_layout).performClick();
        row(notInstalled, 1).findViewById(R.id.mzw_installer_listitem_content_layout).performClick();
        delete.performClick();
        click(ShadowDialog.getLatestDialog(), "Delete");
        waitRunningServices(() -> names(notInstalled).equals("[]"));
    }

    /** The package scan: a cancel ends the walk and caches nothing; the next fresh scan counts from nothing. */
    @Test
    public void packScanCancelsAndRescansFresh() throws Exception {
        for (String n : new String[] { "a", "b", "c" }) {
            gpk(new File(root, "scan/" + n + ".gpk"), "com.example." + n, n, 1);
        }
        // setContext and the listener are set before first and start are called.
        FastPackScaner scaner = new FastPackScaner();
        scaner.setContext(RuntimeEnvironment.getApplication());
        List<Nop> found = new ArrayList<Nop>();
        InstallPackScanBean[] done = new InstallPackScanBean[1];
        // A one-element array lets the anonymous listener read a flag that the test flips between
        // runs.
        boolean[] cancel = { true };
        scaner.registeListener(new PackScanListener() {
            public void onScanedOne(Nop nop) {
                found.add(nop);
                if (cancel[0]) {
                    // Cancelling from the first result ends the walk, so only one of the three
                    // GPKs is reported.
                    scaner.cancel();
                }
            }

            public void onScanComplte(InstallPackScanBean bean) {
                done[0] = bean;
            }
        });
        scaner.first();
        scaner.start();
        // Completion is reported even after a cancel, and the wait also requires isScanning to be
        // false.
        waitRunningServices(() -> done[0] != null && !scaner.isScanning());
        assertEquals(1, found.size());
        // A cancelled scan leaves no scaned.ser file in the app's cache folder.
        assertFalse(new File(RuntimeEnvironment.getApplication().getCacheDir(), "scaned.ser").exists());

        cancel[0] = false;
        found.clear();
        done[0] = null;
        scaner.start();
        waitRunningServices(() -> done[0] != null && !scaner.isScanning());
        // The second start finds all three GPKs, not two, so nothing carried over from the
        // cancelled run.
        assertEquals(3, found.size());
        assertEquals(3, (int) ReflectionHelpers.getField(done[0], "count")); // the bean has no getter
    }

    /** Tabs: three titles with dividers are built, and choosing the third marks that title. */
    @Test
    public void threeTabsWithDividers() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        RemakeTileteViewPager tabs = new RemakeTileteViewPager(act);
        // Three empty pages give three titles; every setter runs before initView, which builds the
        // title row from them.
        tabs.setViewPagerAdapter(new ViewPageAdapter(Arrays.<View>asList(new LinearLayout(act), new LinearLayout(act), new LinearLayout(act))));
        tabs.setViewPagerContent(new ViewPager(act));
        tabs.setAnotherView(new TextView(act));
        tabs.setBatchBtn(new Button(act));
        tabs.setTitleContent(new String[] { "A", "B", "C" });
        tabs.setTitleSelectColor(Color.RED);
        tabs.setTitleVerticalDevideView(R.layout.mzw_installer_devide);
        tabs.initView();
        act.setContentView(tabs);
        shadowOf(Looper.getMainLooper()).idle();
        for (TextView title : find(tabs, TextView.class)) {
            if (title.getText().toString().equals("C")) {
                title.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (TextView title : find(tabs, TextView.class)) {
            // The assertion message is the title; a title's color is red exactly when its text is
            // C, so the selection marks one title only.
            assertEquals(title.getText().toString(), title.getText().toString().equals("C"), title.getCurrentTextColor() == Color.RED);
        }
    }

    /**
     * Follows the user's way in: the home screen's install button queues the intent that builds
     * the screen. The wait ends when the Scan finished toast appears, so the lists are complete
     * when this returns.
     */
    private InstallActivity openFromHome() throws Exception {
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.main_start_image2install).performClick();
        Intent start = shadowOf(index).getNextStartedActivity();
        InstallActivity act = Robolectric.buildActivity(InstallActivity.class, start).setup().get();
        waitRunningServices(() -> "Scan finished".equals(ShadowToast.getTextOfLatestToast()));
        return act;
    }

    /**
     * Adds only a package name to the shadow package manager, which is enough for the app to treat
     * that package as installed.
     */
    public static void installed(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The list on the given page, pages in the order they stand on the screen. */
    public static SortBaseAdapter adapter(Activity act, int page) {
        List<ListView> lists = find(act.getWindow().getDecorView(), ListView.class);
        // The pages stand side by side in the pager, so sorting the lists by their parent's left
        // edge gives screen order. A ListView with a header or footer wraps its adapter, so the
        // wrapped adapter is taken out.
        lists.sort(Comparator.comparingInt(l -> ((View) l.getParent()).getLeft()));
        Object a = lists.get(page).getAdapter();
        return (SortBaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /**
     * Passes no view to recycle and no parent, so each call asks the adapter for a new row.
     */
    public static View row(SortBaseAdapter adapter, int position) {
        return adapter.getView(position, null, null);
    }

    /**
     * Finds the first row whose Nop name matches; a name that is not there fails the test with an
     * AssertionError.
     */
    private static View row(SortBaseAdapter adapter, String name) {
        List<?> list = adapter.getDataList();
        for (int i = 0; i < list.size(); i++) {
            if (((Nop) list.get(i)).getName().equals(name)) {
                return row(adapter, i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * List.toString gives the form the tests compare, such as [Small, Big, broken.apk], or [] when
     * the list is empty.
     */
    public static String names(SortBaseAdapter adapter) {
        List<String> names = new ArrayList<String>();
        for (Object o : adapter.getDataList()) {
            names.add(((Nop) o).getName());
        }
        return names.toString();
    }

    /**
     * Searches depth-first in child order; a matching view is added and its children are not
     * searched, so matches nested under a match are skipped.
     */
    public static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return out;
    }

    /**
     * Each text is followed by '|', so three buttons give Cancel|Delete|Install|, and a tree with
     * no TextView gives an empty string.
     */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : find(v, TextView.class)) {
            sb.append(t.getText()).append('|');
        }
        return sb.toString();
    }

    public static String buttons(Dialog dialog) {
        return texts(dialog.findViewById(R.id.mzw_dialog_bottom));
    }

    /**
     * Taps the first TextView in the dialog's bottom row whose text equals the label, then idles
     * the main looper so the tap's posted work runs before the test goes on.
     */
    public static void click(Dialog dialog, String text) {
        for (TextView b : find(dialog.findViewById(R.id.mzw_dialog_bottom), TextView.class)) {
            if (b.getText().toString().equals(text)) {
                b.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text + " in " + buttons(dialog));
    }

    /**
     * A dialog that has been made but not yet shown does not end the wait.
     */
    public static Dialog waitForDialog() throws Exception {
        waitRunningServices(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The host's part of an install or uninstall: the activity the app starts. */
    public static Intent waitForStart() throws Exception {
        // getNextStartedActivity removes the intent it returns, so the lambda stores it in this
        // array instead of calling twice.
        final Intent[] started = new Intent[1];
        waitRunningServices(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** A GPK as the app reads it: the encoded manifest, icon, APK and one Android/obb data file. */
    public static File gpk(File file, String pkg, String name, int dataSize) throws Exception {
        file.getParentFile().mkdirs();
        // copyPath names the Android folder of the storage root, and the tests expect the data at
        // Android/obb/<package>/main.obb there.
        String json = "{\"packageName\":\"" + pkg + "\",\"appName\":\"" + name + "\",\"versionName\":\"1.0\""
                + ",\"copyPath\":\"" + Environment.getExternalStorageDirectory() + "/Android\"}";
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, icon);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // The manifest is GBK bytes run through SecurityUtils.encrypt and then Base.encode, and is
        // stored as UTF-8 under the entry name mainifest.dat.
        put(zip, "mainifest.dat", Base.encode(SecurityUtils.encrypt(json.getBytes("gbk"))).getBytes("UTF-8"));
        put(zip, "icon.png", icon.toByteArray());
        put(zip, "application.apk", new byte[] { 1, 2, 3 });
        // dataSize zero bytes, so the sizes the tests expect, such as 4096 in the saved record,
        // come from this argument.
        put(zip, "Android/obb/" + pkg + "/main.obb", new byte[dataSize]);
        zip.close();
        return file;
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
