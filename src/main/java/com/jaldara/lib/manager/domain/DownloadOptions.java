/*
 * Plain public fields with only Java's defaults (null and false), which the caller fills in before
 * handing them to the download manager.
 */
package com.jaldara.lib.manager.domain;

import com.jaldara.lib.manager.DownloadLimiter;
import com.jaldara.lib.manager.listener.DownloadManagerListener;

/**
 * 下载管理的参数
 */
public class DownloadOptions {

	/** 文件下载目录 */
	public String downloadBasePath;

	public DownloadLimiter limiter;

	/** 不能为空，数据库初始化结果回调 */
	public DownloadManagerListener managerListener;

	/** 下载时持有 WakeLock */
	public boolean keepWakelock;

	/** 数据库载入后在 wifi 下自动继续未完成的下载 */
	public boolean wifiAutoDown;
}
