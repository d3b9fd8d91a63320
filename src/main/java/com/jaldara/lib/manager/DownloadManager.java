/*
 * Contract for a manager of Downloadable items kept in two groups, active downloads and history.
 * Each group can be read by item or by index as a ManagerBean, with counts for each group and for
 * running tasks. init receives a DatabaseProvider, a DownloadChecker and DownloadOptions, and
 * isInited reports whether that has happened. Single items can be started, stopped or cancelled,
 * or all can be stopped. The limit, update rate, version and download base path can be changed at
 * run time.
 */
package com.jaldara.lib.manager;

import com.jaldara.lib.datainterface.domain.Downloadable;
import com.jaldara.lib.manager.checker.DownloadChecker;
import com.jaldara.lib.manager.databases.DatabaseProvider;
import com.jaldara.lib.manager.domain.DownloadOptions;
import com.jaldara.lib.manager.listener.DownloadWraperListener;

import java.util.List;

/**
 * 下载管理
 */
public interface DownloadManager {

	void registerWrapListener(DownloadWraperListener listener);

	void unregisterWrapListener(DownloadWraperListener listener);

	void unregisterAllListener();

	void start(Downloadable item);

	/**
	 * @param check 新任务是否先经过 DownloadChecker
	 */
	void start(Downloadable item, boolean check);

	void stop(Downloadable item);

	void cancel(Downloadable item);

	DownloadStatus getStatus(Downloadable item);

	void runWaitItems();

	void stopAll();

	void changeLimit(int limit);

	void release();

	int getRunningCount();

	int getHistoryCount();

	int getDownloadCount();

	boolean isDownloadItem(Downloadable item);

	boolean isHistoryItem(Downloadable item);

	boolean isExists(Downloadable item);

	int getVersion();

	@SuppressWarnings("rawtypes")
	void init(DatabaseProvider provider, DownloadChecker checker, DownloadOptions options);

	boolean isInited();

	int getCount();

	ManagerBean getDownloadBean(Downloadable item);

	ManagerBean getDownloadBeanByIndex(int pos);

	ManagerBean getHistoryBeanByIndex(int pos);

	void deleteHistory(ManagerBean bean);

	void deleteInstallPack(ManagerBean bean);

	ManagerBean getHistoryBean(Downloadable item);

	ManagerBean getRunningItem(int index);

	void addHistory(Downloadable item);

	void setUpdateRate(long updateRate);

	void setVersion(int version);

	void changeDownloadPath(String downloadBasePath);

	boolean haveHistoryItem(String packageName);

	ManagerBean getHistoryItem(String packageName);

	List<ManagerBean> getNetErrorTask();
}
