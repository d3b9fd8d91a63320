/*
 * Immutable holder for one int limit, set at construction and only read afterwards.
 */
package com.jaldara.lib.manager;

/**
 * 同时下载的任务个数
 */
public class DownloadLimiter {

	private int limit;

	public DownloadLimiter(int limit) {
		this.limit = limit;
	}

	public int getLimit() {
		return limit;
	}
}
