package com.jaldara.lib.manager;

/**
 * State of one download.
 */
public enum DownloadStatus {
	/**
	 * ManagerBean takes one of these in its constructor and in setStatus.
	 */
	NULL, WAIT, STARTING, STARTED, STOPED, ERROR, DOWNLOADED
}
