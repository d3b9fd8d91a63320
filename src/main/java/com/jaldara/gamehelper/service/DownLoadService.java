/*
 * Background service that sets up the shared Session when it is created. On start commands whose
 * action is the app's package name plus "_start" or "_install", it resumes waiting downloads or
 * installs through the session's managers. Destroying the service exits the whole process.
 */
package com.jaldara.gamehelper.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jaldara.gamehelper.savefile.Session;

public class DownLoadService extends Service {
	
	/**
	 * Set in onCreate after the session is ready and cleared in onDestroy, so a null value means
	 * no live service.
	 */
	public static DownLoadService INSTANCE = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Session.initSession(this);
		INSTANCE = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			INSTANCE = null;
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no action, so the default handling is used and no queue is
		// resumed.
		if (intent == null) {
			 return super.onStartCommand(intent, flags, startId);
		} else {
			String action = intent.getAction();

			// 执行等待中的下载
			if ((getPackageName() + "_start").equals(action)) {
				Session.getInstance().getmDownloadManager().runWaitItems();
			}
			// 执行等待中的安装
			if ((getPackageName() + "_install").equals(action)) {
				Session.getInstance().getmInstallManager().runWaitItems();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
