/*
 * Keeps a map from paths to their bind paths and persists it as one Java-serialized HashMap in a
 * file. getInstance hands out one process-wide instance. put changes only memory, save writes the
 * whole map over the file, and load and getAll read it back through hashMapInput, which accepts no
 * class but HashMap. The constructor creates the file and its parent folders when they are
 * missing.
 */
package com.jaldara.lib.installer.mount;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;

public class BindpathLocalData {
	private static BindpathLocalData instance;
	
	/**
	 * Once the instance exists, the context and path of later calls are ignored.
	 */
	public static BindpathLocalData getInstance(Context context, String path){
		if(instance == null){
			instance = new BindpathLocalData(context, path);
		}
		return instance;
	}
	
	private Context mContext;
	private File mFile;
	
	protected Map<String, String> mMap;
	
	private BindpathLocalData(){}
	
	public BindpathLocalData(Context context, String path) {
		super();
		mContext = context;
		File file = new File(path); 
		if(!file.exists()){
			try {
				File parent= file.getParentFile();
				if(!parent.exists()){
					parent.mkdirs();
				}
				file.createNewFile();
				// mFile stays null if creation fails, and load and save then do nothing.
				mFile = file;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			mFile = file;
		}
		mMap = new HashMap<String, String>();
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, String> load(){
		if(mFile != null){
			FileInputStream is = null;
			try{
				is = new FileInputStream(mFile);
				ObjectInputStream ois = hashMapInput(is);
				
				mMap = (Map<String, String>) ois.readObject();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(is != null){
					try{
						is.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		} 
		return mMap;
	}
	
	/**
	 * The files hold a HashMap of Strings; no other class is resolved. Unbindpath data reads its file the same way.
	 */
	static ObjectInputStream hashMapInput(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Strings are written as string records with no class descriptor, so a HashMap of
				// Strings needs only this one class resolved. Any other class stops the read with
				// InvalidClassException.
				if (!desc.getName().equals(HashMap.class.getName())) {
					throw new InvalidClassException(desc.getName(), "unexpected class");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	/**
	 * The entry is held in memory only until save is called.
	 */
	public void put(String path ,String bindPath){
		if(mMap != null){
			mMap.put(path, bindPath);
		}
	}
	
	public Map<String, String> getAll(){
		if(mFile == null){
			mFile = new File("/mnt/sdcard/jaldara/data/mount/bindpath"); 
		}
		if(mFile.exists()){
			// The file is read only while the map is empty, so after the first successful load the
			// in-memory map is returned as is.
			if(mMap != null && mMap.size() == 0){
				mMap = load();
			}
		}
		return mMap;
	}
	
	/**
	 * The whole file is replaced by the current map each time.
	 */
	public void save() {
		if(mFile != null){
			FileOutputStream os = null;
			try{
				os = new FileOutputStream(mFile);
				ObjectOutputStream oos = new ObjectOutputStream(os);
				oos.writeObject(mMap);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(os != null){
					try{
						os.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		}
	}

}
