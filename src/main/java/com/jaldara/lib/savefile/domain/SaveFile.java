/*
 * Bean for one save archive in three roles: a row in the local ORMLite table, a record parsed from
 * the server, and a Downloadable item. The getters and setters double as the fastjson property set
 * used for parcelling. A value therefore crosses a Parcel only through a getter/setter pair.
 * equals and hashCode use an identity that prefers the file's md5, then getKey's fallbacks.
 * getSavePath, getPackagename and the download-path accessors are views over other fields.
 */
package com.jaldara.lib.savefile.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.jaldara.lib.datainterface.domain.Downloadable;

/**
 * 存档文件：本地备份记录（ORMLite 表 savefile）、服务器上的存档行和下载项。
 * Parcel form (also across AIDL) is the fastjson text of the bean properties.
 */
@DatabaseTable(tableName = "savefile")
public class SaveFile implements Parcelable, Downloadable {

    /** 数据库行 id（与服务器 id 无关） */
    @DatabaseField(generatedId = true, columnName = "_id")
    private Integer dbId;

    /** 服务器上的存档 id */
    @DatabaseField
    private String id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String description;

    @DatabaseField
    private String shortDesc;

    @DatabaseField
    private String appName;

    @DatabaseField
    private String packageName;

    @DatabaseField
    private int versionCode;

    @DatabaseField
    private String versionName;

    @DatabaseField
    private String author;

    @DatabaseField
    private String mail;

    @DatabaseField
    private int uid;

    @DatabaseField
    private String model;

    @DatabaseField
    private String date;

    @DatabaseField
    private long dateTimeMillis;

    /**
     * When non-empty, this alone decides equality, so records of the same file compare equal even
     * with different ids or paths.
     */
    @DatabaseField
    private String md5;

    @DatabaseField
    private long size;

    /**
     * The backup's own file. getSavePath and getKey fall back to it, and the zip decoder reads the
     * archive from this path.
     */
    @DatabaseField
    private String localPath;

    @DatabaseField
    private String iconCachePath;

    /** 图标网址 */
    @DatabaseField
    private String icon;

    /** 0 未下载, -1 下载中, -2 已下载/已上传, -3 本地备份, -5 用户目录 */
    @DatabaseField
    private int type;

    /** 下载地址 */
    @DatabaseField
    private String url;

    @DatabaseField
    private String baiduUrl;

    @DatabaseField
    private String gameId;

    @DatabaseField
    private String gameAppId;

    @DatabaseField
    private int downloadCount;

    /**
     * Set for downloads. When it is null, getSavePath reports localPath instead, so the raw field
     * and its getter can differ.
     */
    @DatabaseField
    private String savePath;

    @DatabaseField
    private String fileType;

    @DatabaseField
    private long contentlength;

    @DatabaseField
    private int downloaderVersion;

    @DatabaseField
    private String session;

    @DatabaseField
    private long operateTime;

    @DatabaseField
    private long downloadUseTime;

    /**
     * No-argument constructor that ORMLite and fastjson use to create instances.
     */
    public SaveFile() {
    }

    /**
     * Null until ORMLite inserts the row and assigns the generated id.
     */
    public Integer getDbId() {
        return dbId;
    }

    public void setDbId(Integer dbId) {
        this.dbId = dbId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getDateTimeMillis() {
        return dateTimeMillis;
    }

    public void setDateTimeMillis(long dateTimeMillis) {
        this.dateTimeMillis = dateTimeMillis;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getIconCachePath() {
        return iconCachePath;
    }

    public void setIconCachePath(String iconCachePath) {
        this.iconCachePath = iconCachePath;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * getDownloadPath and getDefaultDownloadPath return this same field, and setDownloadPath
     * writes it.
     */
    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getBaiduUrl() {
        return baiduUrl;
    }

    public void setBaiduUrl(String baiduUrl) {
        this.baiduUrl = baiduUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameAppId() {
        return gameAppId;
    }

    public void setGameAppId(String gameAppId) {
        this.gameAppId = gameAppId;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    /** Where the .gsv is on this phone: the download's file, else the backup's own (localPath). */
    public String getSavePath() {
        // Null only when both fields are null. An empty savePath is returned as is, not replaced
        // by localPath.
        return savePath != null ? savePath : localPath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getContentlength() {
        return contentlength;
    }

    public void setContentlength(long contentlength) {
        this.contentlength = contentlength;
    }

    public int getDownloaderVersion() {
        return downloaderVersion;
    }

    public void setDownloaderVersion(int downloaderVersion) {
        this.downloaderVersion = downloaderVersion;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public long getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(long operateTime) {
        this.operateTime = operateTime;
    }

    public long getDownloadUseTime() {
        return downloadUseTime;
    }

    public void setDownloadUseTime(long downloadUseTime) {
        this.downloadUseTime = downloadUseTime;
    }

    /** Both spellings are called; they are the same value. */
    public String getPackagename() {
        return packageName;
    }

    /**
     * Downloadable view of url; it holds the same value as getURL and getDefaultDownloadPath.
     */
    public String getDownloadPath() {
        return url;
    }

    /** Server rows may name the download address downloadPath. */
    public void setDownloadPath(String downloadPath) {
        this.url = downloadPath;
    }

    /**
     * No separate fallback address is kept, so the default is the primary url.
     */
    public String getDefaultDownloadPath() {
        return url;
    }

    /**
     * No field backs this value, so every instance reports drive type 0.
     */
    public int getDriveType() {
        return 0;
    }

    /**
     * Key of its download record: its server id, else the md5 of its file, else its local path.
     */
    public String getKey() {
        // Empty strings count as absent. An id of "" falls through to md5, and an md5 of "" falls
        // through to localPath, which may itself be null.
        if (id != null && id.length() > 0) {
            return id;
        }
        if (md5 != null && md5.length() > 0) {
            return md5;
        }
        return localPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SaveFile)) {
            return false;
        }
        // Compares identity rather than getKey. A backup with md5 m and no id equals a server row
        // with id 42 and md5 m, even though their keys differ ("m" versus "42").
        String key = identity();
        // With a null identity (no md5, id or localPath), only the same reference is equal, which
        // matches hashCode returning 0.
        return key != null && key.equals(((SaveFile) o).identity());
    }

    @Override
    public int hashCode() {
        String key = identity();
        // Uses the same identity as equals, so equal records share a hash, as HashMap and HashSet
        // require.
        return key == null ? 0 : key.hashCode();
    }

    /** Identity of a save: the md5 of its file (a backup, its upload and the server's row are one save), else its key. */
    private String identity() {
        return md5 != null && md5.length() > 0 ? md5 : getKey();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole bean is written as one JSON string produced from its getters. Because
        // getSavePath's fallback is what gets written, a null savePath arrives on the other side
        // set to localPath.
        dest.writeString(JSON.toJSONString(this));
    }

    public static final Parcelable.Creator<SaveFile> CREATOR = new Parcelable.Creator<SaveFile>() {

        @Override
        public SaveFile createFromParcel(Parcel source) {
            // Reads back the single string written by writeToParcel. Any extra write there would
            // need a matching read here, in the same order.
            return JSON.parseObject(source.readString(), SaveFile.class);
        }

        @Override
        public SaveFile[] newArray(int size) {
            return new SaveFile[size];
        }
    };
}
