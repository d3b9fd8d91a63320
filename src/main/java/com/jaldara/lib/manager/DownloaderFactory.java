/*
 * A single shared factory; getDownloader wraps the given bean in a new DownloadTask on each call
 * and never reads the version argument.
 */
package com.jaldara.lib.manager;

import com.jaldara.lib.download.DownloadTask;
import com.jaldara.lib.newdownload.Downloader;

/**
 * 下载器工厂。版本 6 和 7 用同一个分块下载器，版本只决定保存路径的命名。
 */
public class DownloaderFactory {

	private static final DownloaderFactory INSTANCE = new DownloaderFactory();

	public static DownloaderFactory getInstance() {
		return INSTANCE;
	}

	public Downloader<ManagerBean> getDownloader(int version, ManagerBean bean) {
		return new DownloadTask<ManagerBean>(bean);
	}
}
