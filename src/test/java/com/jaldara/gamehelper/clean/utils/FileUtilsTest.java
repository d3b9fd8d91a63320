package com.jaldara.gamehelper.clean.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FileUtilsTest {

    /** The card and its Android, obb and data folders are protected, with or without the slash, in any case. */
    @Test
    public void containPathProtectsOnlyTheRoots() {
        // null counts as a protected root too.
        String[] roots = { null, "/mnt/sdcard", "/mnt/sdcard/", "/MNT/SDCARD/", "/mnt/sdcard/Android",
                "/mnt/sdcard/android/", "/mnt/sdcard/Android/obb", "/mnt/sdcard/Android/obb/",
                "/mnt/sdcard/Android/data", "/mnt/sdcard/Android/Data/" };
        for (String root : roots) {
            assertTrue(root, FileUtils.containPath(root));
        }
        // Folders below data or obb are not protected, nor is a parent like /mnt or the /sdcard
        // form.
        String[] others = { "/mnt/sdcard/Android/data/com.example.game", "/mnt/sdcard/Android/obb/com.example.game",
                "/mnt/sdcard/gamesaves", "/mnt", "/sdcard/" };
        for (String path : others) {
            assertFalse(path, FileUtils.containPath(path));
        }
    }
}
