/*
 * Stores InstallItem records in two database files: one in the app's database directory and, when
 * external storage is mounted, a mirror under external storage. init works out both paths, creates
 * a missing file by copying the other one, and opens a helper for each file that is ready. save,
 * delete and update write to the internal database first and then to the external one if it is
 * open, while reads use only the internal database. init must run before any other call.
 */
package com.jaldara.lib.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.jaldara.lib.datainterface.domain.InstallItem;
import com.jaldara.lib.manager.databases.DatabaseProvider;
import com.jaldara.lib.manager.db.DownloadOpenHelper;
import com.jaldara.lib.utils.GeneralUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InstallTVProviderImpl implements DatabaseProvider<InstallItem>{

	private String internalPath;
	
	private String externalPath;
	
	private DownloadOpenHelper<Long> externalHelper;
	
	private DownloadOpenHelper<Long> internalHelper;
	
	@Override
	public void init(Context context, String file) {
		// externalPath is only set when the card is mounted; otherwise it stays null,
		// initExternalDao returns false and externalHelper stays null.
		if(GeneralUtils.isSDCardMouted()){
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			externalPath = path+"/GameBackupCache/datas/"+file;
		}
		internalPath = context.getDatabasePath(file).getAbsolutePath();
		// The internal file is prepared first so that, if it is missing, it is seeded from the
		// external copy; the external file, if missing, is then seeded from the internal one. For
		// example, on a fresh install that already has an external file, that file is copied
		// inward and both databases open.
		boolean internal = initInternalDao(context);
		boolean external = initExternalDao();
		
		if(internal){
			internalHelper = new DownloadOpenHelper<Long>(internalPath,InstallItem.class);
		}
		if(external){
			externalHelper = new DownloadOpenHelper<Long>(externalPath,InstallItem.class);
		}
	}

	private boolean initInternalDao(Context context){
		boolean ret =false;
		try{
			File intfile = new File(internalPath);
			ret = intfile.exists();
			if(!ret){
				File parent = intfile.getParentFile();
				ret = parent.exists();
				if(!ret){
					ret = parent.mkdirs();
				}
				// Because copyData returns true when the source is absent, a ready parent
				// directory alone makes this succeed, and the helper opens an empty new file.
				if(ret && !TextUtils.isEmpty(externalPath)){
					ret = copyData(externalPath,internalPath);
				}
			}
		}catch(Throwable ex){
			ex.printStackTrace();
			ret = false;
		}
		
		return ret;
		
	}
	
	private boolean initExternalDao(){
		boolean result = false;
		
		try{
			if(!TextUtils.isEmpty(externalPath)){
				File extfile = new File(externalPath);
				result = extfile.exists();
				if(!result){
					File parent = extfile.getParentFile();
					result = parent.exists();
					if(!result){
						result = parent.mkdirs();
					}
					if(result){
						result = copyData(internalPath, externalPath); 
					}
				}
			}
		}catch(Throwable ex){
			ex.printStackTrace();
			result = false;
		}
		
		return result;
	}

	// A missing source file is not treated as a failure.
	private boolean copyData(String originPath,String destPath){
		// Only a thrown exception makes the result false; when the origin is absent, no
		// destination file is written.
		boolean result = true;
		FileOutputStream out =null;
		FileInputStream in = null;
		try{
			File input = new File(originPath);
			if(input.exists()){
				// This creates or truncates the destination before the copy, which then runs in
				// 1024-byte chunks.
				out = new FileOutputStream(destPath);
				in = new FileInputStream(input);
				byte []buff = new byte[1024];
				int len = 0;
				while((len = in.read(buff))!=-1){
					out.write(buff, 0, len);
				}
			}
		}catch(Throwable ex){
			result = false;
			ex.printStackTrace();
		}finally{
			// Each stream is closed in its own try, so a failure closing one still lets the other
			// close.
			if(out!=null){
				try{
					out.close();
				}catch(Throwable ex){
					ex.printStackTrace();
				}
				
			}
			if(in!=null){
				try{
					in.close();
				}catch(Throwable ex){
					ex.printStackTrace();
				}
			}
			
		}
		return result;
	}
	@Override
	public void save(InstallItem object) {
		if(object!=null){
			try{
				Dao<InstallItem,Long> dao = internalHelper.getDao(InstallItem.class);
				// If the internal write throws, the external write is skipped because both share
				// one try.
				dao.createOrUpdate(object);
				if(externalHelper!=null){
					dao = externalHelper.getDao(InstallItem.class);
					dao.createOrUpdate(object);
				}
			}catch(Throwable ex){
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void close() {
		try{
			internalHelper.release();
		}catch(Exception ex){
			ex.printStackTrace();
		}

		try{
			if(externalHelper!=null){
				externalHelper.release();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}

	@Override
	public void delete(InstallItem object) {
		if(object!=null){
			try{
				Dao<InstallItem,Long> dao = internalHelper.getDao(InstallItem.class);
				dao.delete(object);
				if(externalHelper!=null){
					dao = externalHelper.getDao(InstallItem.class);
					dao.delete(object);
				}
			}catch(Throwable ex){
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void update(InstallItem object) {
		if(object!=null){
			try{
				Dao<InstallItem,Long> dao = internalHelper.getDao(InstallItem.class);
				dao.update(object);
				if(externalHelper!=null){
					dao = externalHelper.getDao(InstallItem.class);
					dao.update(object);
				}
			}catch(Throwable ex){
				ex.printStackTrace();
			}
		}
	}

	@Override
	public List<InstallItem> queryAll() {
		List<InstallItem> list = null;
		try{
			Dao<InstallItem,Long> dao = internalHelper.getDao(InstallItem.class);
			list = dao.queryForAll();
			// The list is sorted newest first by getOprateTime: with times 5 and 9, compare(5, 9)
			// returns 1, so 9 comes first.
			Collections.sort(list, new Comparator<InstallItem>() {

				@Override
				public int compare(InstallItem lhs, InstallItem rhs) {
					return rhs.getOprateTime()>lhs.getOprateTime()?1:(rhs.getOprateTime()==lhs.getOprateTime()?0:-1);
				}
			});
		}catch(Throwable ex){
			ex.printStackTrace();
			// Any failure returns null rather than an empty list.
			list = null;
		}
		return list;
	}

	@Override
	public InstallItem query(Object id) {
		InstallItem data = null;
		try{
			Dao<InstallItem,Long> dao = internalHelper.getDao(InstallItem.class);
			// The id goes through String.valueOf, so 42 and "42" both match; a non-numeric id
			// throws and is caught, and query returns null.
			List<InstallItem> items =dao.queryForEq("appid",Long.valueOf(String.valueOf(id)));
			// An empty result throws here and query returns null; if several rows match, the first
			// is returned.
			data = items.get(0);
		}catch(Throwable ex){
			ex.printStackTrace();
		}
		return data;
	}

}
