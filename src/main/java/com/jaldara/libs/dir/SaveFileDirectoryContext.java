package com.jaldara.libs.dir;

import android.util.Log;

import com.jaldara.lib.manager.dir.DirType;
import com.jaldara.lib.manager.dir.Directory;
import com.jaldara.lib.manager.dir.DirectoryContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件存放目录
 */
public class SaveFileDirectoryContext extends DirectoryContext {
	
	/**
	 * 资源的SDCARD目录路径名
	 */
	private static final String resourceDir = "GameBackup".intern();
	
	/**
	 * cache目录路径名
	 */
	private static final String cacheDir = ("Android" + File.separator +"data" + File.separator +"com.jaldara.gamehelper.backup").intern();

	/**
	 * sdcardPath is the base under which initDirectories builds its relative tree.
	 */
	public SaveFileDirectoryContext(String sdcardPath) {
		super(sdcardPath);
		Log.i("mzw_sdk_basepath", "path:" + sdcardPath);
	}

	/**
	 * Two roots: an app cache folder under Android/data holding xml, image and log, and a
	 * GameBackup folder holding local, download, user and db. DirType.DB here is the folder the
	 * database helper resolves its local db file in.
	 */
	@Override
	protected List<Directory> initDirectories() {
		List<Directory> children = new ArrayList<Directory>();
		Directory cache = AddChild(children, DirType.CACHE, cacheDir);
		cache.addChild(DirType.DATA, "xml");
		cache.addChild(DirType.IMAGE, "image");
		cache.addChild(DirType.LOG, "log");
		
		Directory resource = AddChild(children, DirType.RESURCE, resourceDir);
		resource.addChild(DirType.LOCAL, "local");
		resource.addChild(DirType.DOWNLOAD, "download");
		resource.addChild(DirType.USER, "user");
		resource.addChild(DirType.DB, "db");
		
		return children;
	}

	

}
