/*
 * Extracts game package archives to disk and reads entry metadata from them. unzip streams every
 * entry through java.util.zip, while zipToFile pulls one named entry through the Apache Ant
 * ZipFile and polls a GameItem stop flag between chunks. Both pass each target through
 * isInsideFolder, so an entry whose name resolves outside the destination folder is skipped or
 * refused. calcuteDataSize sums entry sizes and getCrcValue reads one stored CRC, and both report
 * failure through their return value instead of an exception.
 */
package com.jaldara.lib.installer.gpk.utils;

import com.jaldara.lib.datainterface.domain.GameItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipInputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class ZipUtils {
	/**
	 * Canonical paths resolve ".." segments and symbolic links before comparing. The folder itself
	 * counts as inside. The separator is appended so a sibling such as "/data/game2" does not pass
	 * as inside "/data/game". Example: with base "/data/game", the entry "../x" becomes "/data/x",
	 * which does not start with "/data/game/", so the result is false.
	 */
	private static boolean isInsideFolder(String sFileStorePath, File file) throws IOException {
		String basePath = new File(sFileStorePath +"//").getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if(filePath.equals(basePath)){
			return true;
		}
		if(!basePath.endsWith(File.separator)){
			basePath += File.separator;
		}
		return filePath.startsWith(basePath);
	}

	/** @return false when the archive could not be read or a file not written */
	public static boolean unzip(String sZipPathFile ,String sFileStorePath){
    	FileInputStream fis =null;
		ZipInputStream zis =null;
    	try
    	{
    		//打开压缩文件
    		fis =new FileInputStream(sZipPathFile);
    		zis  =new ZipInputStream(fis);
    		
    		File file = null;
    		java.util.zip.ZipEntry zipEn =null;
    		FileOutputStream fos =null;
    		byte[] buff   =new byte[2048];
    		int    numRead =0;
    		while((zipEn =zis.getNextEntry()) != null)
    		{
    			//创建文件夹-建立文件
    			file =new File(sFileStorePath +"//" +zipEn.getName());
    			// An escaping entry is dropped without writing anything, and closeEntry moves the
    			// stream on to the next entry.
    			if(!isInsideFolder(sFileStorePath, file)){
    				zis.closeEntry();
    				continue;
    			}
    			File temp =new File(file.getParentFile().getPath());
    			if(zipEn.isDirectory())
    			{
    				if(!file.exists()){
    					file.mkdirs();//新建文件夹
    				}
    				zis.closeEntry();
    			}else{
    				if(!temp.exists()){
    					temp.mkdirs();//新建文件夹
    				}
    				// Passing false truncates any existing file, so a repeated unzip overwrites
    				// earlier output.
    				fos =new FileOutputStream(file,false);
    				// Here -1 marks the end of the current entry, not the end of the archive.
    				while((numRead =zis.read(buff)) != -1)
	    			{
	    				fos.write(buff,0,numRead);
	    			}
    				zis.closeEntry();
	    			fos.close();
    			}
    		}
    	}catch(Exception ef)
    	{
    		ef.printStackTrace();
    		// Any exception ends extraction, and entries already written stay on disk.
    		return false;
    	}finally{
    		try{
    			if(zis != null){
    				zis.close();
    			}
    			if(fis != null){
        			fis.close();
        		}
    		}catch(IOException ef){
    			ef.printStackTrace();
    		}
    	}
    	// Also reached for an archive with no entries, or one whose entries were all skipped by
    	// the folder check.
    	return true;
    }
    
    /*
     * 解压文件
     * sZipPathFile 压缩文件所在的sd卡路径
     * sFileStorePath 要存放的文件夹路径
     * sZipEntryFile 压缩文件下面指定的条目名称
     * 返回: true only when the entry was written whole
     */
    public static boolean zipToFile(String sZipPathFile , String sFileStorePath , String sZipEntryFile, GameItem item){
		ZipFile zipFile =null;
		InputStream is =null;	
		FileOutputStream out =null;
		try
		{
			//打开压缩文件
			zipFile =new ZipFile(sZipPathFile);
			
			// For an unknown name the entry is null, and the exception this causes below is caught
			// and turned into false.
			ZipEntry zipEn = zipFile.getEntry(sZipEntryFile);
			is =zipFile.getInputStream(zipEn);
			
			byte[] buff   =new byte[2048];
			int    numRead =0;
			File file =new File(sFileStorePath +"//" +zipEn.getName());
			// An out-of-folder entry is refused before any directory or file is created.
			if(!isInsideFolder(sFileStorePath, file)){
				return false;
			}
			File temp =new File(file.getParentFile().getAbsolutePath());
			if(!temp.exists()){
				temp.mkdirs();//新建文件夹
			}
			out =new FileOutputStream(file ,false);
			while((numRead =is.read(buff)) != -1){
				// The flag is checked before each chunk of up to 2048 bytes, so stopping leaves a
				// partly written file, which the finally block still closes.
				if(item.isStoped()){
					return false;
				}
				out.write(buff ,0 ,numRead);
			}
		}catch(Throwable e)	{
			e.printStackTrace();
			return false;
		}finally{
			// Each close has its own try, so one failing close does not leave the other handles
			// open.
			if(out != null){
				try {
					out.close();
				} catch (Throwable e) {
					e.printStackTrace();
				} 
			}
			if(is != null){
				try {
					is.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if(zipFile != null){
				try {
					zipFile.close();
				} catch (Throwable e) {
					e.printStackTrace();
				} 
			}
		}
		return true;
	}
    
    //统计除apk、图标、清单文件和文件夹以外所有条目的大小
    public static long calcuteDataSize(String sZipPathFile ,String sZipEntryFile){
			long size =0;
			ZipFile zf =null;
		try {
			//打开压缩文件
			zf =new ZipFile(sZipPathFile);
			Enumeration<? extends ZipEntry> ze =zf.getEntries();
			while(ze.hasMoreElements())	{
				ZipEntry element =ze.nextElement();
				if(element == null){
					continue;
				}
				// Backslashes are normalised so that names stored with either separator compare
				// alike. Only exact root-level names match the excluded names.
				String sCatalogue = element.getName().replace("\\", "/");
				if(sCatalogue.equals("application.apk") || sCatalogue.equals("icon.png") 
								|| sCatalogue.equals("mainifest.dat") || element.isDirectory()){											
					continue;																					
				}				
				// getSize gives the entry's uncompressed size as recorded in the archive.
				size += element.getSize();												
			}
		}catch(Throwable e)	{
			e.printStackTrace();
		}
		
		return size;
	}
    
 
	/**
	 * @param filePath  压缩文件
	 * @param entryName 压缩文件中的条目名称
	 * @return 条目的CRC值，读取失败时为0
	 */
    public static long getCrcValue(String filePath,String entryName){
    	ZipFile zipFile;
    	long crcValue = 0;
		try{
			zipFile = new ZipFile(filePath);
			ZipEntry entry = zipFile.getEntry(entryName);
			// Returns 0 both for a missing entry and when the archive cannot be opened.
			crcValue = entry == null ? 0 : entry.getCrc();
		}catch(IOException e){
			e.printStackTrace();
		}
		return crcValue;
    }
}
