/*
 * Builds save-file records from archive files on disk and starts packing or unpacking them through
 * pluggable coders. The constructor creates one encoder and two decoders from class names in
 * ModelOptions. A path ending in ".gz" goes to the Titanium decoder and any other path to the
 * general decoder. Scanning reads each matching file's Configuration and copies its author, game,
 * file and device attributes into a SaveFile, caching the package icon on disk. pack and unpack
 * first clear the error and canceled flags, then pass the controller itself to the coder, which
 * can reach those flags through the public getters and setters.
 */
package com.jaldara.lib.savefile.model;

import android.content.Context;

import com.jaldara.lib.savefile.domain.Configuration;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.savefile.domain.attrs.Author;
import com.jaldara.lib.savefile.domain.attrs.EnvAttribute;
import com.jaldara.lib.savefile.domain.attrs.FileAttribute;
import com.jaldara.lib.savefile.domain.attrs.GameAttribute;
import com.jaldara.lib.savefile.model.impl.TitaniumDecoder;
import com.jaldara.lib.savefile.options.ModelOptions;
import com.jaldara.lib.savefile.utils.BackupUtil;
import com.jaldara.lib.savefile.utils.Base64;
import com.jaldara.lib.savefile.utils.FileMD5;
import com.jaldara.lib.savefile.utils.SaveFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 存档文件处理控制器类
 */
public class SaveFileController {

