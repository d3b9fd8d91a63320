/*
 * A runnable that opens the provider on the given file, reads every record and reports exactly one
 * outcome: onLoaded with the list, or onError if either step throws.
 */
package com.jaldara.lib.manager.command;

import android.content.Context;

import com.jaldara.lib.datainterface.domain.Downloadable;
import com.jaldara.lib.manager.databases.DatabaseProvider;
import com.jaldara.lib.manager.db.DatabaseLoadListener;

import java.util.List;

/**
 * 打开下载数据库并读出全部记录
 */
public class InitDataBaseCommand implements Runnable {

	@SuppressWarnings("rawtypes")
	private DatabaseProvider provider;
	private Context context;
	private DatabaseLoadListener listener;
	private String file;

	@SuppressWarnings("rawtypes")
	public InitDataBaseCommand(DatabaseProvider provider, Context context,
			DatabaseLoadListener listener, String file) {
		this.provider = provider;
		this.context = context;
		this.listener = listener;
		this.file = file;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		List<Downloadable> datas;
		try {
			provider.init(context, file);
			datas = provider.queryAll();
		} catch (Throwable e) {
			e.printStackTrace();
			listener.onError();
			return;
		}
		// This call sits outside the try, so an exception thrown by the listener is not turned
		// into a load error.
		listener.onLoaded(datas);
	}
}
