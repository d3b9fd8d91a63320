/*
 * Runs a game package install off the UI thread. A plain APK path is installed directly. A patch
 * entry can rebuild the APK from the installed copy. An archive is unpacked into a per-package
 * temp folder, and its encrypted manifest is decrypted, parsed and optionally verified. Its data
 * is then extracted to storage and its APK installed, silently with root or through the system
 * installer. installGpk returns an integer code that onPostExecute maps to listener callbacks
 * (1000 success, 2000 cancel, any other non-zero error, 0 nothing), while progress flows through
 * publish and onProgressUpdate and stop sets a shared flag polled between steps.
 */
package com.jaldara.lib.installer.newgpk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.jaldara.lib.config.ConfigConstants;
import com.jaldara.lib.config.MzwConfig;
import com.jaldara.lib.datainterface.domain.FilePath;
import com.jaldara.lib.datainterface.domain.GameItem;
import com.jaldara.lib.datainterface.domain.Installable;
import com.jaldara.lib.installer.apken.ApkEN;
import com.jaldara.lib.installer.gpk.domain.Mainifest;
import com.jaldara.lib.installer.gpk.utils.ParseUtils;
import com.jaldara.lib.installer.gpk.utils.ShellUtils;
import com.jaldara.lib.installer.mount.Mount;
import com.jaldara.lib.utils.CmdUtils;
import com.jaldara.lib.utils.FileUtils;
import com.jaldara.lib.utils.PreferencesUtils;
import com.jaldara.lib.utils.SDCardUtils;
import com.jaldara.lib.utils.SystemApiUtil;
import com.jaldara.lib.utils.core.security.Base;
import com.jaldara.lib.utils.core.security.SecurityUtils;
import com.jaldara.updateapp.PatchClient;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * GPK安装任务
 * 
 * 调用完installGpk方法后，会有以下几种结果:<br>
 * 1、解压出mainifest.dat和application.apk并解析后，<br>
 *    调用installListener.onLoadAttributes(bean, mainifest, apkPath);方法<br>
 *    ，再由installListener.continueProcess()决定是否继续执行<br>
 *    
 * 2、打开系统安装界面时，调用<br>
 *    installListener.onLaunchSystemInstall(bean);<br>
 * 
 * 3、若完成所有逻辑，执行<br>
 *    installListener.onSuccess(bean, silent);<br>
 * 
 * 解压过程中回传进度数据，执行:<br>
 *    installListener.onProgress(progress, totalSize, zeSize, current, bean);<br>
 * 
 * 运行中，用户取消安装，执行方法:<br>
 *    installListener.onCancel(bean);<br>
 *    
 * 安装时，发生异常，执行:<br>
 *    installListener.onError(code, ex, bean);<br>
 * 
 */
@SuppressLint("DefaultLocale")
public class NewInstallTask extends AsyncTask<NewInstallListener<Installable>, Long, Integer> {

	private Context context;
	private String gpkPath;
	private boolean verify;
	/**
	 * Per-package extraction folder under the gpk download folder; assigned only in the archive
	 * branch of installGpk and read by DeleteThread.
	 */
	private File tempFile;
	private NewInstallListener<Installable> installListener;
	private boolean silent;
	private Installable bean;
	private String packageName;
	/**
	 * Throwable caught by installGpk and handed to onError on the UI thread; stays null for error
	 * codes returned without an exception.
	 */
	private Throwable ex;
	/**
	 * Set to true whenever the system installer is opened and reset at the start of each
	 * installGpk run.
	 */
	private boolean launchSystemInstall;
	/**
	 * When false, the archive is verified and extracted but no APK install starts, and the
	 * signature comparison is skipped.
	 */
	private boolean install;
	/**
	 * Cancellation flag written by stop() from any thread and polled by installGpk between steps;
	 * atomic so the background thread sees the change.
	 */
	private AtomicBoolean stoped;

