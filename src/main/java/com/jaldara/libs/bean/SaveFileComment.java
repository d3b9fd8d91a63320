/*
 * Plain mutable holder with no logic: fields never set stay null or 0. code gives the save's state
 * on the server. A non-null commentId tells a comment row from a row that carries only that state.
 * Both kinds carry the same save fields, so a list of these holds one save's state and its
 * comments together.
 */
package com.jaldara.libs.bean;

/**
 * One row of the comment list of a save. Every row also carries the save's state on the server
 * (code 1 not shared, 2 shared and under review, 3 commenting allowed) and its server fields; a
 * row without commentId carries only that state.
 */
public class SaveFileComment {

	/**
	 * 0 when never set, which matches none of the states in the class comment.
	 */
	private int code;
	/**
	 * Null on the state-only row, so check it before treating a row as a comment.
	 */
	private String commentId;
	private String id;
	private String baiduUrl;
	private String downloadPath;
	/**
	 * dateTimeMillis and date are separate longs; nothing here ties one to the other.
	 */
	private long dateTimeMillis;
	private String gameId;
	private String gameAppId;
	private String userName;
	private String usericon;
	private String desc;
	private String model;
	/**
	 * Stored as given; no unit or time zone is applied here.
	 */
	private long date;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBaiduUrl() {
		return baiduUrl;
	}

	public void setBaiduUrl(String baiduUrl) {
		this.baiduUrl = baiduUrl;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public long getDateTimeMillis() {
		return dateTimeMillis;
	}

	public void setDateTimeMillis(long dateTimeMillis) {
		this.dateTimeMillis = dateTimeMillis;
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUsericon() {
		return usericon;
	}

	public void setUsericon(String usericon) {
		this.usericon = usericon;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}
}
