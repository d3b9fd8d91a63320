/*
 * Decides whether an item may start downloading by running device checks in a fixed order and
 * reporting the first one that fails. For a GameItem it tests the network, whether storage is
 * mounted and whether there is enough free space. Only when the item asks for Google Play does it
 * then test for the Play store app, a Gmail account and the background-data setting. A null result
 * means every check passed or the item is not a GameItem. A static helper also tells whether the
 * configured download path lies on a second, external storage space.
 */
package com.jaldara.lib.manager.checker;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.TextUtils;

import com.jaldara.lib.config.ConfigConstants;
import com.jaldara.lib.config.MzwConfig;
import com.jaldara.lib.datainterface.domain.Downloadable;
import com.jaldara.lib.datainterface.domain.GameItem;
import com.jaldara.lib.manager.DownloadManager;
import com.jaldara.lib.utils.GeneralUtils;
import com.jaldara.lib.utils.SDCardUtils;

/**
 * 
 * 类说明： 下载条件检测器
 * 
 */
public class DownloadCheckerImpl implements DownloadChecker {

	@Override
	public CheckErrorStatus check(Context context, Downloadable downloadAble,
			DownloadManager manager) {
		// Stays null unless a check fails, so a caller reads null as leave to download.
		CheckErrorStatus status = null;
		if (downloadAble instanceof GameItem) {
			GameItem item = (GameItem) downloadAble;
			if (!checkNetworkEnable(context)) { // 判断网络是否可用
				status = CheckErrorStatus.NETWORK_DISABLE;
			} else if (!checkSDCardEnable(context)) {
				status = CheckErrorStatus.SDCARD_UNMOUNTED;
			} else if (!checkSDCardMemorySize(context, item, manager)) {
				status = CheckErrorStatus.SDCARD_UNENOUGH;
			} else if (item.getRequireGooglePlay() == 1 || item.isRequireGoogleMarket()) {
				if (!haveGooglePlay(context)) {
					status = CheckErrorStatus.REQUIRED_GOOGLEPLAY;
				} else if (!checkGoogleAccountLogoned(context)) {
					status = CheckErrorStatus.REQUIRED_ACCOUNT_GOOGLE;
				} else if (!openedBackgroundDataSetting(context)) {
					status = CheckErrorStatus.REQUIRED_BACKGROUNDDATA;
				}
			}
		}
		return status;
	}

	private static boolean openedBackgroundDataSetting(Context context) {
		// Any exception, such as a missing service, leaves the result false, so it is reported as
		// REQUIRED_BACKGROUNDDATA.
		boolean flag = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			flag = cm.getBackgroundDataSetting();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	private static boolean checkGoogleAccountLogoned(Context context) {
		try {
			AccountManager am = AccountManager.get(context);
			Account[] accounts = am.getAccounts();
			for (Account ac : accounts) {
				// Only account names containing "@gmail.com" count; an account on any other domain
				// does not pass.
				if (ac.name.contains("@gmail.com")) {
					return true;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	private static boolean haveGooglePlay(Context context) {
		boolean installed = false;
		// The lookup throws when the package is not installed, and the catch turns that into
		// false.
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"com.android.vending", 0);
			if (info != null) {
				installed = true;
			}
		} catch (Exception e) {
			installed = false;
		}
		return installed;
	}

	private static boolean checkNetworkEnable(Context context) {
		return GeneralUtils.isNetworkEnable(context);
	}

	private static boolean checkSDCardEnable(Context context) {
		return GeneralUtils.isSDCardMouted();
	}
	
	/**
	 * Returns true only when the device has a second storage space with a non-empty path and the
	 * configured download path contains that path; a download folder under the external card's
	 * root gives true, while an unset path gives false.
	 */
	public static boolean isDownloadInExSdcard(Context context) {
		 boolean inExSdcard = true;
		 String exsdcardPath = null;
	     if(SDCardUtils.have2Space(context)){
	    	 exsdcardPath = SDCardUtils.getExStorageDirectory(context,true).getPath();
	     }
	     String downloadPath =(String)MzwConfig.getInstance().getValue(ConfigConstants.SETTINGS_PATH_DOWNLOAD.getKey());
	     if(!TextUtils.isEmpty(exsdcardPath)){
	    	 // No configured path means the default on the inner storage, as in checkSDCardMemorySize.
	    	 if(downloadPath == null || !downloadPath.contains(exsdcardPath)){
	    		 inExSdcard = false;
	    	 }
	     }else{
	    	 inExSdcard = false;
	     }
	     return inExSdcard;
   }

	/**
	 * SDCARD剩余空间检测
	 * 
	 * @param downloadable
	 * @return
	 */
	private static boolean checkSDCardMemorySize(Context context, Downloadable downloadable,
			DownloadManager manager) {
		// Starts true, so an exception while reading the path or the free space lets the download
		// go ahead.
		boolean flag = true;
		try {
			if (downloadable instanceof GameItem) {
				GameItem item = (GameItem) downloadable;
				String path =(String)MzwConfig.getInstance().getValue(ConfigConstants.SETTINGS_PATH_DOWNLOAD.getKey());
		        if(path == null && SDCardUtils.have2Space(context)){//如果是没有设置路径，并且有双存储卡,应该是默认放在内置卡上的
		        	 path = SDCardUtils.getInnerStorageDirectory(context,true).getPath();
		        	 if(path == null){
		        		 path = Environment.getExternalStorageDirectory().getAbsolutePath();//再次强行获取，万一再设备的兼容上出现这一行，表示不认识你的设备
		        	 }
		        }
				// When a path is configured, or only one storage space exists, path keeps the
				// configured value, and free space is measured there.
				long sdMemorySize = GeneralUtils.getAvailableMemorySize(path);
				// The item must be strictly smaller than the free space: a 100-byte item with
				// exactly 100 bytes free fails.
				if (item.getSize() < sdMemorySize) {
					flag = true;
				} else {
					flag = false;
				}
		 	}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		return flag;
	}


}
