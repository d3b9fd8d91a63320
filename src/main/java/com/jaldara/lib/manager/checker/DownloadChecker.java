/*
 * One condition tested before a download starts; a non-null result names the condition that
 * failed.
 */
package com.jaldara.lib.manager.checker;

import android.content.Context;

import com.jaldara.lib.datainterface.domain.Downloadable;
import com.jaldara.lib.manager.DownloadManager;

/**
 * 下载条件检测器，返回 null 表示可以下载
 */
public interface DownloadChecker {

	CheckErrorStatus check(Context context, Downloadable downloadable, DownloadManager manager);
}
