/*
 * Contract for installing beans. install queues a bean, and isWait and isRunning report where it
 * stands. Progress goes to the registered NewInstallListeners, and parseGPK reads a bean's
 * package.
 */
package com.jaldara.lib.manager;

import com.jaldara.lib.installer.gpk.domain.Mainifest;
import com.jaldara.lib.installer.newgpk.NewInstallListener;

/**
 * 安装管理，一次安装一个
 */
public interface InstallManager {

	void registerListener(NewInstallListener<ManagerBean> listener);

	void unregisterListener(NewInstallListener<ManagerBean> listener);

	void install(ManagerBean bean);

	void stop(ManagerBean bean);

	boolean isWait(ManagerBean bean);

	boolean isRunning(ManagerBean bean);

	void notifyData();

	int getRunningCount();

	/**
	 * 读出 .gpk 的清单和图标，失败时返回 null
	 */
	Mainifest parseGPK(ManagerBean bean);

	void runWaitItems();

	ManagerBean[] getRunningBeans();
}
