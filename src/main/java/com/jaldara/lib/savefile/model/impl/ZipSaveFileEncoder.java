package com.jaldara.lib.savefile.model.impl;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jaldara.lib.savefile.domain.Configuration;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.savefile.model.SaveFileController;
import com.jaldara.lib.savefile.model.SaveFileEncodelistener;
import com.jaldara.lib.savefile.model.SaveFileEncoder;
import com.jaldara.lib.savefile.options.ModelOptions;
import com.jaldara.lib.savefile.utils.SaveFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a .gsv, a zip holding:
 * <ul>
 * <li>{@code config.json} (options.configName): the {@link Configuration} as JSON;</li>
 * <li>{@code data/<path>} (options.dataName): the files of /data/data/&lt;package&gt;, symbolic
 * links (the native "lib" folder) left out;</li>
 * <li>{@code ex/<path>} (options.externalName): the files of &lt;sdcard&gt;/Android/data/&lt;package&gt;;
 * this part is left out whole when its files together are larger than options.externalMaxSize.</li>
 * </ul>
 * The zip is written under a temporary name in the temp folder and moved to
 * saveDir/nameCreator's name when complete. Error codes: -1004 no SD card, -1001/-1002/-1003 no
 * root access to another app's data, -1007 the game's data folder is missing, -4001 writing failed.
 */
public class ZipSaveFileEncoder implements SaveFileEncoder {

    /**
     * Every error path sets sc's error flag before calling onError. Cancel and failure never leave
     * a file under saveDir.
     */
    @Override
    public void encode(ModelOptions options, SaveFile saveFile, Context context,
            SaveFileEncodelistener dataListener, SaveFileController sc) {
        if (!SaveFileUtils.isSDCardMouted()) {
            sc.setError(true);
            dataListener.onError(-1004);
            return;
        }
        String packageName = saveFile.getPackageName();
        boolean other = !packageName.equals(context.getPackageName());
        File dataDir = new File(SaveFileUtils.DATA_ROOT + packageName);
        // the folder first: chmod of a missing folder fails too, with a message that hides why
        int code = !dataDir.isDirectory() ? -1007 : other ? SaveFileUtils.openDataDir(context, packageName) : 0;
        // Only a folder that was actually opened is closed again in finally.
        boolean opened = other && code == 0;
        // Stays null until the temp name is known, so the early returns above delete nothing.
        File temp = null;
        try {
            if (code != 0) {
                sc.setError(true);
                dataListener.onError(code);
                return;
            }
            dataListener.onInitConfig();
            Configuration configuration = options.getConfigurationCreator().create(context, saveFile);

            List<File> datas = listFiles(dataDir, new ArrayList<File>());
            File exDir = new File(options.getSdcard() + "/Android/data/" + packageName);
            List<File> exs = listFiles(exDir, new ArrayList<File>());
            long exSize = sizeOf(exs);
            if (exSize > options.getExternalMaxSize()) {
                exs.clear();
                exSize = 0;
            }
            // progress[0] counts the bytes written and progress[1] holds the total. It is an array
            // so that write() can advance it across both parts.
            long[] progress = {0, sizeOf(datas) + exSize};

            File gsv = new File(options.getSaveDirPath(), options.getNameCreator().createFileName(saveFile));
            gsv.getParentFile().mkdirs();
            File tempDir = new File(options.getTempDirPath());
            tempDir.mkdirs();
            // Writing elsewhere first means a half-written archive never appears under saveDir.
            temp = new File(tempDir, options.getProguardHandler().proguard(gsv.getName()));

            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(temp));
            boolean complete;
            try {
                zos.putNextEntry(new ZipEntry(options.getConfigName()));
                zos.write(JSON.toJSONString(configuration).getBytes(StandardCharsets.UTF_8));
                zos.closeEntry();
                // The && skips the external part once the data part has been cancelled.
                complete = write(zos, options.getDataName(), dataDir, datas, progress, sc, dataListener)
                        && write(zos, options.getExternalName(), exDir, exs, progress, sc, dataListener);
            } finally {
                // Closed on every path and before the move, because ZipOutputStream writes the
                // zip's central directory only when it is finished.
                zos.close();
            }
            if (!complete) {
                dataListener.onCancel();
                return;
            }
            // renameTo fails, for example, when the temp folder and the save folder are on
            // different mounts; that failure is reported as -4001.
            if (!temp.renameTo(gsv)) {
                throw new IOException("cannot move " + temp + " to " + gsv);
            }
            // localPath first: loadSaveFile fills the rest (md5, size, icon cache...) from the file.
            saveFile.setLocalPath(gsv.getAbsolutePath());
            sc.loadSaveFile(saveFile);
            dataListener.onComplete(saveFile);
        } catch (IOException e) {
            e.printStackTrace();
            sc.setError(true);
            dataListener.onError(-4001);
        } finally {
            // Cleans up after a cancel or failure; after a successful move the temp file no longer
            // exists.
            if (temp != null && temp.exists()) {
                temp.delete();
            }
            if (opened) {
                SaveFileUtils.closeDataDir(context, packageName);
            }
        }
    }

    /** Regular files under dir, depth first; symbolic links are not followed. */
    static List<File> listFiles(File dir, List<File> out) {
        File[] files = dir.listFiles();
        // listFiles() returns null for a missing or unreadable folder, which yields no files, for
        // example when the game has no external folder.
        for (int i = 0; files != null && i < files.length; i++) {
            File file = files[i];
            // Checked before isDirectory, which would follow a link into its target.
            if (Files.isSymbolicLink(file.toPath())) {
                continue;
            }
            if (file.isDirectory()) {
                listFiles(file, out);
            } else if (file.isFile()) {
                out.add(file);
            }
        }
        return out;
    }

    private static long sizeOf(List<File> files) {
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        return size;
    }

    /**
     * Adds the files as "part/relative path"; false when cancelled on the way.
     */
    private static boolean write(ZipOutputStream zos, String part, File base, List<File> files, long[] progress,
            SaveFileController sc, SaveFileEncodelistener dataListener) throws IOException {
        String basePath = base.getAbsolutePath();
        byte[] buff = new byte[8192];
        for (File file : files) {
            // The relative path starts with the separator. For example,
            // /data/data/com.x/files/a.dat under the part "data" becomes "data/files/a.dat".
            zos.putNextEntry(new ZipEntry(part + file.getAbsolutePath().substring(basePath.length())));
            InputStream in = new FileInputStream(file);
            try {
                int len;
                while ((len = in.read(buff)) != -1) {
                    if (sc.isCanceled()) {
                        // Returns without closeEntry; the caller closes the stream and deletes the
                        // temp file.
                        return false;
                    }
                    zos.write(buff, 0, len);
                    progress[0] += len;
                    dataListener.onPacking(progress[0], progress[1]);
                }
            } finally {
                in.close();
            }
            zos.closeEntry();
        }
        // Also catches a cancel that arrives after the last read, or when there was no file to
        // read.
        return !sc.isCanceled();
    }
}
