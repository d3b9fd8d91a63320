/*
 * Plain mutable holder with no logic; only code tells success from failure, and every other field
 * stays null or 0 unless set.
 */
package com.jaldara.libs.bean;

/**
 * Answer of the save-file upload: code 1 is success, then the server's id and links of the save;
 * otherwise errorMsg.
 */
public class UploadResult {

	/**
	 * Anything other than 1, including 0 when unset, is not success.
	 */
	private int code;
	private String id;
	private String uid;
	private String downloadPath;
	private String baiduUrl;
	private String icon;
	/**
	 * A long, so sizes above Integer.MAX_VALUE fit; no unit is applied here.
	 */
	private long size;
	private String gameAppid;
	private String gameId;
	/**
	 * Meaningful only when code is not 1.
	 */
	private String errorMsg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getBaiduUrl() {
		return baiduUrl;
	}

	public void setBaiduUrl(String baiduUrl) {
		this.baiduUrl = baiduUrl;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getGameAppid() {
		return gameAppid;
	}

	public void setGameAppid(String gameAppid) {
		this.gameAppid = gameAppid;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
