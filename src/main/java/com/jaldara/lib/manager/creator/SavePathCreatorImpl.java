package com.jaldara.lib.manager.creator;

import android.util.Log;

import com.jaldara.lib.datainterface.domain.Downloadable;

public class SavePathCreatorImpl implements SavePathCreator{

	@Override
	public String getSavePath(String sdcardRoot, Downloadable item) {
		try{
			// Logging is wrapped so that a failure while building the message cannot stop path
			// creation.
			Log.i("mzw_test_downloadPath", "item:"+item.getPackagename() + ",path :"+ item.getDownloadPath());
		}catch(Exception e){
			e.printStackTrace();
		}
		// The extension is taken from the download URL, so it includes the leading dot.
		String ext = getSuffix(item.getDownloadPath());
		String appName = item.getPackagename();
		// The millisecond timestamp keeps repeated downloads of one package from sharing a file
		// name.
		return sdcardRoot + "/" + appName + "_"+System.currentTimeMillis()+ext;
	}
	
	/**
	 * A URL without a dot, or whose last dot is followed by a "/" (a dotted host, no file
	 * extension), gives no extension.
	 */
	private static String getSuffix(String downloadUrl){
		int index = downloadUrl.lastIndexOf(".");
		return index < 0 || downloadUrl.indexOf("/", index) >= 0 ? "" : downloadUrl.substring(index);
	}

}
