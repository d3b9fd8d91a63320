/*
 * Restores an archived app backup, stored as a .tar.gz file with a .properties file beside it,
 * into app data directories. decode checks for the SD card and both files, builds a Configuration
 * from the properties, and hands it to the listener. untarTitanium then gunzips the archive into a
 * temp file, sums its file sizes for progress, and extracts the entries under /data/data or the
 * card's Android/data. For another app's package it first needs root and a helper tool, takes
 * ownership of that package's data directory, and calls closeDataDir afterwards. The
 * SaveFileController is polled for cancellation between steps and during extraction, and its error
 * flag is set before every onError report.
 */
package com.jaldara.lib.savefile.model.impl;

import android.content.Context;
import android.os.Build;

import com.jaldara.lib.savefile.domain.Configuration;
import com.jaldara.lib.savefile.domain.SaveFile;
import com.jaldara.lib.savefile.domain.attrs.Author;
import com.jaldara.lib.savefile.domain.attrs.EnvAttribute;
import com.jaldara.lib.savefile.domain.attrs.FileAttribute;
import com.jaldara.lib.savefile.domain.attrs.GameAttribute;
import com.jaldara.lib.savefile.domain.attrs.GeneralAttribute;
import com.jaldara.lib.savefile.model.SaveFileController;
import com.jaldara.lib.savefile.model.SaveFileDecodelistener;
import com.jaldara.lib.savefile.model.SaveFileDecoder;
import com.jaldara.lib.savefile.options.ModelOptions;
import com.jaldara.lib.savefile.utils.OS;
import com.jaldara.lib.savefile.utils.SaveFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Properties;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

public class TitaniumDecoder implements SaveFileDecoder {

	@Override
	public void decode(ModelOptions options, SaveFile saveFile,
			Context context, SaveFileDecodelistener dataListener,
			SaveFileController sc) {
		try{

			if(!SaveFileUtils.isSDCardMouted()){
				//无SD卡
				sc.setError(true);
				dataListener.onError(-1004);
			}else {
				// Example: "/sdcard/b/com.example.game-abc.tar.gz" gives the properties path
				// "/sdcard/b/com.example.game-abc.properties" and the package "com.example.game";
				// a path without ".tar.gz" throws here and is reported as -4001 by the catch
				// below.
				String tarPath = saveFile.getLocalPath();
				String propertiesName = getFileName(tarPath)+".properties";
				String packageName = getPackageName(propertiesName);
				File propertiesFile = new File(propertiesName);
				File tarFile = new File(tarPath);
				if(tarFile==null || !tarFile.exists()){
					//压缩包不存在
					sc.setError(true);
					dataListener.onError(-1005);
				}else if(propertiesFile==null || !propertiesFile.exists()){
					//配置文件不存在
					sc.setError(true);
					dataListener.onError(-1005);
				}else if(sc.isCanceled()){
					// Cancellation is checked only after both files are confirmed, so a missing
					// file is still reported as an error on a cancelled run.
					dataListener.onCancel();
				}else {
					Configuration config = loadConfiguration(propertiesFile, packageName, context);
					if(config==null){
						//配置文件解析失败
						sc.setError(true);
						dataListener.onError(-1006);
					}else {
						// The listener receives the configuration before extraction starts, so it
						// sees it even when the run is later cancelled or extraction fails.
						dataListener.onLoadConfig(config);
						if(sc.isCanceled()){
							dataListener.onCancel();
						}else {
							untarTitanium(packageName, tarPath, options, context, sc, dataListener, saveFile);
						}
					}
				}
			}
		}catch (Throwable ex) {
			ex.printStackTrace();
			sc.setError(true);
			dataListener.onError(-4001);
		}
	}

