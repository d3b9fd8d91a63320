/*
 * Builds a one-entry zip in a temporary folder and checks ZipUtils.getCrcValue and zipToFile with
 * an entry name the archive has and one it lacks.
 */
package com.jaldara.lib.installer.gpk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaldara.lib.datainterface.domain.GameItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An entry the archive lacks: its CRC reads 0 and its extraction reports failure; one it has extracts. */
    @Test
    public void missingEntryReadsZeroAndFailsToExtract() throws Exception {
        File zip = tmp.newFile("a.zip");
        // The archive holds only x.txt with the single byte "x"; try-with-resources closes the
        // stream so the archive is complete before ZipUtils reads it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("x.txt"));
            out.write("x".getBytes());
        }
        File dir = tmp.newFolder();
        assertEquals(0, ZipUtils.getCrcValue(zip.getPath(), "missing.txt"));
        assertFalse(ZipUtils.zipToFile(zip.getPath(), dir.getPath(), "missing.txt", new GameItem()));
        assertTrue(ZipUtils.zipToFile(zip.getPath(), dir.getPath(), "x.txt", new GameItem()));
        // One byte written, one byte extracted, under the entry's own name in dir.
        assertEquals(1, new File(dir, "x.txt").length());
    }
}