    /**
     * 默认的 onDecode监听接口实现类
     */
    private static final SaveFileDecodelistener DEF_DECODELISTENER = new SaveFileDecodelistener() {

        // Every callback in this default decode listener does nothing, so unpack can hand a
        // listener to the decoder even when the caller passes null.
        @Override
        public void onError(int errorCode) {
        }

        @Override
        public void onUnpacking(long current, long total) {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onDecodeComplete(SaveFile sf) {
        }

        @Override
        public void onLoadConfig(Configuration cn) {
        }
    };

    /**
     * 默认的 onEncode监听接口实现类
     */
    private static final SaveFileEncodelistener DEF_ENCODELISTENER = new SaveFileEncodelistener() {

        // Every callback in this default encode listener does nothing; pack uses it when the
        // caller passes null.
        @Override
        public void onPacking(long current, long total) {
        }

        @Override
        public void onInitConfig() {
        }

        @Override
        public void onError(int errorCode) {

        }

        @Override
        public void onComplete(SaveFile sf) {

        }

        @Override
        public void onCancel() {

        }
    };

    //编码器
    private SaveFileEncoder encoder;

    //普通解码器 
    private SaveFileDecoder generalDecoder;

    //钛备份解码器
    private SaveFileDecoder titaniumDecoder;

    //存档文件处理模块选项类
    private ModelOptions options;

    /**
     * 是否正常出现异常
     */
    private boolean error;

    /**
     * 是否取消
     */
    private boolean canceled;

    /**
     * pack and unpack reset this flag to false, so it only reflects the most recent operation; it
     * changes otherwise only through setError.
     */
    public boolean isError() {
        return error;
    }

    /**
     * Each call builds a new controller with its own coder instances and flags; nothing is shared
     * between controllers returned here.
     */
    public static SaveFileController getDefaultController() {
        return new SaveFileController(ModelOptions.getDefault());
    }

    public void setError(boolean error) {
        this.error = error;
    }

    /**
     * 取消存档文件处理
     */
    public void cancel() {
        // Only sets the flag. pack and unpack clear it again as they start, so a cancel issued
        // before either call has no effect on that call.
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * Constructor
     */
    public SaveFileController(ModelOptions options) {
        super();
        this.options = options;
        try {
            // Each class is created through its public no-argument constructor, in the order
            // encoder, general decoder, Titanium decoder. If one fails, the exception is only
            // printed and that field and every later one stay null. For example, a bad encoder
            // class name leaves all three null, and any method that uses one of them then throws
            // NullPointerException.
            encoder = (SaveFileEncoder) Class.forName(options.getEncoderClassName()).newInstance();
            generalDecoder = (SaveFileDecoder) Class.forName(options.getDecoderClassName()).newInstance();
            titaniumDecoder = (SaveFileDecoder) Class.forName(options.getTitaniumDecoderClassName()).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载存档文件
     * @return {@link com.jaldara.lib.savefile.domain.SaveFile}
     */
    public SaveFile loadSaveFile(SaveFile sf) throws IOException {
        String path = sf.getLocalPath();
        Configuration configuration = null;
        // The suffix alone chooses the decoder: "backup.tar.gz" goes to the Titanium decoder and
        // "slot1.gsv" to the general one.
        if (path.endsWith(".gz")) {
            configuration = titaniumDecoder.loadConfig(options, path);
        } else {
            configuration = generalDecoder.loadConfig(options, path);
        }
        // If the decoder returns no configuration, sf comes back unchanged. Callers cannot tell
        // this case from a successful load by the return value.
        if (configuration != null) {
            FileAttribute fileAttribute = configuration.getFileAttribute();
            GameAttribute gameAttribute = configuration.getGameAttribute();
            Author author = configuration.getAuthor();
            EnvAttribute envAttribute = configuration.getEnvAttribute();

            sf.setAppName(gameAttribute.getName());
            sf.setAuthor(author.getName());
            // Copies the stored createDate text as it is, whereas convertConfiguration builds the
            // date text by formatting createTime.
            sf.setDate(fileAttribute.getCreateDate());
            sf.setDescription(fileAttribute.getDescription());
            // The icon is decoded from Base64 and written only when no cached file exists for the
            // package. The first file loaded for a package therefore supplies the icon shown for
            // every later file of that package.
            final String iconpath = BackupUtil.getIconCachePath(gameAttribute.getPackageName());
            final File iconFile = new File(iconpath);
            if (!iconFile.exists()) {
                BackupUtil.writeIcon(Base64.decode(fileAttribute.getIcon()), iconpath);
            }
            sf.setIconCachePath(iconpath);
            sf.setMail(author.getMail());
            sf.setPackageName(gameAttribute.getPackageName());
            sf.setShortDesc(fileAttribute.getShortDesc());
            sf.setTitle(fileAttribute.getName());
            sf.setUid(author.getUid());
            sf.setVersionCode(gameAttribute.getVersionCode());
            sf.setVersionName(gameAttribute.getVersionName());
            sf.setModel(envAttribute.getModel());
            sf.setDateTimeMillis(fileAttribute.getCreateTime());
            // MD5 and size are filled only here, not by the scanning methods, so records returned
            // by a scan need this call before those fields are set.
            sf.setMd5(FileMD5.getFileMD5String(path));
            sf.setSize(new File(path).length());
        }
        return sf;
    }

    /**
     * 扫描包名为packageName,并且最近修改的一条存档数据
     * @param packageName 程序包名
     * @return {@link com.jaldara.lib.savefile.domain.SaveFile}
     */
    public SaveFile scanLastData(String packageName) {
        SaveFile sf = null;
        try {
            // Only the save directory is searched here; download-directory files and Titanium
            // backups are never candidates for the latest record.
            final List<SaveFile> sfs = scanData(packageName, options.getSaveDirPath());
            if (sfs == null || sfs.size() <= 0) {
                return null;
            }
            for (SaveFile saveFile : sfs) {
                if (sf == null) {
                    sf = saveFile;
                } else {
                    final String path1 = saveFile.getLocalPath();
                    final String path2 = sf.getLocalPath();
                    File file1 = new File(path1);
                    File file2 = new File(path2);
                    // The comparison is strict, so on equal timestamps the record found first
                    // stays selected. File.lastModified returns 0 for a file that no longer
                    // exists, so such a record loses to any existing one.
                    if (file1.lastModified() > file2.lastModified()) {
                        sf = saveFile;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            sf = null;
        }

        return sf;
    }

    /**
     * 扫描包名为packageName的存档数据
     * @param packageName 程序包名
     * @return {@link java.util.List<com.jaldara.lib.savefile.domain.SaveFile>}
     */
    public List<SaveFile> scanData(String packageName) {
        try {
            // Results are joined in a fixed order: save directory, then download directory, then
            // Titanium backups. A source that finds nothing returns null and is skipped. The
            // result is therefore an empty list when nothing matches, and null only if an
            // exception escapes.
            final List<SaveFile> sfs1 = scanData(packageName, options.getSaveDirPath());
            final List<SaveFile> sfs2 = scanData(packageName, options.getDownloadDirPath());
            final List<SaveFile> sfs3 = scanTitaniumSaveFile(packageName);
            List<SaveFile> sfs = new ArrayList<SaveFile>();
            if (sfs1 != null && sfs1.size() > 0) {
                sfs.addAll(sfs1);
            }
            if (sfs2 != null && sfs2.size() > 0) {
                sfs.addAll(sfs2);
            }
            if (sfs3 != null && sfs3.size() > 0) {
                sfs.addAll(sfs3);
            }
            return sfs;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据packageName扫描存档返回具体的存档文件信息
     * @param path
     * @param packageName
     */
    private List<SaveFile> scanData(String packageName, String path) {
        try {
            File dir = new File(path);
            File[] files = dir.listFiles();
            List<SaveFile> sfs = null;
            // listFiles returns null for a missing path or one that is not a directory, so the
            // loop is skipped and the method returns null.
            for (int i = 0; files != null && i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    String fileName = file.getName();
                    // This is a prefix test, so package "com.a" also matches a folder named
                    // "com.ab". Only files directly inside the matching folder are examined;
                    // deeper levels are not searched.
                    if (fileName.startsWith(packageName)) {
                        File[] gsvs = file.listFiles();
                        for (int j = 0; gsvs != null && j < gsvs.length; j++) {
                            File gsv = gsvs[j];
                            String filePath = gsv.getAbsolutePath();
                            if (gsv.isFile() && filePath.endsWith(".gsv")) {
                                // The list is created at the first ".gsv" file, before that file
                                // converts. A folder whose only ".gsv" file fails to convert
                                // yields an empty list, while a folder with no ".gsv" file yields
                                // null.
                                if (sfs == null) {
                                    sfs = new ArrayList<SaveFile>();
                                }
                                Configuration configuration = null;
                                if (filePath.endsWith(".gz")) {
                                    configuration = titaniumDecoder.loadConfig(options, filePath);
                                } else {
                                    configuration = generalDecoder.loadConfig(options, filePath);
                                }
                                SaveFile sf = convertConfiguration(configuration, filePath);
                                if (sf != null) {
                                    sfs.add(sf);
                                }
                            }
                        }
                    }
                }
            }
            // null means no ".gsv" file was found in any matching folder. An exception also gives
            // null, after the trace is printed.
            return sfs;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 是否存在指定的备份
     * @param packageName
     * @return
     */
    public boolean haveTitaniumSaveFile(String packageName) {
        try {
            final File dir = new File(options.getTitaniumBackupPath());
            if (dir == null || !dir.exists()) {
                return false;
            }
            File[] files = dir.listFiles();
            boolean has = false;
            for (int i = 0; files != null && i < files.length; i++) {
                File file = files[i];
                String fileName = file.getName();
                String filePath = file.getAbsolutePath();
                // The same prefix and ".tar.gz" tests used by the Titanium scans apply here. The
                // loop stops at the first match without reading or converting the backup, so a
                // backup that a scan would skip still counts.
                if (file.isFile() && fileName.startsWith(packageName) && filePath.endsWith(".tar.gz")) {
                    has = true;
                    break;
                }
            }
            return has;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 转换配置文件类为存档文件类
     * @param configuration
     * @return {@link com.jaldara.lib.savefile.domain.SaveFile}
     */
    private SaveFile convertConfiguration(Configuration configuration, String filePath) {
        // null here, or from the catch below, makes every caller skip the file instead of failing
        // the whole scan.
        if (configuration == null) {
            return null;
        }
        SaveFile sf = null;
        try {
            sf = new SaveFile();
            FileAttribute fileAttribute = configuration.getFileAttribute();
            GameAttribute gameAttribute = configuration.getGameAttribute();
            Author author = configuration.getAuthor();
            EnvAttribute envAttribute = configuration.getEnvAttribute();
            Calendar calendar = Calendar.getInstance();
            // createTime is read as epoch milliseconds and formatted by SaveFileUtils into the
            // date text; the same raw value is also kept through setDateTimeMillis.
            calendar.setTimeInMillis(fileAttribute.getCreateTime());

            sf.setAppName(gameAttribute.getName());
            sf.setAuthor(author.getName());
            sf.setDate(SaveFileUtils.formatSaveFileDate(calendar.getTime()));
            sf.setDescription(fileAttribute.getDescription());
            // Same write-once icon cache as loadSaveFile: the icon is decoded and written only
            // when the package has no cached file yet.
            final String iconpath = BackupUtil.getIconCachePath(gameAttribute.getPackageName());
            final File iconFile = new File(iconpath);
            if (!iconFile.exists()) {
                BackupUtil.writeIcon(Base64.decode(fileAttribute.getIcon()), iconpath);
            }
            sf.setIconCachePath(iconpath);
            sf.setMail(author.getMail());
            sf.setPackageName(gameAttribute.getPackageName());
            sf.setShortDesc(fileAttribute.getShortDesc());
            sf.setTitle(fileAttribute.getName());
            sf.setUid(author.getUid());
            sf.setVersionCode(gameAttribute.getVersionCode());
            sf.setVersionName(gameAttribute.getVersionName());
            sf.setModel(envAttribute.getModel());
            // For Titanium backups this records the ".tar.gz" archive path, not the ".properties"
            // file the configuration came from. Because that path ends in ".gz", a later unpack of
            // this record is routed to the Titanium decoder.
            sf.setLocalPath(filePath);
            sf.setDateTimeMillis(fileAttribute.getCreateTime());
        } catch (Exception e) {
            // Any exception while copying, such as a missing attribute object, discards the partly
            // filled record.
            e.printStackTrace();
            sf = null;
        }
        return sf;
    }

    /**
     * 进行打包
     * @param saveFile
     * @param context
     * @param dataListener
     */
    public void pack(SaveFile saveFile, Context context, SaveFileEncodelistener dataListener) {
        // Flags are cleared before encoding starts, so a cancel or error left over from an earlier
        // run does not carry into this one.
        error = false;
        canceled = false;
        encoder.encode(options, saveFile, context, dataListener == null ? DEF_ENCODELISTENER : dataListener, this);
    }

    /**
     * 进行解包
     * @param saveFile
     * @param context
     * @param dataListener
     */
    public void unpack(SaveFile saveFile, Context context, SaveFileDecodelistener dataListener) {
        canceled = false;
        error = false;
        // The route depends only on the record's local path, so that path must be set. A null path
        // throws NullPointerException here before any decoder runs.
        if (saveFile.getLocalPath().endsWith(".gz")) {
            titaniumDecoder.decode(options, saveFile, context, dataListener == null ? DEF_DECODELISTENER : dataListener, this);
        } else {
            generalDecoder.decode(options, saveFile, context, dataListener == null ? DEF_DECODELISTENER : dataListener, this);
        }
    }

    /**
     * 获取包名为 packageName的钛备份存档
     * @param packageName
     * @param versionCode
     * @return
     */
    public List<SaveFile> getTitaniumSaveFile(int versionCode, String packageName) {
        // A versionCode of -1 keeps every backup of the package; any other value keeps only exact
        // matches. With versionCode 3, a backup reporting 3 is kept and one reporting 4 is
        // dropped. The argument order is reversed from the single-result overload.
        try {
            final File dir = new File(options.getTitaniumBackupPath());
            if (dir == null || !dir.exists()) {
                return null;
            }
            File[] files = dir.listFiles();
            List<SaveFile> sfs = new ArrayList<SaveFile>();
            for (int i = 0; files != null && i < files.length; i++) {
                File file = files[i];
                String fileName = file.getName();
                String filePath = file.getAbsolutePath();
                if (file.isFile() && fileName.startsWith(packageName) && filePath.endsWith(".tar.gz")) {
                    try {
                        // The cast works only when the configured Titanium decoder class is
                        // TitaniumDecoder or a subclass. Otherwise the ClassCastException is
                        // caught by the inner handler and that backup is skipped.
                        final TitaniumDecoder decoder = (TitaniumDecoder) this.titaniumDecoder;
                        // The configuration is read from a companion file whose name is built from
                        // getFileName's result on the archive path with ".properties" appended,
                        // not from the archive itself.
                        final String filepath = decoder.getFileName(filePath) + ".properties";
                        Configuration cn = decoder.loadConfig(options, filepath);
                        SaveFile sf = convertConfiguration(cn, filePath);
                        if (sf != null) {
                            if (versionCode != -1 && sf.getVersionCode() == versionCode) {
                                sfs.add(sf);
                            } else if (versionCode == -1) {
                                sfs.add(sf);
                            }

                        }
                    } catch (Throwable e) {
                        // Each backup fails on its own, so one unreadable archive does not stop
                        // the rest from being collected.
                        e.printStackTrace();
                    }
                }
            }
            // The result is null only when the backup directory is missing or an outer exception
            // occurs; an existing directory with no match gives an empty list.
            return sfs;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取包名为 packageName的钛备份存档
     * @param packageName
     * @param versionCode
     * @return
     */
    public SaveFile getTitaniumSaveFile(String packageName, int versionCode) {
        // Returns the first acceptable backup in listFiles order. File.listFiles guarantees no
        // order, so with several matches which one is returned is not fixed.
        try {
            final File dir = new File(options.getTitaniumBackupPath());
            if (dir == null || !dir.exists()) {
                return null;
            }
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                File file = files[i];
                String fileName = file.getName();
                String filePath = file.getAbsolutePath();
                if (file.isFile() && fileName.startsWith(packageName) && filePath.endsWith(".tar.gz")) {
                    try {
                        final TitaniumDecoder decoder = (TitaniumDecoder) this.titaniumDecoder;
                        final String filepath = decoder.getFileName(filePath) + ".properties";
                        SaveFile tsf = null;
                        Configuration cn = decoder.loadConfig(options, filepath);
                        tsf = convertConfiguration(cn, filePath);
                        if (tsf != null) {
                            // A mismatched version skips to the next file; with -1 any converted
                            // backup is accepted at once.
                            if (versionCode != -1 && tsf.getVersionCode() != versionCode) {
                                continue;
                            }
                            return tsf;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 扫描钛存档
     * @return {@link java.util.List<com.jaldara.lib.savefile.domain.SaveFile>}
     */
    public List<SaveFile> scanTitaniumSaveFile(final String packageName) {
        // A missing backup directory gives null, while an existing directory with no matching
        // archive gives an empty list. scanData relies on both cases being treated as nothing
        // found.
        try {
            final File dir = new File(options.getTitaniumBackupPath());
            if (dir != null && dir.exists()) {
                List<SaveFile> sfs = new ArrayList<SaveFile>();
                File[] files = dir.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    File file = files[i];
                    String filePath = file.getAbsolutePath();
                    String fileName = file.getName();
                    if (file.isFile() && fileName.startsWith(packageName) && filePath.endsWith(".tar.gz")) {
                        try {
                            final TitaniumDecoder decoder = (TitaniumDecoder) this.titaniumDecoder;
                            final String filepath = decoder.getFileName(filePath) + ".properties";
                            Configuration cn = decoder.loadConfig(options, filepath);
                            SaveFile sf = convertConfiguration(cn, filePath);
                            if (sf != null) {
                                sfs.add(sf);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
                return sfs;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 扫描钛存档
     * @return {@link java.util.List<com.jaldara.lib.savefile.domain.SaveFile>}
     */
    public List<SaveFile> scanTitaniumSaveFile() {
        // Unlike the package-filtered overload, every ".tar.gz" file directly in the backup
        // directory is read, whatever its name prefix.
        try {
            final File dir = new File(options.getTitaniumBackupPath());
            if (dir != null && dir.exists()) {
                List<SaveFile> sfs = new ArrayList<SaveFile>();
                File[] files = dir.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    File file = files[i];
                    String filePath = file.getAbsolutePath();
                    if (file.isFile() && filePath.endsWith(".tar.gz")) {
                        try {
                            final TitaniumDecoder decoder = (TitaniumDecoder) this.titaniumDecoder;
                            final String filepath = decoder.getFileName(filePath) + ".properties";
                            Configuration cn = decoder.loadConfig(options, filepath);
                            SaveFile sf = convertConfiguration(cn, filePath);
                            if (sf != null) {
                                sfs.add(sf);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
                return sfs;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

}
