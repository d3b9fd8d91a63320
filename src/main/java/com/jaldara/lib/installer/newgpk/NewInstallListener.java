/*
 * Callbacks an install task sends for an item of type T: prepare, progress with overall and
 * per-entry sizes, manifest attributes with the APK path, verification, APK install, success,
 * cancel and error.
 */
package com.jaldara.lib.installer.newgpk;

import com.jaldara.lib.installer.gpk.domain.Mainifest;

/**
 * 安装任务的回调，调用顺序见 NewInstallTask
 */
public interface NewInstallListener<T> {

	/**
	 * 读出清单后是否继续安装
	 */
	boolean continueProcess();

	void onSuccess(T bean, Boolean silent);

	void onCancel(T bean);

	void verifyComplete(T bean);

	void onError(Integer code, Throwable ex, T bean);

	void onLoadAttributes(T bean, Mainifest mainifest, String apkPath);

	void onPrepare(Boolean silent, T bean);

	void notifyData();

	void onProgress(Long progress, Long totalSize, Long currentItemSize, Long currentItemLoadedLength, T bean);

	void onInstallApk(T bean);

	void onLaunchSystemInstall(T bean);
}
