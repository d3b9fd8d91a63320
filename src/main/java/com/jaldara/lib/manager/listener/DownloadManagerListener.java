/*
 * Told whether the download database loaded or failed to load.
 */
package com.jaldara.lib.manager.listener;

/**
 * 下载数据库初始化结果
 */
public interface DownloadManagerListener {

	void onDatabaseInited();

	void onDatabaseInitedError();
}
