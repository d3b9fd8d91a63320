/*
 * Declares the controls of one download task: its primary and default addresses, destination path,
 * expected length, progress listener and the start, stop and cancel lifecycle.
 */
package com.jaldara.lib.newdownload;

import com.jaldara.lib.download.FileDownloadListener;

/**
 * 一个下载任务
 */
public interface Downloader<T> {

	boolean isRunning();

	void start();

	void stop();

	void cancel();

	void setUrl(String url);

	void setDefaultUrl(String url);

	void setDriveType(int driveType);

	void setSavePath(String savePath);

	void setListener(FileDownloadListener<T> listener);

	void setContentLength(long contentLength);

	/**
	 * 界面进度回调的最小间隔(毫秒)
	 */
	void setUpdateRate(long updateRate);
}
