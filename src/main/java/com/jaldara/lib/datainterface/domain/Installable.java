package com.jaldara.lib.datainterface.domain;

/**
 * Something the install manager can install: it wraps the downloaded item.
 */
public interface Installable {

	/**
	 * The download behind this install; DownloadTask updates its save path after renaming a .temp
	 * file.
	 */
	public Downloadable getItem();

	public long getSize();

	public void setSize(long size);
}
