/*
 * Checks the save paths that the creators build: the folder, then the package name, an underscore
 * and digits, then a suffix chosen by creator version.
 */
package com.jaldara.lib.manager.creator;

import static org.junit.Assert.assertTrue;

import com.jaldara.lib.savefile.domain.SaveFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavePathCreatorFactoryTest {

    @Test
    public void versionSixNamesByTheUrlAndLaterVersionsByTheFileTypeWithTemp() {
        SaveFile item = new SaveFile();
        item.setPackageName("com.example.game");
        item.setDownloadPath("http://upload.savehub.example/api/sf/download.php?file=7.gsv");
        SavePathCreatorFactory factory = SavePathCreatorFactory.getInstance();

        // Version 6 takes the extension from the URL (".gsv" from file=7.gsv). Version 7 ignores
        // the URL and uses the file type plus ".temp", which gives "apk" when none is set and
        // "zip" once it is set.
        assertTrue(factory.getDownloader(6).getSavePath("/sd/d", item).matches("/sd/d/com\\.example\\.game_\\d+\\.gsv"));
        assertTrue(factory.getDownloader(7).getSavePath("/sd/d", item).matches("/sd/d/com\\.example\\.game_\\d+\\.apk\\.temp"));
        item.setFileType("zip");
        assertTrue(factory.getDownloader(7).getSavePath("/sd/d", item).matches("/sd/d/com\\.example\\.game_\\d+\\.zip\\.temp"));
    }

    @Test
    public void versionSixGivesNoExtensionForAUrlWithoutOne() {
        SaveFile item = new SaveFile();
        item.setPackageName("com.example.game");
        item.setDownloadPath("http://upload.savehub.example/f?file=7");
        // A URL with no dot in its last part, or a bare "7", gives a name with no extension at
        // all.
        assertTrue(new SavePathCreatorImpl().getSavePath("/sd/d", item).matches("/sd/d/com\\.example\\.game_\\d+"));
        item.setDownloadPath("7");
        assertTrue(new SavePathCreatorImpl().getSavePath("/sd/d", item).matches("/sd/d/com\\.example\\.game_\\d+"));
    }
}
