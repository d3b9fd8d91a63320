package com.jaldara.lib.datainterface.domain;

import java.io.Serializable;

/**
 * One file of a game download. fileType 1 is the apk or gpk, 4 a patch, 2 and 3 obb files.
 */
public class FilePath implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;

	private String fileName;

	/**
	 * Types are 1 apk or gpk, 4 patch, 2 and 3 obb. An unset field is 0, which matches none of
	 * them.
	 */
	private int fileType;

	private String packageName;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