	/**
	 * 解压gz数据文件
	 * @param gzPath
	 * @param tempPath
	 */
	private boolean ungzip(String gzPath,String tempPath){
		// Streams the decompressed tar into tempPath in 1 KB chunks; returns true only after the
		// whole stream is copied, and false on any throwable, leaving any partial temp file for
		// the caller's cleanup.
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new GzipCompressorInputStream(new FileInputStream(gzPath));
			os = new FileOutputStream(tempPath);  
			byte[] buff = new byte[1024];
			int len = 0;
			while((len=is.read(buff))!=-1){
				os.write(buff,0,len);
			}
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}finally{
			if(os!=null)
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(is!=null)
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		}
		return false;
	}
	
	private boolean untar(long length,String tempPath,String sdcard,SaveFileController sc,SaveFileDecodelistener dataListener){
		// Returns true only when the entry list is exhausted; a cancel breaks out to the final
		// false, and an exception on any single entry ends the whole run with false.
		TarArchiveInputStream tais = null;
		try {
			tais = new TarArchiveInputStream(new FileInputStream(tempPath));
			File dataBase = new File("/data/data");
			File externalBase = new File(sdcard+"/Android/data");
			byte [] buff = new byte[1024];
			// currentSize runs across all entries: with files of 100, 200 and 300 bytes, length is
			// 600 and progress reads 100/600 after the first file.
			long currentSize = 0;
			while (true) {
				if(sc.isCanceled()){
					break;
				}
				TarArchiveEntry entry = tais.getNextTarEntry();
				if(entry==null){
					return true;
				}
				FileOutputStream fos = null;
				try {
					String path = entry.getName();
					if(path.contains(".external.")){
						// Entries marked ".external." belong on the card:
						// "data/data/.external.pkg/f" becomes sdcard+"/Android/data/pkg/f".
						path = path.replace("data/data/.external.", sdcard+"/Android/data/");
					}
					File file = new File("/", path);
					// Entries that resolve outside both roots, for example through "..", are
					// skipped without failing the run.
					if(!isInside(dataBase, file) && !isInside(externalBase, file)){
						continue;
					}
					if(entry.isFile()){
						File parent = file.getParentFile();
						if(!parent.exists()){
							parent.mkdirs();
						}
						fos = new FileOutputStream(file);
						int len = 0;
						// read returns -1 at the end of the current entry, not of the archive, so
						// this loop copies exactly one entry.
						while (((len=tais.read(buff))!=-1)) {
							fos.write(buff,0,len);
							currentSize += len;
							dataListener.onUnpacking(currentSize, length);
						}
					}else{
						if(!file.exists()){
							file.mkdirs();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}finally{
					if(fos!=null){
						try {
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}finally{
			if(tais!=null)
				try {
					tais.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return false;
	}


	/**
	 * Compares canonical paths, so ".." and symlinks are resolved first; the separator suffix
	 * keeps "/data/database" from counting as inside "/data/data", while the base itself does
	 * count. A canonicalisation IOException becomes a failed run through untar's per-entry catch.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
	}

	/**
	 * 解压泰坦备份
	 * @param options
	 * @param context
	 * @param sc
	 * @param dataListener
	 * @param saveFile
	 */
	private void untarTitanium(String packageName,String tarPath,ModelOptions options,Context context,SaveFileController sc,SaveFileDecodelistener dataListener,SaveFile saveFile){
		File temp =null;
		try{
			// Only a foreign package needs root; this app's own data directory is written without
			// extra privileges.
			if(!packageName.equals(context.getPackageName())){
				//需要root
				if(!OS.isRooted()){
					//未root
					sc.setError(true);
					dataListener.onError(-1001);
					return ;
				}else{
					//检测busybox (probing again after an install records it, so chownDir uses the installed one)
					boolean ins = (OS.busyboxInstalled(context)) || (OS.installBusybox(context) && OS.busyboxInstalled(context));
					if(!ins){
						//安装失败
						sc.setError(true);
						dataListener.onError(-1002);
						return;
					}
					//授权目录 (this app owns the folder while it writes, the modes stay the game's)
					boolean success = OS.chownDir("/data/data/"+packageName, android.os.Process.myUid(), context);
					if(!success){
						//授权失败
						sc.setError(true);
						dataListener.onError(-1003);
						return ;
					}
				}
			}

			// The temp directory and the temp file are both named from the current time; cleanup
			// removes only the directory's direct children, which matches the single temp file
			// written here.
			String tempPathDir = options.getTempDirPath()+"/"+System.currentTimeMillis()+"/";
			//1.创建当前安装解压缩临时目录
			temp = new File(tempPathDir);
			if(!temp.exists()){
				temp.mkdirs();
			}

			String tempPath = tempPathDir+"/"+System.currentTimeMillis()+".temp";
			//2.解压gz
			boolean ok = ungzip(tarPath,tempPath);
			// Cancellation during gunzip is noticed only here, before the size pass and extraction
			// start.
			if(sc.isCanceled()){
				dataListener.onCancel();
				return ;
			}
			if(ok){

				//3.解压tar到sdcard目录
				long length = calcuteDataSize(options,tempPath);
				// The size pass reads the whole temp tar once before extraction reads it again; if
				// that pass fails, length is partial or 0.
				ok = untar(length,tempPath, options.getSdcard(),sc, dataListener);
			}

			if(sc.isCanceled()){
				dataListener.onCancel();
				return ;
			}
			if(ok){
				//4.解压完成
				dataListener.onDecodeComplete(saveFile);
			}else {
				//5.解压缩失败
				sc.setError(true);
				dataListener.onError(-4001);
			}
		}catch (Throwable ex) {
			ex.printStackTrace();
			sc.setError(true);
			dataListener.onError(-4001);
		}finally{
			// The finally block also runs on the early returns above, where temp is still null, so
			// closeDataDir below runs for a foreign package even when the root, tool or ownership
			// step failed.
			if(temp!=null){
				try {
					File[] fs = temp.listFiles();
					if(fs!=null){
						for(File f:fs){
							f.delete();
						}
					}
					temp.delete();
				}catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
			try {
				if(!packageName.equals(context.getPackageName())){
					SaveFileUtils.closeDataDir(context, packageName);
				}
			}catch (Throwable ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Sums the declared sizes of file entries only, so directories add nothing; a read error
	 * returns the sum reached so far, or 0 if the file cannot be opened.
	 */
	private long calcuteDataSize(ModelOptions options,String path){
		TarArchiveInputStream tais = null;
		long length = 0;
		try {
			tais = new TarArchiveInputStream(new FileInputStream(path));
			while (true) {
				TarArchiveEntry entry = tais.getNextTarEntry();
				if(entry==null){
					break;
				}
				if(entry.isFile()){
					length += entry.getSize();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}finally{
			if(tais!=null){
				try {
					tais.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return length;
	}



	/**
	 * 加载配置文件
	 * @param propertiesFile
	 */
	public Configuration loadConfiguration(File propertiesFile,String packageName,Context context)throws Throwable {
		// Any parse failure, including a missing or non-numeric app_version_code or generation
		// that makes Integer.valueOf throw, is caught and returns null, which decode reports as
		// -1006.
		InputStream is=null;
		Properties prop = null;
		try {
			prop = new Properties();
			is = new FileInputStream(propertiesFile);
			prop.load(is);
			Configuration configuration = new Configuration();
			GameAttribute gameAttribute = new GameAttribute();
			gameAttribute.setName(prop.getProperty("app_label"));
			gameAttribute.setPackageName(packageName);
			gameAttribute.setVersionCode(Integer.valueOf(prop.getProperty("app_version_code")));
			gameAttribute.setVersionName(prop.getProperty("app_version_name"));

			// The creation time is taken from the properties file's last-modified time, not from
			// the archive's contents.
			long createTime = propertiesFile.lastModified();
			FileAttribute fileAttribute = new FileAttribute();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(createTime);
			fileAttribute.setCreateTime(createTime);
			fileAttribute.setCreateDate(SaveFileUtils.formatDate(cal.getTime()));
			fileAttribute.setName(prop.getProperty("app_gui_label"));
			fileAttribute.setIcon(prop.getProperty("app_gui_icon"));

			GeneralAttribute generalAttribute = new GeneralAttribute();
			generalAttribute.setGsvVersion(Integer.valueOf(prop.getProperty("generation")));

			EnvAttribute envAttribute = new EnvAttribute();
			// Model and build description come from the backup, while CPU, SDK and density
			// describe the current device; density stays unset when context is null, as it is when
			// loadConfig calls this.
			envAttribute.setBrand("");
			envAttribute.setModel(prop.getProperty("sys_ro.product.model"));
			envAttribute.setSystemCore(prop.getProperty("sys_ro.build.description"));
			envAttribute.setCpu(SaveFileUtils.getCpuType());
			envAttribute.setSdk(Build.VERSION.SDK_INT);
			if(context!=null){
				envAttribute.setDensity(context.getResources().getDisplayMetrics().densityDpi);
			}
			Author author = new Author();
			author.setName("TitaniumBackup");
			configuration.setGameAttribute(gameAttribute);
			configuration.setFileAttribute(fileAttribute);
			configuration.setGeneralAttribute(generalAttribute);
			configuration.setEnvAttribute(envAttribute);
			configuration.setAuthor(author);
			return configuration;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}finally{
			if(is!=null)
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	public String getFileName(String tarPath){
		// lastIndexOf returns -1 when ".tar.gz" is absent, so substring throws
		// StringIndexOutOfBoundsException.
		return tarPath.substring(0,tarPath.lastIndexOf(".tar.gz"));
	}


	/**
	 * 获取包名
	 * @param propertiesName
	 */
	private String getPackageName(String propertiesName){
		// The package is the file name's text before its first "-"; without a "-" the whole name,
		// including ".properties", is returned. The second lastIndexOf finds no "/" and keeps the
		// whole string.
		String [] ss = propertiesName.substring(propertiesName.lastIndexOf("/")+1).split("-");
		propertiesName = ss[0];
		return propertiesName.substring(propertiesName.lastIndexOf("/")+1);
	}

	@Override
	public Configuration loadConfig(ModelOptions options, String path) {
		// Returns null when the file is missing or fails to parse; passes no Context, so the
		// density is left unset.
		Configuration configuration=null;
		try{
			File propertiesFile = new File(path);
			if(propertiesFile!=null && propertiesFile.exists()){
				configuration = loadConfiguration(propertiesFile, getPackageName(path),null);
			}
		}catch (Throwable ex) {
			ex.printStackTrace();
		}
		return configuration;
	}

}
