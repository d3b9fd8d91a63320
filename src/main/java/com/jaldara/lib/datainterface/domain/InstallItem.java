/*
 * Plain ORMLite entity: its fields map to columns of the installs table, and its accessors only
 * read and write them.
 */
package com.jaldara.lib.datainterface.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Record of an installed game, stored with ORMLite and keyed by appid.
 */
@DatabaseTable(tableName = "installs")
public class InstallItem {

	/**
	 * Primary key column; boxed, so it can be null until set.
	 */
	@DatabaseField(id = true, columnName = "appid")
	private Long appid;

	@DatabaseField
	private String packagename;

	@DatabaseField
	private String title;

	@DatabaseField
	private String savePath;

	/**
	 * No columnName is given, so the column takes the field name, oprateTime.
	 */
	@DatabaseField
	private long oprateTime;

	public Long getAppid() {
		return appid;
	}

	public void setAppid(Long appid) {
		this.appid = appid;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public long getOprateTime() {
		return oprateTime;
	}

	public void setOprateTime(long oprateTime) {
		this.oprateTime = oprateTime;
	}
}
