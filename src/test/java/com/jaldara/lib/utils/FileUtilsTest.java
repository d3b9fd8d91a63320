/*
 * Builds a GPK holding one manifest entry and checks that two readers get the same values from it:
 * ScanedOneParser.parseGpk for the scan and InstallManagerImpl.parseGPK for the install engine.
 * The manifest is JSON encoded as GBK, encrypted by SecurityUtils and encoded by Base. The
 * non-ASCII app name compares equal only if a reader decrypts the text and decodes it back with
 * GBK. The install path must also report the package name and a size equal to the file's length.
 */
package com.jaldara.lib.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import com.jaldara.gamehelper.installer.scan.packscan.ScanedOneParser;
import com.jaldara.lib.datainterface.domain.GameItem;
import com.jaldara.lib.installer.gpk.domain.Mainifest;
import com.jaldara.lib.manager.DownloadStatus;
import com.jaldara.lib.manager.InstallManagerImpl;
import com.jaldara.lib.manager.ManagerBean;
import com.jaldara.lib.utils.core.security.Base;
import com.jaldara.lib.utils.core.security.SecurityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /** The manifest of a GPK is read as text by the scan and as bytes by the install engine. */
    @Test
    public void gpkManifestReadAsStringAndAsBytes() throws Exception {
        // External storage is marked mounted before the GPK is written under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // The app name is not ASCII, so a reader that decodes with the wrong charset fails the
        // comparison.
        String json = "{\"packageName\":\"com.example.cave\",\"appName\":\"洞穴探险\",\"versionName\":\"2.1\"}";
        // The bytes are encrypted first and then encoded; the resulting text is written into the
        // entry as UTF-8.
        String encoded = Base.encode(SecurityUtils.encrypt(json.getBytes("gbk")));
        File gpk = new File(Environment.getExternalStorageDirectory(), "games/cave.gpk");
        gpk.getParentFile().mkdirs();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(gpk));
        // The entry name is spelled mainifest.dat, as both readers look it up.
        zip.putNextEntry(new ZipEntry("mainifest.dat"));
        zip.write(encoded.getBytes("UTF-8"));
        zip.close();

        Mainifest scanned = new ScanedOneParser().parseGpk(app, gpk.getPath());
        assertEquals("洞穴探险", scanned.getAppName());

        GameItem item = new GameItem();
        item.setSavePath(gpk.getPath());
        item.setPackagename("com.example.cave");
        // The install engine finds the file through the GameItem's save path, wrapped in a
        // ManagerBean in the DOWNLOADED state.
        Mainifest parsed = InstallManagerImpl.getInstance(app).parseGPK(new ManagerBean(1, DownloadStatus.DOWNLOADED, item));
        assertEquals("洞穴探险", parsed.getAppName());
        assertEquals("com.example.cave", parsed.getPackageName());
        // The reported app size is the length of the GPK on disk.
        assertEquals(gpk.length(), parsed.getAppSize());
    }
}
