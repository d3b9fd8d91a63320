/*
 * Callbacks a downloader calls for one item of caller type T. Separate methods cover start, stop,
 * cancel, error and completion, and progress reports bytes done against a length. onShowVCode
 * receives a code together with a StringBuilder for the result.
 */
package com.jaldara.lib.download;

/**
 * 下载器回调。xxxPrepare 在下载线程调用，其余在主线程调用。
 */
public interface FileDownloadListener<T> {

	void onPrepare(T data);

	void onStarting(T data);

	void onStarted(T data);

	void onLoadContentLength(long contentLength, T data);

	void onStoping(T data);

	void onStopPrepare(T data);

	void onStoped(T data);

	void onErrorPrepare(T data);

	void onProgressPrepare(long progress, long len, T data);

	void onProgress(long progress, long len, T data);

	void onCanceling(T data);

	void onCancelPrepare(T data);

	void onCanceled(T data);

	void onError(Integer errorCode, Integer status, String ex, T data);

	void onCompletePrepare(T data);

	void onComplete(T data);

	void onDriveChange(T data);

	void onUrlLoaded(T data, String url);

	void onShowVCode(String vcode, StringBuilder result);
}
