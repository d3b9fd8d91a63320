package com.jaldara.lib.datainterface.domain;

/**
 * Something the download manager can fetch and record. type -1 is an unfinished download, -2 a
 * finished one. Implementations are used as map keys, so equals/hashCode go by a stable id.
 */
public interface Downloadable {

	/**
	 * GameItem returns its appid as a String, so 12 gives "12".
	 */
	public Object getKey();

	public String getPackagename();

	public String getDownloadPath();

	/**
	 * GameItem returns getDownloadPath() here when there is only one path.
	 */
	public String getDefaultDownloadPath();

	public int getDriveType();

	public String getFileType();

	public String getSavePath();

	public void setSavePath(String savePath);

	/**
	 * GameItem starts this at -1.
	 */
	public long getContentlength();

	public void setContentlength(long contentlength);

	public int getDownloaderVersion();

	public void setDownloaderVersion(int downloaderVersion);

	public int getType();

	public void setType(int type);

	public void setSession(String session);

	public long getOperateTime();

	public void setOperateTime(long operateTime);

	public long getDownloadUseTime();

	public void setDownloadUseTime(long downloadUseTime);
}
