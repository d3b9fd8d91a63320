/*
 * Packs a backup through SaveFileController.pack on a device prepared by RootedDevice.setUp. The
 * Encoding listener captures the finished SaveFile, an error code and the cancel flag. The first
 * test checks where the .gsv is written, its name pattern and its sorted entries. It then loads
 * the archive back through ZipSaveFileDecoder and loadSaveFile and compares every field and the
 * icon. The second test packs with the external size cap set to exactly, then one below, the
 * external file's length. It then cancels on a progress call and checks that neither a .gsv nor
 * temp files other than iconCache remain.
 */
package com.jaldara.lib.savefile.model.impl;

import static com.jaldara.lib.savefile.RootedDevice.GAME;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.jaldara.lib.savefile.RootedDevice;
import com.jaldara.lib.savefile.domain.Configuration;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.savefile.model.SaveFileController;
import com.jaldara.lib.savefile.model.SaveFileEncodelistener;
import com.jaldara.lib.savefile.options.ModelOptions;
import com.jaldara.lib.savefile.utils.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class ZipSaveFileEncoderTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RootedDevice.setUp(app);
    }

    @After
    public void tearDown() {
        RootedDevice.tearDown();
    }

    /** Records the encoder's calls; cancelAt cancels the controller at the first progress call. */
    static class Encoding implements SaveFileEncodelistener {
        /**
         * While this is set, cancel is called on every progress call, not just the first; when it
         * is null, packing runs undisturbed.
         */
        SaveFileController cancelAt;
        /**
         * Stays null when packing is canceled, as the cancel case asserts.
         */
        SaveFile result;
        int error;
        boolean canceled;

        public void onPacking(long current, long total) {
            if (cancelAt != null) {
                cancelAt.cancel();
            }
        }
        public void onInitConfig() {}
        public void onError(int errorCode) { error = errorCode; }
        public void onComplete(SaveFile sf) { result = sf; }
        public void onCancel() { canceled = true; }
    }

    SaveFile newBackup() {
        SaveFile sf = new SaveFile();
        sf.setTitle("Level 9");
        sf.setDescription("all keys");
        sf.setPackageName(GAME);
        sf.setVersionCode(7);
        sf.setVersionName("1.7");
        sf.setAuthor("tester");
        return sf;
    }

    /**
     * Collects every entry name and sorts them, so the assertions compare against alphabetical
     * lists whatever order the encoder wrote. The zip is closed before returning.
     */
    static List<String> entries(String path) throws Exception {
        ZipFile zip = new ZipFile(path);
        List<String> names = new ArrayList<String>();
        for (java.util.Enumeration<? extends java.util.zip.ZipEntry> e = zip.entries(); e.hasMoreElements();) {
            names.add(e.nextElement().getName());
        }
        zip.close();
        Collections.sort(names);
        return names;
    }

    @Test
    public void gsvHoldsConfigAndBothPartsUnderTheNameRuleAndItsConfigLoadsBack() throws Exception {
        ModelOptions options = ModelOptions.getDefault();
        SaveFileController sc = new SaveFileController(options);
        Encoding enc = new Encoding();
        sc.pack(newBackup(), app, enc);

        // The reported local path is the .gsv that was actually written.
        File gsv = new File(enc.result.getLocalPath());
        // The parent folder is GameBackup/local/<package>$<versionCode> on external storage; the
        // version code 7 comes from newBackup.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "GameBackup/local/" + GAME + "$7"),
                gsv.getParentFile());
        // The expected name is GAME from its thirteenth character on, then an underscore, fourteen
        // digits, an underscore, the version code and .gsv. The name is passed as the message so a
        // mismatch prints it.
        assertTrue(gsv.getName(), gsv.getName().matches(GAME.substring(12) + "_\\d{14}_7\\.gsv"));
        // The archive holds config.json beside the data/ and ex/ parts; the ex/ entry is the one
        // the size cap controls in the next test.
        assertEquals(Arrays.asList("config.json", "data/files/save/slot1.dat", "data/shared_prefs/game.xml",
                "ex/files/big.obb"), entries(gsv.getPath()));

        // The config is read straight from the archive without going through the controller.
        Configuration config = new ZipSaveFileDecoder().loadConfig(options, gsv.getPath());
        assertEquals(1, config.getGeneralAttribute().getGsvVersion());
        SaveFile loaded = new SaveFile();
        loaded.setLocalPath(gsv.getPath());
        // loadSaveFile fills the blank SaveFile from the archive found at its local path.
        sc.loadSaveFile(loaded);
        assertEquals("Level 9", loaded.getTitle());
        assertEquals("all keys", loaded.getDescription());
        assertEquals(GAME, loaded.getPackageName());
        assertEquals(7, loaded.getVersionCode());
        assertEquals("1.7", loaded.getVersionName());
        assertEquals("tester", loaded.getAuthor());
        // newBackup never sets an app name, so this value can only have been filled in during
        // packing or loading.
        assertEquals("P6 Game", loaded.getAppName());
        // The MD5 reported when packing finished matches the one obtained on load.
        assertEquals(enc.result.getMd5(), loaded.getMd5());
        // The icon cache file must equal the Base64-decoded icon stored in config.json, and its
        // bytes 1 to 3 must read PNG.
        byte[] icon = Files.readAllBytes(new File(loaded.getIconCachePath()).toPath());
        assertArrayEquals(Base64.decode(config.getFileAttribute().getIcon()), icon);
        assertEquals("PNG", new String(icon, 1, 3, "US-ASCII"));
    }

    @Test
    public void externalPartIsLeftOutAboveTheCapAndCancelLeavesNoGsv() throws Exception {
        ModelOptions options = ModelOptions.getDefault();
        SaveFileController sc = new SaveFileController(options);
        // With the cap equal to the external file's length, that file is still packed, so the cap
        // is inclusive.
        options.setExternalMaxSize("external data".length());
        Encoding atCap = new Encoding();
        sc.pack(newBackup(), app, atCap);
        assertTrue(entries(atCap.result.getLocalPath()).contains("ex/files/big.obb"));
        // Each archive is deleted so that the cancel case can later expect an empty save folder.
        new File(atCap.result.getLocalPath()).delete();

        // One byte under the file's length, and the ex/ entry is left out while both data/ entries
        // remain.
        options.setExternalMaxSize("external data".length() - 1);
        Encoding overCap = new Encoding();
        sc.pack(newBackup(), app, overCap);
        assertEquals(Arrays.asList("config.json", "data/files/save/slot1.dat", "data/shared_prefs/game.xml"),
                entries(overCap.result.getLocalPath()));
        new File(overCap.result.getLocalPath()).delete();

        // This listener cancels the same controller from inside the progress callback.
        Encoding canceled = new Encoding();
        canceled.cancelAt = sc;
        sc.pack(newBackup(), app, canceled);
        assertTrue(canceled.canceled);
        assertEquals(null, canceled.result);
        // After the cancel the package's save folder holds nothing, so the partial .gsv was
        // removed, and the temp folder keeps only iconCache.
        assertEquals(0, new File(options.getSaveDirPath(), GAME + "$7").list().length);
        assertEquals(Arrays.asList("iconCache"), Arrays.asList(new File(options.getTempDirPath()).list()));
        // A cancel is not reported as an error on the controller.
        assertFalse(sc.isError());
    }
}
