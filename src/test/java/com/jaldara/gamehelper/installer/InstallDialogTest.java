/*
 * Tests InstallDialog on its own over a plain activity. Each test puts the dialog into a mode with
 * a package built by pack(), then checks the labels in its bottom row, the files under Android/obb
 * and the packages reported to the callback. Installs are awaited through waitRunningServices on
 * the latest dialog's texts, and the helpers from InstallActivityTest read and tap the buttons.
 * The error test also feeds a GameItem through InstallManagerImpl's queue, and it alters a GPK's
 * ZIP directory so the archive claims more data than storage can hold.
 */
package com.jaldara.gamehelper.installer;

import static com.jaldara.gamehelper.installer.InstallActivityTest.buttons;
import static com.jaldara.gamehelper.installer.InstallActivityTest.click;
import static com.jaldara.gamehelper.installer.InstallActivityTest.find;
import static com.jaldara.gamehelper.installer.InstallActivityTest.gpk;
import static com.jaldara.gamehelper.installer.InstallActivityTest.texts;
import static com.jaldara.gamehelper.Host.waitRunningServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.jaldara.gamehelper.Host;
import com.jaldara.gamehelper.installer.domain.InstallPackage;
import com.jaldara.lib.datainterface.domain.GameItem;
import com.jaldara.lib.manager.DownloadStatus;
import com.jaldara.lib.manager.InstallManagerImpl;
import com.jaldara.lib.manager.ManagerBean;
import com.kkinstaller.helper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallDialogTest {

    private File root;
    private Activity activity;
    private InstallDialog dialog;
    private final List<String> notified = new ArrayList<String>();
    /**
     * Records each reported package name in order, so a batch's report order can be compared.
     */
    private final InstallDialog.InstallNotifyCallBack callBack = (pack, type) -> notified.add(pack.getPackageName());

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        Host.newProcess();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One dialog per test, reused for every mode the test sets.
        dialog = new InstallDialog(activity, R.layout.mzw_installer_dialog_simple, null);
    }

    /** The package page's buttons: not installed, installed (reinstall), package file only. */
    @Test
    public void buttonsFollowThePackageState() throws Exception {
        InstallPackage pack = pack("com.example.a");
        dialog.setDialogSingleInstallMode(pack, callBack);
        assertEquals("Cancel|Delete|Install|", buttons(latest()));
        dialog.setDialogSingleReInstallMode(pack, callBack);
        assertEquals("Cancel|Delete|Reinstall|", buttons(latest()));
        dialog.setDialogSingleDeleteMode(pack);
        assertEquals("Cancel|Delete|", buttons(latest()));
        // Switching modes alone starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** Each button of the package page gets room for its label in the button row. */
    @Test
    public void buttonsShowTheirLabels() throws Exception {
        dialog.setDialogSingleInstallMode(pack("com.example.a"), callBack);
        shadowOf(Looper.getMainLooper()).idle();
        for (TextView b : find(latest().findViewById(R.id.mzw_dialog_bottom), TextView.class)) {
            // The width must exceed the measured label width, so no label is cut off; the failure
            // message names the button and its width.
            assertTrue(b.getText() + " " + b.getWidth(), b.getWidth() > b.getPaint().measureText(b.getText().toString()));
        }
    }

    /** A cancelled batch stops its own queue only; the next batch installs all and reports each package. */
    @Test
    public void batchAfterCancelInstallsTheWholeNextBatch() throws Exception {
        dialog.setDialogBatchInstallMode(Arrays.asList(pack("com.example.x"), pack("com.example.y")), callBack);
        // While a batch runs, Cancel is its only button.
        assertEquals("Cancel|", buttons(latest()));
        click(latest(), "Cancel");
        waitRunningServices(() -> !latest().isShowing());
        // The cancel leaves no obb folder for y.
        assertFalse(new File(root, "Android/obb/com.example.y").exists());

        notified.clear();
        dialog.setDialogBatchInstallMode(Arrays.asList(pack("com.example.y"), pack("com.example.z")), callBack);
        // OK as the only button marks the end of the batch.
        waitRunningServices(() -> buttons(latest()).equals("OK|"));
        // y is installed in full even though the cancelled batch also held it, and both packages
        // are reported in batch order.
        assertEquals(Arrays.asList("com.example.y", "com.example.z"), notified);
        assertTrue(new File(root, "Android/obb/com.example.z/main.obb").exists());
    }

    /** A missing file, no storage, a signature mismatch and no room end in their texts. */
    @Test
    public void installErrorsShowTheirTexts() throws Exception {
        InstallPackage gone = pack("com.example.gone");
        // Deleting the GPK after pack() leaves the saved path pointing at nothing.
        new File(gone.getSavePath()).delete();
        assertInstallEndsIn(gone, null, "Package file not found");

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertInstallEndsIn(pack("com.example.nosd"), null, "No SD card found");
        // Storage is mounted again so the later cases reach their own checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // a download of another signer's build of an installed game, through the same install queue
        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.signed";
        old.signatures = new Signature[] { new Signature("0102") };
        shadowOf(activity.getPackageManager()).installPackage(old);
        GameItem item = new GameItem();
        // The installed package and the item carry two different signature strings.
        item.setSignature("0000");
        assertInstallEndsIn(pack("com.example.signed"), item, "The installed game has a different signature. Uninstall it first.");

        InstallPackage huge = pack("com.example.huge");
        // After claimHugeData, the data entry claims far more bytes than storage holds.
        claimHugeData(new File(huge.getSavePath()));
        item = new GameItem();
        assertInstallEndsIn(huge, item, "SD card    Used");
        // None of the four failures started the system installer.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** From the package page; with an item, that item goes to the install queue (unverified) instead. */
    private void assertInstallEndsIn(InstallPackage pack, GameItem item, String text) throws Exception {
        // true only when no item is given, which is the package-page path; with an item, the same
        // dialog waits on the queue instead.
        dialog.setAtOneceInvoke(item == null);
        dialog.setDialogSingleInstallMode(pack, callBack);
        if (item != null) {
            item.setSavePath(pack.getSavePath());
            item.setPackagename(pack.getPackageName());
            // The pack rides on the bean as its tag, and verification is turned off for this
            // queued install.
            ManagerBean bean = new ManagerBean(1, DownloadStatus.NULL, item);
            bean.setTag(pack);
            bean.setVerify(false);
            InstallManagerImpl.getInstance(activity).install(bean);
        }
        // Each error ends with its text shown and OK as the only button, and tapping OK closes the
        // dialog for the next case.
        waitRunningServices(() -> texts(latest().getWindow().getDecorView()).contains(text));
        assertEquals("OK|", buttons(latest()));
        click(latest(), "OK");
    }

    private InstallPackage pack(String pkg) throws Exception {
        InstallPackage pack = new InstallPackage();
        pack.setSavePath(gpk(new File(root, pkg + ".gpk"), pkg, pkg, 10).getAbsolutePath());
        pack.setPackageName(pkg);
        pack.setName(pkg);
        pack.setType(2);
        return pack;
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** Gives the data entry, in the central directory, a ZIP64 size larger than any storage. */
    private static void claimHugeData(File gpk) throws Exception {
        // Scans the whole file for the ZIP central-directory header (0x02014b50) whose name starts
        // with Android/, and for the end-of-central-directory record (0x06054b50); the last match
        // of each wins.
        byte[] b = Files.readAllBytes(gpk.toPath());
        ByteBuffer in = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        int cen = -1, end = -1;
        for (int i = 0; i + 4 <= b.length; i++) {
            if (in.getInt(i) == 0x02014b50 && new String(b, i + 46, in.getShort(i + 28)).startsWith("Android/")) {
                cen = i;
            } else if (in.getInt(i) == 0x06054b50) {
                end = i;
            }
        }
        // The name length sits at offset 28 of a central header and the name starts at offset 46,
        // so the extra field begins here.
        int nameEnd = cen + 46 + in.getShort(cen + 28);
        ByteBuffer out = ByteBuffer.allocate(b.length + 12).order(ByteOrder.LITTLE_ENDIAN);
        // Inserts a 12-byte ZIP64 extra field: id 1, length 8, then an uncompressed size of 1L <<
        // 60, about 1.15e18 bytes.
        out.put(b, 0, nameEnd).putShort((short) 1).putShort((short) 8).putLong(1L << 60).put(b, nameEnd, b.length - nameEnd);
        // Offsets before the insertion do not move. The 32-bit uncompressed size becomes
        // 0xFFFFFFFF, which sends readers to the ZIP64 field, and the extra length grows by 12.
        out.putInt(cen + 24, 0xFFFFFFFF).putShort(cen + 30, (short) (in.getShort(cen + 30) + 12));
        // The end record now starts 12 bytes later, so its central-directory size, at offset 12,
        // sits at end + 24 and grows by 12; the directory's start offset is unchanged.
        out.putInt(end + 24, in.getInt(end + 12) + 12);
        Files.write(gpk.toPath(), out.array());
    }
}
