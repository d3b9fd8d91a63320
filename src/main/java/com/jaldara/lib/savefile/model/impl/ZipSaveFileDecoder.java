/*
 * Restores a game's files from a zip save archive. decode checks the SD card, the archive file and
 * its config.json in that order, then reports the loaded configuration. For a package other than
 * the caller's own, it opens that app's data folder through SaveFileUtils and, once opened, closes
 * it in the finally block. Extraction makes two passes over the entries: the first totals the
 * sizes for progress, the second copies bytes while polling the controller for cancellation.
 * loadConfig also serves on its own to read an archive's configuration without extracting.
 */
package com.jaldara.lib.savefile.model.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jaldara.lib.savefile.domain.Configuration;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.savefile.model.SaveFileController;
import com.jaldara.lib.savefile.model.SaveFileDecodelistener;
import com.jaldara.lib.savefile.model.SaveFileDecoder;
import com.jaldara.lib.savefile.options.ModelOptions;
import com.jaldara.lib.savefile.utils.SaveFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Restores a .gsv written by {@link ZipSaveFileEncoder}: "data/..." entries go back under
 * /data/data/&lt;package&gt;, "ex/..." entries under &lt;sdcard&gt;/Android/data/&lt;package&gt;, where the
 * package is the one in config.json. Files of the archive overwrite those in place; others are
 * kept. Error codes: -1004 no SD card, -1005 file missing, -1006 config.json not readable,
 * -1001/-1002/-1003 no root access to another app's data, -4001 reading or writing failed.
 */
public class ZipSaveFileDecoder implements SaveFileDecoder {

    @Override
    public void decode(ModelOptions options, SaveFile saveFile, Context context,
            SaveFileDecodelistener dataListener, SaveFileController sc) {
        // Every failure path sets the controller's error flag before reporting its code to the
        // listener.
        if (!SaveFileUtils.isSDCardMouted()) {
            sc.setError(true);
            dataListener.onError(-1004);
            return;
        }
        String path = saveFile.getLocalPath();
        // isFile also rejects a directory at that path, not just a missing file.
        if (!new File(path).isFile()) {
            sc.setError(true);
            dataListener.onError(-1005);
            return;
        }
        Configuration configuration = loadConfig(options, path);
        if (configuration == null) {
            sc.setError(true);
            dataListener.onError(-1006);
            return;
        }
        // The configuration is handed out before any cancel check, so the listener receives it
        // even when the restore is then cancelled.
        dataListener.onLoadConfig(configuration);
        if (sc.isCanceled()) {
            dataListener.onCancel();
            return;
        }
        String packageName = configuration.getGameAttribute().getPackageName();
        // Restoring into the caller's own package skips folder opening. For another package, any
        // nonzero result from openDataDir aborts before any file is touched.
        boolean other = !packageName.equals(context.getPackageName());
        int code = other ? SaveFileUtils.openDataDir(context, packageName) : 0;
        if (code != 0) {
            sc.setError(true);
            dataListener.onError(code);
            return;
        }
        try {
            File dataDir = new File(SaveFileUtils.DATA_ROOT + packageName);
            File exDir = new File(options.getSdcard() + "/Android/data/" + packageName);
            // The trailing slash keeps a prefix such as "data" from matching an entry like
            // "database/x", so only entries inside the named folder are taken.
            String dataPrefix = options.getDataName() + "/";
            String exPrefix = options.getExternalName() + "/";
            ZipFile zip = new ZipFile(path);
            try {
                // First pass sums the declared uncompressed sizes of extractable entries; for
                // example, entries of 3000 and 5000 bytes give a total of 8000. getSize returns -1
                // for an unknown size, which lowers the total.
                long total = 0;
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                    ZipEntry entry = e.nextElement();
                    if (entry.getName().startsWith(dataPrefix) || entry.getName().startsWith(exPrefix)) {
                        total += entry.getSize();
                    }
                }
                long current = 0;
                byte[] buff = new byte[8192];
                // Second pass enumerates again from the start, because an Enumeration cannot be
                // rewound.
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
                    ZipEntry entry = e.nextElement();
                    String name = entry.getName();
                    File target;
                    if (name.startsWith(dataPrefix)) {
                        target = new File(dataDir, name.substring(dataPrefix.length()));
                    } else if (name.startsWith(exPrefix)) {
                        target = new File(exDir, name.substring(exPrefix.length()));
                    } else {
                        continue;
                    }
                    // Directory entries are skipped because each file's parent folders are created
                    // below. Canonical containment skips names such as "data/../../x" that would
                    // resolve outside both roots.
                    if (entry.isDirectory() || !isInside(dataDir, target) && !isInside(exDir, target)) {
                        continue;
                    }
                    // If a folder cannot be made, the failure surfaces as an IOException from
                    // FileOutputStream and is reported as -4001.
                    target.getParentFile().mkdirs();
                    InputStream in = zip.getInputStream(entry);
                    // Opening truncates an existing file, which is how archive entries overwrite
                    // their on-disk copies.
                    OutputStream out = new FileOutputStream(target);
                    try {
                        int len;
                        while ((len = in.read(buff)) != -1) {
                            // Cancellation is checked once per buffer, so it takes effect within
                            // 8192 bytes. The return still runs the finally blocks that close both
                            // streams, the zip and the data folder. The partly written file is
                            // left as written so far, and onDecodeComplete is not called.
                            if (sc.isCanceled()) {
                                dataListener.onCancel();
                                return;
                            }
                            out.write(buff, 0, len);
                            // Progress counts bytes written across all entries (8192, 16384 and so
                            // on) against the total from the first pass.
                            current += len;
                            dataListener.onUnpacking(current, total);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                }
            } finally {
                // Closes the archive on every exit, including cancel and IO failure.
                zip.close();
            }
            dataListener.onDecodeComplete(saveFile);
        } catch (IOException e) {
            e.printStackTrace();
            sc.setError(true);
            // Any IOException from opening, canonicalizing, reading or writing maps to the single
            // code -4001.
            dataListener.onError(-4001);
        } finally {
            if (other) {
                // Runs on success, cancel and error alike once the folder was opened, so another
                // app's data folder is closed again.
                SaveFileUtils.closeDataDir(context, packageName);
            }
        }
    }

    /**
     * Containment by canonical path, which also resolves symbolic links. A base of "/d/p" accepts
     * "/d/p/a" but not "/d/p2/a", because of the appended separator; the base itself does not
     * count as inside.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        return file.getCanonicalPath().startsWith(basePath + File.separator);
    }

    @Override
    public Configuration loadConfig(ModelOptions options, String path) {
        try {
            ZipFile zip = new ZipFile(path);
            try {
                // Looks up the config entry by its exact name. A missing entry yields null, the
                // same result as a parse failure.
                ZipEntry entry = zip.getEntry(options.getConfigName());
                if (entry == null) {
                    return null;
                }
                InputStream in = zip.getInputStream(entry);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buff = new byte[8192];
                int len;
                while ((len = in.read(buff)) != -1) {
                    out.write(buff, 0, len);
                }
                // The whole entry is buffered in memory, then decoded as UTF-8, which matches how
                // the encoder writes it.
                in.close();
                return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8), Configuration.class);
            } finally {
                zip.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
