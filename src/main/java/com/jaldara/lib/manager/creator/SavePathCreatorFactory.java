/*
 * A shared factory that builds a new creator on each call.
 */
package com.jaldara.lib.manager.creator;

/**
 * 按下载器版本选择保存路径生成器：版本 6 及以下用 SavePathCreatorImpl，之后用 SavePathCreatorV2Impl
 */
public class SavePathCreatorFactory {

	private static final SavePathCreatorFactory INSTANCE = new SavePathCreatorFactory();

	public static SavePathCreatorFactory getInstance() {
		return INSTANCE;
	}

	public SavePathCreator getDownloader(int version) {
		// Version 6 gives SavePathCreatorImpl and 7 gives the V2 creator; zero or negative
		// versions also get the first.
		return version <= 6 ? new SavePathCreatorImpl() : new SavePathCreatorV2Impl();
	}
}
