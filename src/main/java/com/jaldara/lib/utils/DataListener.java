/*
 * Callback contract for data loading, with methods for preparation, progress, completion, error
 * and cancellation. The RESULT_ constants are outcome codes passed to onError. GeneralDataListener
 * implements every method as a no-op, so callers can subclass it and override only what they need.
 */
package com.jaldara.lib.utils;

/**
 * 数据监听器
 */
public interface DataListener {
	/**
	 * The codes are chained, giving SUCCESS 1, CANCEL 2, ERROR 3 and NONE 4; inserting a code
	 * shifts every one after it.
	 */
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_CANCEL = RESULT_SUCCESS + 1;
	public static final int RESULT_ERROR = RESULT_CANCEL + 1;
	public static final int RESULT_NONE = RESULT_ERROR + 1;

	/**
	 * 数据加载前执行
	 */
	public void onPrepare();

	/**
	 * 数据有变动
	 */
	public void onProgress(long max, long process);

	/**
	 * 数据返回出错
	 * 
	 * @param resultCode
	 *            结果码
	 * @param throwable
	 *            异常
	 * @param data
	 *            数据
	 */
	public void onError(int resultCode, Throwable throwable, Object data);

	public void onCompleting(Object data);

	/**
	 * 数据返回成功
	 * 
	 * @param data
	 *            数据对象
	 */
	public void onComplete(Object data);

	/**
	 * 数据被取消
	 */
	public void onCancel();

	/**
	 * 数据加载进度
	 */
	public interface ProgressDataListener {
		/**
		 * Takes int values plus an extra object, unlike DataListener.onProgress; DataListener does
		 * not extend it, so it must be implemented separately.
		 */
		public void onProgress(int max, int process, Object progressDivide);

	}

	public static class GeneralDataListener implements DataListener {

		@Override
		public void onPrepare() {

		}

		@Override
		public void onProgress(long max, long process) {

		}

		@Override
		public void onError(int resultCode, Throwable throwable, Object data) {

		}

		@Override
		public void onCompleting(Object data) {

		}

		@Override
		public void onComplete(Object data) {

		}

		@Override
		public void onCancel() {

		}
	}
}
