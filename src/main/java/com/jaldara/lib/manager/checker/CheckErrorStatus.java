package com.jaldara.lib.manager.checker;

/**
 * 下载前检测的错误状态，ordinal() 作为 -6000 错误的 status 发出
 */
public enum CheckErrorStatus {
	/**
	 * Inserting or reordering constants changes the ordinal codes that listeners receive as
	 * status.
	 */
	NETWORK_DISABLE, NETWORK_GPRS, REQUIRED_ACCOUNT_GOOGLE, REQUIRED_BACKGROUNDDATA, REQUIRED_GOOGLEPLAY, SDCARD_UNENOUGH, SDCARD_UNMOUNTED
}
