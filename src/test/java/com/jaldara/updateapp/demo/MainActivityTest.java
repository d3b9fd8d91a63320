/*
 * Checks that the activity's button rebuilds a new APK from an installed one and a patch. The old
 * bytes are registered as an installed package's source file, and a jbsdiff patch from old to new
 * is placed in external storage. The test then waits for 1144.apk in the same folder to equal the
 * new bytes.
 */
package com.jaldara.updateapp.demo;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Environment;

import com.jaldara.gamehelper.Host;
import com.jaldara.updateapp.R;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void patchButtonRebuildsTheNewApkFromTheInstalledOne() throws Exception {
        // Seed 7 makes the 20000 bytes, and so the patch, the same on every run.
        Random random = new Random(7);
        byte[] oldApk = new byte[20000];
        random.nextBytes(oldApk);
        byte[] newApk = oldApk.clone();
        // Zeroes bytes 3000 to 3499 of the copy, so both arrays stay 20000 bytes long and differ
        // only in that span.
        System.arraycopy(new byte[500], 0, newApk, 3000, 500);
        // The old bytes go in the app's cache dir, and the package registered below points its
        // sourceDir at this file.
        File installed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "robinson.apk");
        Files.write(installed.toPath(), oldApk);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.pixonic.robinson";
        game.applicationInfo = new android.content.pm.ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.sourceDir = installed.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        File sdcard = Environment.getExternalStorageDirectory();
        FileOutputStream patch = new FileOutputStream(new File(sdcard, "1138-1144-diff.patch"));
        Diff.diff(oldApk, newApk, patch);
        patch.close();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.button1).performClick();

        File rebuilt = new File(sdcard, "1144.apk");
        // The length test runs first, so readAllBytes is reached only once the file exists at full
        // size; a missing file has length 0 and never gets that far.
        Host.waitFor(() -> rebuilt.length() == newApk.length
                && Arrays.equals(newApk, Files.readAllBytes(rebuilt.toPath())));
    }
}
