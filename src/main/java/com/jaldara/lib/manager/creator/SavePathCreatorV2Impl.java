/*
 * Builds the temporary save path for a download as root/package_millis plus the extension plus
 * ".temp"; the extension comes from the item's file type, or is ".apk" when that type is empty.
 */
package com.jaldara.lib.manager.creator;

import android.text.TextUtils;
import android.util.Log;

import com.jaldara.lib.datainterface.domain.Downloadable;

/**
 * 
 * @description <p>下载完成后的文件保存路径的生成器</p>
 */
public class SavePathCreatorV2Impl implements SavePathCreator {
	
	private static final String temp = ".temp",defaultSuffix = ".apk";

	@Override
	public String getSavePath(String sdcardRoot, Downloadable item) {
		String ext = getSuffix(item.getFileType());
		String appName = item.getPackagename();
		String saveTempPath = sdcardRoot + "/" + appName + "_"+System.currentTimeMillis()+ext + temp;
		Log.d("mzw_download", "save path: "+saveTempPath);
		return saveTempPath;
	}
	
	private static String getSuffix(String fileType){
		// A file type of "zip" gives ".zip"; a null or empty type gives the default.
		return TextUtils.isEmpty(fileType)?defaultSuffix:"."+fileType;
	}

}
