/*
 * Binds a package's data path elsewhere; MountListener reports int results as success or error.
 */
package com.jaldara.lib.installer.mount;

/**
 * 数据目录绑定挂载
 */
public interface IMount {

	/**
	 * @return 10000 表示成功
	 */
	int bindPath(String packageName, String path);

	interface MountListener {

		void onSuccess(int result);

		void onError(int result);
	}
}
