/*
 * Callbacks from the download manager toward the UI. They cover status and list changes, progress
 * with preformatted size and percent texts, errors tagged with the downloader version, and other
 * per-bean events.
 */
package com.jaldara.lib.manager.listener;

import com.jaldara.lib.manager.ManagerBean;

/**
 * 下载管理对界面的回调
 */
public interface DownloadWraperListener {

	void onChangeStatus(int id, ManagerBean bean);

	void onDataChanged();

	void onProgress(ManagerBean bean, long progress, long len, String sizeText, String percentText);

	void onError(long downloaderVersion, int errorCode, int status, ManagerBean bean);

	void onDriveChanged(ManagerBean bean);

	void onUrlLoaded(ManagerBean bean);

	void onVCodeCall(String vcode, StringBuilder result);
}