	public NewInstallTask(Context context, Installable bean, String gpkPath,
			boolean verify, String packageName, boolean silent) {
		// Defaults install to true, so the full flow including the APK install runs.
		this(context, bean, gpkPath, verify, packageName, silent, true);
	}

	/**
	 * install 为 false 时只校验并解压数据，不安装apk
	 */
	public NewInstallTask(Context context, Installable bean, String gpkPath,
			boolean verify, String packageName, boolean silent, boolean install) {
		this.context = context;
		this.bean = bean;
		this.gpkPath = gpkPath;
		this.verify = verify;
		this.packageName = packageName;
		this.silent = silent;
		this.install = install;
		stoped = new AtomicBoolean(false);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected Integer doInBackground(NewInstallListener<Installable>... params) {
		// Only the first listener is used; it is kept in the field so onPostExecute and
		// onProgressUpdate can reach it.
		installListener = params[0];
		return installGpk(installListener);
	}

	public boolean isStoped() {
		return stoped.get();
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Runs on the UI thread with the code from installGpk; 0 (the user declined in
		// continueProcess) fires no callback, and an exception thrown by a listener is printed
		// instead of propagating.
		try {
			if (result != 0) {
				if (result == 1000) {
					installListener.onSuccess(this.bean, silent);
				} else if (result == 2000) {
					installListener.onCancel(this.bean);
				} else {
					installListener.onError(result, ex, this.bean);
				}
			}
		} catch (Throwable ignore) {
			ignore.printStackTrace();
		}
	}

	/**
	 * Returns true, allowing the install, when the expected signature is empty, contains
	 * "exception" in any letter case, or no MD5 can be read for the installed package; otherwise
	 * the two MD5 strings must match exactly. Example: a package that is not installed yields ""
	 * here and passes.
	 */
	private boolean isEquallySignature(String signature, String packageName) {
		if ((TextUtils.isEmpty(signature)) || (signature.toLowerCase().contains("exception")))
			return true;
		else {
			String localSign = getSignatureMD5(packageName);
			if (!TextUtils.isEmpty(localSign))
				return signature.equals(localSign);
			return true;
		}
	}

	/**
	 * MD5 of the first signing certificate's char string for an installed package, or an empty
	 * string when the package is not found.
	 */
	private String getSignatureMD5(String packageName) {
		String signature = "";
		PackageManager packageManager = this.context.getPackageManager();
		try {
			PackageInfo pInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			signature = SecurityUtils.getMd5(pInfo.signatures[0].toCharsString(), "UTF-8");
		} catch (PackageManager.NameNotFoundException localNameNotFoundException) {
			return signature;
		}
		return signature;
	}

	/**
	 * 安装gpk
	 */
	@SuppressLint("NewApi")
	public int installGpk(NewInstallListener<Installable> installListener) {
		// The whole flow sits in one try, so any throwable becomes code 1006 with ex recorded;
		// early returns pass their own codes straight to onPostExecute.
		try {
			int result = 0;
			this.launchSystemInstall = false;
			// onPrepare fires before any check, so the listener hears of every attempt, including
			// ones that then fail on storage state.
			installListener.onPrepare(silent, this.bean);
			String sdcardState = Environment.getExternalStorageState();
			// Unmounted external storage yields 1007 and nothing else runs.
			if (!Environment.MEDIA_MOUNTED.equals(sdcardState))
				result = 1007;
			else {
				// The item is cast to GameItem without a type check, so another item type ends in
				// the catch with 1006.
				GameItem item = (GameItem) this.bean.getItem();
				if (install) {
					// A signature mismatch with the installed copy returns 1014 before any file is
					// touched.
					boolean isEquallySignature = isEquallySignature(item.getSignature(), packageName);
					if (!isEquallySignature)
						return 1014;
				}

				// Extraction root is <external storage>/jaldara/<host package name>/gpk/, created
				// when absent.
				File downloadFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/jaldara/" + (context.getPackageName()) + "/gpk/");
				if (!downloadFolder.exists()) {
					downloadFolder.mkdirs();
				}
				String pkgName = ((GameItem) this.bean.getItem()).getPackagename();
				if (TextUtils.isEmpty(pkgName)) {
					// Without a package name, the current time in milliseconds names the temp
					// folder.
					pkgName = String.valueOf(System.currentTimeMillis());
				}

				File gpkFile = new File(gpkPath);
				if (!gpkFile.exists()) {
					return 1001; // GPK文件不存在
				} else {
					{
						// 寻找是否有补丁包的机会
						FilePath fPath = null;
						// Picks the first file entry of type 4 as the patch candidate; the patch
						// route is tried only if the game is already installed.
						if ((bean.getItem()!=null)&&(bean.getItem() instanceof GameItem)) {
							List<FilePath> files = ((GameItem) bean.getItem()).getFiles();
							if(files!=null&&!files.isEmpty()){
								for (FilePath filePath : files) {
									if (filePath.getFileType() == 4) {
										fPath = filePath;
										break;
									}
								}
							}
						}
						// a patch is applied to the installed game only; otherwise the whole package installs
						if (fPath!=null && SystemApiUtil.isAppInstall(context.getPackageManager(), pkgName)) {
							// The patch path names a folder; the rebuilt APK goes there as
							// <pkgName>.apk and, if already present, is installed at once without
							// patching again.
							String cacheDirPath = fPath.getPath();
							String targetPath = cacheDirPath + File.separator + pkgName +".apk";
							File targetFile = new File(targetPath);
							if (targetFile.exists()) {
								return installApk(targetFile, installListener);
							}
							// The installed APK (sourceDir) is the base that PatchClient combines
							// with the patch into targetPath; a patch failure returns 1006 without
							// setting ex, and a missing patch file falls through to the normal
							// install.
							ApplicationInfo sourceInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
							String sourcePath = sourceInfo.sourceDir;
							File patchFile = new File(cacheDirPath + File.separator + fPath.getFileName());
							if (patchFile.exists()) {
								try {
									PatchClient.applyPatch(sourcePath, targetPath, patchFile.getAbsolutePath());
									return installApk(targetFile, installListener);
								} catch (Exception e) {
									return 1006;
								}
							}
						}
					}
					// A path ending in ".apk" skips all extraction and installs directly.
					if(gpkPath.endsWith(".apk")){
						result = installApk(gpkFile, installListener);
					}else{
						tempFile = new File(downloadFolder, pkgName);
						// Both branches create the folder; an existing one is reused as is.
						if (tempFile.exists()) {
							tempFile.mkdirs();
						} else {
							tempFile.mkdirs();
						}
						/**
						 * 安装流程： 
						 * 1、解压mainifest.dat，得到有效的gpk包相关信息及安装包依赖的所有文件列表 
						 * 2、解压application.apk，得到有效的apk包
						 * 3、校验文件
						 * 4、校验成功，复制/obb/包名和/data/包名两个文件夹
						 * 5、安装apk
						 */
						NewZipUtils.zipToFile(gpkFile.getAbsolutePath(),
								tempFile.getAbsolutePath(), "mainifest.dat",
								this); // 1

						// Cancellation is checked after each extraction so a stop before parsing
						// returns 2000.
						if (isStoped()) {
							return 2000;
						}

						NewZipUtils.zipToFile(gpkFile.getAbsolutePath(),
								tempFile.getAbsolutePath(), "application.apk",
								this); // 2

						if (isStoped()) {
							return 2000;
						}

						// The manifest is Base-decoded, then decrypted, then read as GBK text
						// before JSON parsing.
						byte[] data = SecurityUtils.decrypt(Base
								.decode(FileUtils.readFile(tempFile
										.getAbsolutePath() + "/mainifest.dat")));

						String mainifestStr = new String(data, "gbk");
						System.out.println(mainifestStr);

						Mainifest mainifest = ParseUtils.jsonTransMainifest(mainifestStr);

						String apkPath = tempFile.getAbsolutePath() + "/application.apk";

						// The extracted APK is decoded in place when ApkEN reports it needs it, so
						// later steps read the decoded file at the same path.
						if (ApkEN.needDecode(apkPath))
							ApkEN.decode(apkPath);

						installListener.onLoadAttributes(this.bean, mainifest, apkPath); // 用户界面展示数据

						// Returning false ends the task with 0, which onPostExecute ignores; the
						// temp folder is left in place.
						if (!installListener.continueProcess()) {
							return 0;
						}

						// Data size computed from the archive; stored on the bean and reused for
						// the free-space check and the saved record.
						long zeSize = NewZipUtils.calcuteDataSize(gpkFile.getAbsolutePath());
						this.bean.setSize(zeSize);
						// With verify on, checkGpk must return 1000; any other code becomes the
						// task result.
						if (verify) {
							result = ParseUtils.checkGpk(this.context, mainifest,
									gpkFile); // 3

							if (result != 1000) {
								return result;
							}
						}

						if (isStoped()) {
							return 2000;
						}

						installListener.verifyComplete(this.bean);

						String savePath = mainifest.getCopyPath()
								.replace("\\", "/");
						// Appends "/obb/<pkg>/" or "/data/<pkg>/" from getRealDataPath to the
						// manifest copy path, or nothing when the archive has no such entries.
						String realDataPath = savePath + getRealDataPath(gpkPath, pkgName);

						if (isStoped()) {
							return 2000;
						}

						// On API 18 and above the external-mount setting is saved as false before
						// it is read below.
						if (Build.VERSION.SDK_INT >= 18) {
							String path = "/data/media/0/Android/data/"
									+ pkgName;
							if (new File(path).exists()) {
								Mount.operateSamang(context, path);
							}
							MzwConfig config = MzwConfig.getInstance();
							config.saveValue(
									ConfigConstants.SETTINGS_EXTERNAL_MOUNT
											.getKey(), Boolean.valueOf(false));
						}

						// 双存储、开启挂载且上次挂载成功时才做绑定操作
						MzwConfig config = MzwConfig.getInstance();
						boolean isMount = ((Boolean) config.getValue(ConfigConstants.SETTINGS_EXTERNAL_MOUNT.getKey()))
								.booleanValue();
						int lasttime_install_success = ((Integer) config.getValue("mount_success"))
								.intValue();
						// Binding needs two storages, mount enabled and a last result of 1. Every
						// branch saves a JSON record {"size":n,"paths":[...]} under the package
						// name, and a bindPath result of 10000 adds the bind path as a second
						// entry. Any other result saves only the data path and returns 1013.
						if (SDCardUtils.have2Space(context) && isMount) {
							if (lasttime_install_success == 1) {
								Mount mount = new Mount(context, config);
								int rt = mount
										.bindPath(
												((GameItem) this.bean.getItem())
														.getPackagename(),
												Mount.checkMountPath(realDataPath));

								if (rt == 10000) {
									String bindPath = SDCardUtils.getExStorageDirectory(
											this.context, true)
											.getPath()
											+ "/MzwExMount/"
											+ Mount.subDatapath(realDataPath);
									PreferencesUtils
											.savePrefString(this.context, ((GameItem) this.bean
													.getItem())
													.getPackagename(),
													"{\"size\":" + zeSize
													+ ",\"paths\":[\""
													+ realDataPath
													+ "\",\""
													+ bindPath
													+ "\"]}");

								} else {
									PreferencesUtils
											.savePrefString(this.context, ((GameItem) this.bean
													.getItem())
													.getPackagename(),
													"{\"size\":" + zeSize
													+ ",\"paths\":[\""
													+ realDataPath
													+ "\"]}");

									return 1013;
								}

							} else {

								PreferencesUtils
										.savePrefString(this.context, ((GameItem) this.bean
												.getItem()).getPackagename(),
												"{\"size\":" + zeSize
												+ ",\"paths\":[\""
												+ realDataPath + "\"]}");

							}
						} else {
							PreferencesUtils
									.savePrefString(this.context, ((GameItem) this.bean
											.getItem()).getPackagename(),
											"{\"size\":" + zeSize
											+ ",\"paths\":[\""
											+ realDataPath + "\"]}");

						}
						// mount_success is set to 1 on every path that reaches this point.
						config.saveValue("mount_success",
								Integer.valueOf(1));

						// Drops the last segment of the copy path, e.g. "a/b/c" becomes "a/b"; a
						// path without "/" throws and ends as 1006.
						savePath = savePath.substring(0, savePath.lastIndexOf("/"));
						SDCardUtils.StorageDriectory exSD = SDCardUtils
								.getExStorageDirectory(context, true);
						SDCardUtils.StorageDriectory sd = SDCardUtils
								.getInnerStorageDirectory(context, true);

						// Free space is checked on the chosen storage: 1009 when the data size is
						// greater than or equal to unused space; the internal check is skipped
						// when no inner storage is found.
						if (isInstallToExStorageDirectory(isMount)) {
							// 外置存储安装
							if (zeSize >= exSD.getUnused())
								return 1009;
						} else {
							if (sd != null) {
								if (zeSize >= sd.getUnused())
									return 1009;
							}
						}

						NewZipUtils.zipToDirectory(gpkFile.getAbsolutePath(), savePath, installListener, zeSize, this);

						// After a cancelled extraction, partly written data is removed only when
						// the path lies under Android/data or Android/obb, then 2000 is returned.
						if (isStoped()) {
							if ((realDataPath.toLowerCase().contains("/android/data"))
									|| (realDataPath.toLowerCase().contains("/android/obb"))) {
								File dataDir = new File(realDataPath);
								if ((dataDir != null) && (dataDir.exists())) {
									FileUtils.deleteFile(dataDir);
								}
							}
							return 2000;
						}

						// Extract-only runs end here with 1000 after clearing the temp folder.
						if (!install) {
							if (tempFile.exists()) {
								FileUtils.deleteFileNotApk(tempFile);
							}
							return 1000;
						}
						
						// A listener failure here is printed and does not stop the install.
						try {
							installListener.onInstallApk(this.bean);
						} catch (Exception e) {
							e.printStackTrace();
						}

						install(tempFile, pkgName, installListener, this.context);

						if (tempFile.exists()) {
							FileUtils.deleteFileNotApk(tempFile);
						}

						// 1000 is returned even when the system installer was opened, since
						// install() reports no result.
						result = 1000;
					
					}
				}
			}

			return result;
		} catch (Throwable ex) {
			ex.printStackTrace();
			this.ex = ex;
			return 1006;
		}
	}

	/**
	 * Scans entries in archive order, skipping the three fixed metadata files, and returns for the
	 * first entry under android/obb or android/data (case-insensitive). Example:
	 * "Android/data/x/files/a.bin" with pkgName "p" gives "/data/p/". Returns "" when nothing
	 * matches or the archive cannot be read.
	 */
	@SuppressWarnings("unchecked")
	public static final String getRealDataPath(String filePath, String pkgName)
			throws Throwable {
		String path = "";
		try (ZipFile zf = new ZipFile(filePath)) {
			Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry ze = entries.nextElement();
				String catalogue = ze.getName().replace("\\", "/");
				if ((catalogue.equals("application.apk"))
						|| (catalogue.equals("icon.png"))
						|| (catalogue.equals("mainifest.dat"))) {
					continue;
				}
				catalogue = catalogue.toLowerCase();
				if (catalogue.startsWith("android/obb")) {
					return "/obb/" + pkgName + "/";
				} else if (catalogue.startsWith("android/data")) {
					// For data entries, a fixed package name found in the entry path is used
					// instead of pkgName.
					if (catalogue.contains("com.glu.android.gwallet")) {
						return "/data/" + "com.glu.android.gwallet" + "/";
					}
					return "/data/" + pkgName + "/";
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return path;
	}

	/**
	 * Only sets the flag; the running step completes and installGpk returns 2000 at its next
	 * check.
	 */
	public void stop() {
		stoped.set(true);
	}

	/**
	 * External storage is the target when two storages exist with mount on, or when the default
	 * storage is the external one.
	 */
	private boolean isInstallToExStorageDirectory(boolean isMount) {
		return (SDCardUtils.have2Space(context) && isMount)
				|| (SDCardUtils
						.have2SpaceAndDefaultSdIsExsd(context));
	}

	private void install(File tempFile, String id,
			NewInstallListener<Installable> installListener, Context context) {
		File installFile = new File(tempFile.getAbsolutePath()
				+ "/application.apk");

		// Silent install needs root and the silent flag; any state other than 1000 clears silent,
		// so onSuccess reports a non-silent result, and the system installer opens.
		if ((CmdUtils.haveRoot()) && (this.silent)) {
			int state = ShellUtils.installSilent(context,
					installFile.getAbsolutePath(), packageName, true);
			if (state != 1000) {
				this.silent = false;
				defaultInstall(installListener, installFile, context);
			}

		} else
			defaultInstall(installListener, installFile, context);
	}

	/**
	 * Same root-or-system choice for a ready APK; returns 1000 once either route starts and 1006
	 * if one throws, and onInstallApk fires only on the root route here.
	 */
	private int installApk(File targetFile,
			NewInstallListener<Installable> installListener) {
		int result = 1000;
		try {
			if ((CmdUtils.haveRoot()) && (this.silent)) {
				installListener.onInstallApk(this.bean);
				int state = ShellUtils.installSilent(context,
						targetFile.getAbsolutePath(), packageName, true);
				if (state != 1000) {
					defaultInstall(installListener, targetFile, context);
				}

			} else
				defaultInstall(installListener, targetFile, context);
		} catch (Throwable ex) {
			ex.printStackTrace();
			result = 1006;
		}

		return result;
	}

	private void defaultInstall(
			NewInstallListener<Installable> installListener, File installFile,
			Context context) {
		// Flag and callback happen before startActivity so the listener knows the system installer
		// was used; FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
		this.launchSystemInstall = true;
		installListener.onLaunchSystemInstall(this.bean);
		Intent installIntent = new Intent();
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setAction("android.intent.action.VIEW");
		installIntent.setDataAndType(Uri.fromFile(installFile),
				"application/vnd.android.package-archive");
		context.startActivity(installIntent);
	}

	/**
	 * Packs four values in a fixed order so onProgressUpdate can pass them to onProgress on the UI
	 * thread.
	 */
	public void publish(long progress, long totalSize, long zeSize,
			long installProgress) {
		publishProgress(new Long[] { progress, totalSize, zeSize,
				installProgress });
	}

	@Override
	protected void onProgressUpdate(Long... progress) {
		installListener.onProgress(progress[0], progress[1], progress[2],
				progress[3], this.bean);
	}

	/**
	 * Deletes the temp folder on its own thread, removing everything when deleteApk is true and
	 * otherwise using deleteFileNotApk; does nothing when tempFile is null or missing.
	 */
	private class DeleteThread extends Thread {
		private boolean deleteApk;

		public DeleteThread(boolean deleteApk) {
			this.deleteApk = deleteApk;
		}

		@Override
		public void run() {
			if ((NewInstallTask.this.tempFile != null)
					&& (NewInstallTask.this.tempFile.exists()))
				try {
					if (deleteApk)
						FileUtils.deleteFile(NewInstallTask.this.tempFile);
					else
						FileUtils.deleteFileNotApk(NewInstallTask.this.tempFile);
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
		}
	}
}
