/*
 * Extends the base uninstaller so that it can first wipe a package's recorded data folders on
 * shared storage and then remove the package, with one SimpleDialog showing each stage. A
 * preference entry keyed by the package name holds a serialized DataInfo; excute parses it, asks
 * for confirmation with the app name and formatted size, and on confirm hands a DeleteAsync task
 * to a thread pool. The worker deletes every collected file and directory, clears the entry, and
 * reports PROGRESS and DELETECOMPLETE through wrap to mHandler. The handler forwards these to
 * listener2 and then starts the base uninstall, whose callbacks reach listener2 through the
 * listener field.
 */
package com.jaldara.lib.installer.uninstall.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.jaldara.lib.installer.R;
import com.jaldara.lib.utils.PreferencesUtils;
import com.jaldara.lib.utils.SystemApiUtil;
import com.jaldara.lib.utils.ThreadPoolFactory;
import com.jaldara.lib.view.dialog.SimpleDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UninstallAndDeleteData extends UninstallImpl {
	private SimpleDialog dialog;
	/**
	 * Turns the stored preference string into a DataInfo; excute treats a thrown exception or a
	 * null result as no data to delete.
	 */
	private LoadData<DataInfo, String> loadData = new LoadData.DefaultLoadData();
	private AsyncUninstallListener2 listener2;

	public UninstallAndDeleteData(Context context) {
		super(context);
		dialog = new SimpleDialog(context);
		// Returning true consumes every key, including back; with outside touches also ignored,
		// only the buttons or listener callbacks close the dialog.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		// Field initializers run right after super(context), so listener and mHandler are already
		// built here.
		setListener(listener);

		// The default listener drives this same dialog through the delete and uninstall stages.
		listener2 = new DefaultAsyncUninstallListener2Impl(dialog);
	}

	public UninstallAndDeleteData(SimpleDialog dialog) {
		super(dialog.getContext());
		this.dialog = dialog;
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		dialog.setCanceledOnTouchOutside(false);

		listener2 = new DefaultAsyncUninstallListener2Impl(dialog);
	}

	public UninstallAndDeleteData(Context context, AsyncUninstallListener2 listener2) {
		// this(context) first installs the default listener2; the line below replaces it, and
		// listener picks up the new one because it reads the field on each call.
		this(context);
		this.listener2 = listener2;
	}

	public SimpleDialog getDialog() {
		return dialog;
	}

	public UninstallAndDeleteData(SimpleDialog dialog, AsyncUninstallListener2 listener2) {
		this(dialog.getContext());
		this.listener2 = listener2;
	}

	/**
	 * wrap forwards only these two codes to mHandler; every other code is left to super.wrap
	 * alone.
	 */
	protected static final int PROGRESS = -3337;
	protected static final int DELETECOMPLETE = -3338;

	@Override
	protected void wrap(int what, int arg1, int arg2, Object obj) {
		super.wrap(what, arg1, arg2, obj);
		if (what == PROGRESS) {
			// DeleteAsync calls wrap from a pool thread, so posting to mHandler runs listener2 on
			// the handler's thread instead.
			Message.obtain(this.mHandler, what, arg1, arg2, obj).sendToTarget();
		} else if (what == DELETECOMPLETE) {
			Message.obtain(this.mHandler, what, arg1, arg2, obj).sendToTarget();
		}
	}

	/**
	 * Adapter passing the base uninstall callbacks to whatever listener2 holds at call time, so
	 * setListener2 takes effect without re-registering.
	 */
	protected AsyncUninstallListener listener = new AsyncUninstallListener() {
		@Override
		public void onStart(String packageName, boolean isSlient) {
			listener2.onStart(packageName, isSlient);
		}

		@Override
		public void onComplete(String packageName, boolean isSlient) {
			listener2.onComplete(packageName, isSlient);
		}

		@Override
		public void onError(String packageName, int errorCode) {
			Toast.makeText(context,R.string.uninstall_complete_api,Toast.LENGTH_SHORT).show();
			listener2.onError(packageName, errorCode);
		}
	};
	protected Handler mHandler = new UninstalHandler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 is the index of the file about to be deleted and arg2 the total count.
			if (msg.what == PROGRESS) {
				if (listener2 != null) {
					listener2.onProgress(msg.arg1, msg.arg2);
				}
			} else if (msg.what == DELETECOMPLETE) {
				// obj carries the package name; the callback and the following uninstall both
				// happen only while listener2 is set.
				if (listener2 != null) {
					String packageName = (String) msg.obj;
					listener2.onDeleteComplete(packageName);
					// data is gone, now uninstall the package itself
					UninstallAndDeleteData.super.excute(packageName, UninstallAndDeleteData.isRooted());
				}
			}
		}
	};

	public AsyncUninstallListener2 getListener2() {
		return listener2;
	}

	public void setListener2(AsyncUninstallListener2 listener2) {
		this.listener2 = listener2;
	}

	@Override
	public void excute(String packageName) {
		// Root status chooses the branch in the overload below.
		excute(packageName, isRooted());
	}

	@Override
	public void excute(final String packageName, final boolean haveRoot) {
		String json = PreferencesUtils.loadPrefString(context, packageName);

		// No stored record means there is nothing to wipe, so only the package is removed.
		if (TextUtils.isEmpty(json)) {
			if (haveRoot) {
				String appName = SystemApiUtil.queryAppName(
						context.getPackageManager(), packageName);
				dialog.setInfo(context.getString(R.string.uninstall_deletedata_uninstall_confirm, appName));

				dialog.showButton1();
				dialog.setButton1(R.string.uninstall_btn_uninstall, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The qualified outer super call skips this override, so the preference
						// lookup and dialog are not repeated.
						UninstallAndDeleteData.super.excute(packageName, haveRoot);
						dialog.dismiss();
					}
				});

				dialog.showButton2();
				dialog.setButton2(R.string.uninstall_btn_left, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else {
				// Without root the base uninstall starts directly, with no confirmation dialog
				// from this class.
				super.excute(packageName, haveRoot);
			}

		} else {

			DataInfo info = null;
			try {
				info = loadData.Load(json);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A record that fails to parse falls back to a plain uninstall.
			if (info == null) {
				super.excute(packageName, haveRoot);
			} else {
				final String size = Formatter.formatFileSize(
						context, info.getSize());
				final String appName = SystemApiUtil.queryAppName(
						context.getPackageManager(), packageName);
				dialog.setInfo(context.getString(R.string.uninstall_deldata, appName, size));

				// One task is built per dialog; the button hides once pressed, so it is sent to the
				// pool once.
				final DeleteAsync deleteAsync = new DeleteAsync(info, packageName);

				dialog.showButton1();
				dialog.setButton1(R.string.uninstall_btn_right, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the default listener needs the name and size, for the final summary
						// in its onComplete.
						if (listener2 instanceof DefaultAsyncUninstallListener2Impl) {
							((DefaultAsyncUninstallListener2Impl) listener2).setAppName(appName);
							((DefaultAsyncUninstallListener2Impl) listener2).setSize(size);
						}

						// Called before the task is queued, so the start text is shown before any
						// progress message arrives.
						listener2.onDeleteStart();
						dialog.hideButton1();

						ThreadPoolFactory.defaultInstance().execute(deleteAsync);
					}
				});

				dialog.showButton2();
				dialog.setButton2(R.string.uninstall_btn_left, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}

	// The storage root and the shared android/data and android/obb folders must never be wiped.
	private static boolean unableDelete(String path) {
		final String cardPath = Environment.getExternalStorageDirectory()
				.getPath().toLowerCase();
		final String newpath = path.toLowerCase();

		return newpath.equals(cardPath)
				|| newpath.equals(cardPath + File.separator + "android"
						+ File.separator + "data")
				|| newpath.equals(cardPath + File.separator + "android"
						+ File.separator + "obb");
	}

	/**
	 * Runs on a pool thread and reaches the UI only through wrap.
	 */
	private class DeleteAsync implements Runnable {
		private DataInfo info;
		private String packageName;

		public DeleteAsync(DataInfo info, String packageName) {
			super();
			this.info = info;
			this.packageName = packageName;
		}

		@Override
		public void run() {
			String[] paths = info.getPath();
			// Shared by all paths; it stays null until a path passes the checks.
			List<File> list = null;

			Log.i("DeleteAsync", "run0/");

			for (String path : paths) {
				Log.i("DeleteAsync", "run1/" + path);

				// isFileExitAndNotEmpty passes any existing directory whose listing succeeds,
				// empty ones included; a plain file lists as null and is skipped.
				if (!unableDelete(path) && isFileExitAndNotEmpty(path)) {
					Log.i("DeleteAsync", "run2/" + path);

					// files first, then directories deepest-first so each is empty when deleted
					list = getFiles(list, path);
					// getFilesDir lists a parent before its children, so for a holding b, which
					// holds c, plus d, the order a, b, c, d reverses to d, c, b, a.
					List<File> dirs = getFilesDir(null, path);
					Collections.reverse(dirs);
					list.addAll(dirs);
				}
			}
			// With no qualifying path the loop does nothing, yet the record is still cleared and
			// completion still sent.
			if (list == null) {
				list = new ArrayList<File>();
			}

			int len = list.size(), count = 0;
			long start = System.currentTimeMillis();
			for (File file : list) {
				Log.i("DeleteAsync", "run3/");

				// Progress is sent before each delete, so three entries report 0/3, 1/3 and 2/3;
				// 3/3 is never sent.
				wrap(PROGRESS, count++, len, null);
				// The delete result is ignored; an entry that cannot be removed still counts
				// toward progress.
				file.delete();
			}

			Log.i("DeleteAsync", "run3/");

			System.out.println("end Time"
					+ (System.currentTimeMillis() - start) / 1000);
			// Writes null under the package key, so the record no longer holds the data just
			// deleted.
			PreferencesUtils.savePrefString(context, this.packageName, null);

			Log.i("test", this.packageName + "data delete");
			// The handler reacts by calling listener2.onDeleteComplete and starting the base
			// uninstall.
			wrap(DELETECOMPLETE, 0, 0, this.packageName);
		}
	}

	private static boolean isFileExitAndNotEmpty(String path) {
		File dir = new File(path);
		if (dir.exists() && dir.list() != null)
			return true;
		return false;
	}

	/**
	 * Depth-first walk adding only non-directory entries to the list given, or to a new one when
	 * it is null; a path that is not a directory, even a missing one, is added itself.
	 */
	public static List<File> getFiles(List<File> files, String path) {
		if (files == null)
			files = new ArrayList<File>();
		File file = new File(path);
		if (file.isDirectory()) {
			// listFiles returns null when the directory cannot be read; such a branch is skipped.
			File list[] = file.listFiles();
			if (list != null)
				for (File tempFile : list) {
					getFiles(files, tempFile.getAbsolutePath());
				}
		} else {
			files.add(file);
		}

		return files;
	}

	/**
	 * Collects only directories, each before its contents, starting with the path itself when it
	 * is a directory.
	 */
	public static List<File> getFilesDir(List<File> files, String path) {
		if (files == null)
			files = new ArrayList<File>();
		File file = new File(path);
		if (file.isDirectory()) {
			files.add(file);
			File list[] = file.listFiles();
			if (list != null)
				for (File tempFile : list) {
					getFilesDir(files, tempFile.getAbsolutePath());
				}
		}

		return files;
	}

	/**
	 * Drives one SimpleDialog through the stages; appName and size stay null unless excute's
	 * confirm button set them.
	 */
	public static class DefaultAsyncUninstallListener2Impl implements AsyncUninstallListener2 {
		private SimpleDialog dialog;
		private String size = null;
		private String appName = null;

		public DefaultAsyncUninstallListener2Impl(SimpleDialog dialog) {
			super();
			this.dialog = dialog;
		}

		public SimpleDialog getDialog() {
			return dialog;
		}

		public void setDialog(SimpleDialog dialog) {
			this.dialog = dialog;
		}

		public String getSize() {
			return size;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public String getAppName() {
			return appName;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}

		@Override
		public void onDeleteStart() {
			dialog.setInfo(R.string.uninstall_deletedata_start);

			// Shows the dialog again if it was dismissed before the delete started.
			if (!dialog.isShowing())
				dialog.show();
		}

		@Override
		public void onProgress(int current, int length) {
			dialog.setInfo(dialog.getContext().getString(R.string.mzw_receiver_uninstall_dialog_clear_progress_desc, current, length));
		}

		@Override
		public void onDeleteComplete(String packageName) {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}

		@Override
		public void onStart(String packageName, boolean isSlient) {
			// When isSlient is true the dialog stays up without buttons during the uninstall;
			// otherwise it closes.
			if (isSlient) {
				dialog.setInfo(R.string.uninstall_deletedata_sucess);
				dialog.hideButton1();
				dialog.hideButton2();
				dialog.show();
			} else
				dialog.dismiss();
		}

		@Override
		public void onComplete(String packageName, boolean isSlient) {
			if (isSlient) {
				// An empty size means no data deletion went through this listener, so the dialog
				// is left as it is.
				if (!TextUtils.isEmpty(size)) {
					dialog.setInfo(dialog.getContext().getString(R.string.uninstall_deletedata_all_sucess, appName, size));
					dialog.setButton1(R.string.uninstall_btn_back, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.showButton1();
					dialog.hideButton2();
					Context context = dialog.getContext();

					boolean showDialog = true;

					if (!dialog.isShowing()) {
						// Skips showing when the context is an Activity that is finishing.
						if (context instanceof Activity) {
							if (((Activity) context).isFinishing()) {
								showDialog = false;
							}
						}
						if (showDialog)
							dialog.show();
					}
				}
			}
		}

		@Override
		public void onError(String packageName, int errorCode) {
			dialog.dismiss();
		}
	}

	/**
	 * Adds the delete stages to the uninstall callbacks: onDeleteStart, onProgress once per entry,
	 * then onDeleteComplete, then the base uninstall's callbacks through listener.
	 */
	public static interface AsyncUninstallListener2 extends AsyncUninstallListener {
		public void onDeleteStart();

		public void onProgress(int current, int length);

		public void onDeleteComplete(String packageName);
	}

}
