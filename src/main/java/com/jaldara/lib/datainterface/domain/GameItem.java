/*
 * Bean for one game that also serves as a Downloadable for the download manager. Server fields
 * (id, title, package, version, size, icons, signature, paths, files) sit beside download state
 * (save path, length, type, times, downloader version) and a transient stop flag. Getters marked
 * Cachable(false) are left out of the local record. Equality and hashing use appid and packagename
 * only, so changing either while the item is a map key loses it.
 */
package com.jaldara.lib.datainterface.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A game as the server lists it (update check) and as the download and install managers handle
 * it. Equal when appid and package name are equal.
 */
public class GameItem implements Downloadable, Serializable {

	/**
	 * Part of the serialized form; changing it makes earlier serialized items unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private long appid;
	private String title;
	private String packagename;
	private String version;
	private int versioncode;
	private long size;
	private String icon;
	private String iconpath;
	private String background;
	private String signature;
	private DownloadPaths[] downloadPaths;
	private List<FilePath> files;
	private String fileType;
	private String savePath;
	private int requireGooglePlay;
	private boolean requireGoogleMarket;
	/**
	 * -1 until a length is set.
	 */
	private long contentlength = -1;
	private long source;
	private long taskId;
	private String session;
	private long downloadUseTime;
	private int type;
	private long operateTime;
	private int driveType;
	private int downloaderVersion;
	/**
	 * transient keeps it out of serialization, and volatile makes a set from one thread visible to
	 * others.
	 */
	private transient volatile boolean stoped;

	/**
	 * The key is the appid alone as text, so two items with the same appid but different packages
	 * share a key while equals still tells them apart.
	 */
	@Cachable(false)
	public Object getKey() {
		return String.valueOf(appid);
	}

	/**
	 * The first download path; the second one, if any, is the default (fallback) path.
	 */
	@Cachable(false)
	public String getDownloadPath() {
		return downloadPaths != null && downloadPaths.length > 0 ? downloadPaths[0].getUrl() : null;
	}

	@Cachable(false)
	public String getDefaultDownloadPath() {
		// With one path, both getters give its url; with no array or an empty one, both return
		// null.
		return downloadPaths != null && downloadPaths.length > 1 ? downloadPaths[1].getUrl() : getDownloadPath();
	}

	public long getAppid() {
		return appid;
	}

	public void setAppid(long appid) {
		this.appid = appid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIconpath() {
		return iconpath;
	}

	public void setIconpath(String iconpath) {
		this.iconpath = iconpath;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Both the path array and the file list are kept out of the local record.
	 */
	@Cachable(false)
	public DownloadPaths[] getDownloadPaths() {
		return downloadPaths;
	}

	public void setDownloadPaths(DownloadPaths[] downloadPaths) {
		this.downloadPaths = downloadPaths;
	}

	@Cachable(false)
	public List<FilePath> getFiles() {
		return files;
	}

	public void setFiles(List<FilePath> files) {
		this.files = files;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public int getRequireGooglePlay() {
		return requireGooglePlay;
	}

	public void setRequireGooglePlay(int requireGooglePlay) {
		this.requireGooglePlay = requireGooglePlay;
	}

	public boolean isRequireGoogleMarket() {
		return requireGoogleMarket;
	}

	public void setRequireGoogleMarket(boolean requireGoogleMarket) {
		this.requireGoogleMarket = requireGoogleMarket;
	}

	public long getContentlength() {
		return contentlength;
	}

	public void setContentlength(long contentlength) {
		this.contentlength = contentlength;
	}

	public long getSource() {
		return source;
	}

	public void setSource(long source) {
		this.source = source;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public long getDownloadUseTime() {
		return downloadUseTime;
	}

	public void setDownloadUseTime(long downloadUseTime) {
		this.downloadUseTime = downloadUseTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(long operateTime) {
		this.operateTime = operateTime;
	}

	public int getDriveType() {
		return driveType;
	}

	public void setDriveType(int driveType) {
		this.driveType = driveType;
	}

	public int getDownloaderVersion() {
		return downloaderVersion;
	}

	public void setDownloaderVersion(int downloaderVersion) {
		this.downloaderVersion = downloaderVersion;
	}

	/** Set while an unpack of this item is being stopped. */
	@Cachable(false)
	public boolean isStoped() {
		return stoped;
	}

	public void setStoped(boolean stoped) {
		this.stoped = stoped;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof GameItem)) {
			return false;
		}
		GameItem other = (GameItem) o;
		// A null package equals only another null package.
		return appid == other.appid
				&& (packagename == null ? other.packagename == null : packagename.equals(other.packagename));
	}

	@Override
	public int hashCode() {
		// Folds the long appid into an int by XOR of its two halves, multiplies by 31 and adds the
		// package hash. For example, appid 5 with a null package gives 5 * 31 + 0 = 155. Equal
		// items always hash alike.
		return (int) (appid ^ (appid >>> 32)) * 31 + (packagename == null ? 0 : packagename.hashCode());
	}
}
