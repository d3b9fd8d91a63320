/*
 * Launches TestActivity on a device prepared by RootedDevice.setUp and checks that it restores a
 * game's save from the TitaniumBackup folder. The test first writes a .properties file and a
 * gzipped tar under the same base name; the tar holds one entry under data/data/<package>. It then
 * builds the activity and waits through Host.waitFor until the game's data folder holds
 * files/save.dat with the archived text.
 */
package com.jaldara.lib.savefile.test;

import android.os.Environment;

import com.jaldara.gamehelper.Host;
import com.jaldara.lib.savefile.RootedDevice;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @After
    public void tearDown() {
        RootedDevice.tearDown();
    }

    @Test
    public void unpacksTheTitaniumBackupOfItsGame() throws Exception {
        RootedDevice.setUp(RuntimeEnvironment.getApplication());
        // the game is installed: its data folder exists
        File gameDir = RootedDevice.dataDir("com.kiloo.subwaysurf");
        File dir = new File(Environment.getExternalStorageDirectory(), "TitaniumBackup");
        // The .properties file and the .tar.gz share this base name, which the restore uses to
        // pair them.
        String name = "com.kiloo.subwaysurf-20240102-030405";
        RootedDevice.write(new File(dir, name + ".properties"), "app_label=Subway\napp_version_code=5\n"
                + "app_version_name=1.5\napp_gui_icon=iVBORw0KGgo=\ngeneration=1\n");
        TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(
                new FileOutputStream(new File(dir, name + ".tar.gz"))));
        byte[] bytes = "coins=900".getBytes(StandardCharsets.UTF_8);
        // The entry path is under data/data/<package>; it counts only once it lands in the game's
        // data folder as files/save.dat.
        TarArchiveEntry entry = new TarArchiveEntry("data/data/com.kiloo.subwaysurf/files/save.dat");
        // A tar entry's size must be set before its bytes are written.
        entry.setSize(bytes.length);
        tar.putArchiveEntry(entry);
        tar.write(bytes);
        tar.closeArchiveEntry();
        tar.close();

        // setup drives the activity through create, start and resume, which starts the restore.
        Robolectric.buildActivity(TestActivity.class).setup();
        // The restore finishes after setup returns, so the test waits until the file holds the
        // archived text.
        Host.waitFor(() -> "coins=900".equals(RootedDevice.tree(gameDir).get("files/save.dat")));
    }
}
