/*
 * Stores GameItem objects in the "downloads" table of download.db, one row per item keyed by its
 * app id in the _key column. Column names are the bean properties of GameItem found by reflection
 * and filtered through BeanHandler, and that one list drives table creation, row reading and the
 * SQL text built for insert and update. The constructor opens the database, which lets the helper
 * create or upgrade the table, and then records which columns exist, so writes skip properties the
 * table lacks. Every value is written as a quoted string literal, with string arrays joined by
 * "@".
 */
package com.jaldara.lib.manager.databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldara.lib.datainterface.domain.Cachable;
import com.jaldara.lib.datainterface.domain.GameItem;
import com.jaldara.lib.utils.beanutils.BeanUtils;
import com.jaldara.lib.utils.beanutils.BeanUtilsHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadProvider {
	
	private static final String DB_NAME = "download.db";
	private static final String DB_TABLE_NAME = "downloads";
	private static final int DB_VERSION = 6;
	
	private static final Class<GameItem> clazz = GameItem.class;
	
	/**
	 * Computed once when the class loads and shared by the helper and every instance; properties
	 * whose methods BeanHandler rejects are left out.
	 */
	private static final List<String> properties = BeanUtils.findAllProperties(clazz, new BeanHandler());
	
	/**
	 * Snapshot of the table's real column names, taken after any upgrade, so a GameItem property
	 * that has no matching column is skipped by insert and update.
	 */
	private List<String> columns;
	
	public DownloadProvider(Context context){
		mOpenHelper = new DownloadDatabaseHelper(context);
		// Opening the database runs onCreate or onUpgrade first, so the column names read next
		// reflect the current schema.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// The query is used only for its column names; the database stays open.
		Cursor c = db.rawQuery("select * from "+DB_TABLE_NAME, null);
		String[] columnNames = c.getColumnNames();
		c.close();
		columns = Arrays.asList(columnNames);
	}
	
	/**
	 * Removes the row whose _key equals the item's app id; an error is printed and ignored, and
	 * the database is closed afterwards.
	 */
	public void delete(GameItem valued){
		SQLiteDatabase db = null;
		try{
			db = mOpenHelper.getWritableDatabase();
			String sql = "delete from "+DB_TABLE_NAME + " where _key=?";
			db.execSQL(sql, new Object[]{String.valueOf(valued.getAppid())});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public void insert(GameItem valued){
		try{
			String key = String.valueOf(valued.getAppid());
			// Every row written through insert gets type -1, the value query later hands to its
			// listener.
			valued.setType(-1);
			// Acts as an upsert: when a row with this key exists, update overwrites all its known
			// columns; otherwise a new row is inserted.
			if(equalsItem(key)){
				update(valued);
			}else{
				SQLiteDatabase db = mOpenHelper.getWritableDatabase();
				String sql = createInsertSqlStatement(key, valued, db);
				db.execSQL(sql);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds one GameItem per row; on any error it returns null rather than a partial list, and
	 * the cursor and database are closed in both cases.
	 */
	public List<GameItem> queryAll(){
		SQLiteDatabase db = null;
		Cursor c = null;
		try{
			db = mOpenHelper.getReadableDatabase();
			String s = "select * from "+DB_TABLE_NAME;
			c = db.rawQuery(s, null);
			List<GameItem> result = new ArrayList<GameItem>();
			while(c.moveToNext()){
				GameItem item = createValue(properties, c);
				result.add(item);
			}
			return result;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				c.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public void query(QueryListener listener){
		SQLiteDatabase db = null;
		Cursor c = null;
		try{
			db = mOpenHelper.getReadableDatabase();
			String s = "select * from "+DB_TABLE_NAME;
			c = db.rawQuery(s, null);
			while(c.moveToNext()){
				// The raw type column is read on its own because it goes to the listener alongside
				// the rebuilt item.
				int type = c.getInt(c.getColumnIndex("type"));
				GameItem item = createValue(properties, c);
				listener.onLoad(item,type);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				c.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public GameItem queryItem(String key){
		SQLiteDatabase db = null;
		Cursor c = null;
		try{
			db = mOpenHelper.getReadableDatabase();
			String s = "select * from "+DB_TABLE_NAME+" where _key=?";
			c = db.rawQuery(s, new String[]{key});
			// Only the first matching row is read; any failure, including one while reading that
			// row, makes the method return null.
			c.moveToNext();
			return createValue(properties, c);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				c.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public boolean equalsItem(String key){
		SQLiteDatabase db = null;
		Cursor c = null;
		try{
			db = mOpenHelper.getReadableDatabase();
			String s = "select * from "+DB_TABLE_NAME+" where _key=?";
			c = db.rawQuery(s, new String[]{key});
			// Only the row count matters: true when at least one row has this key.
			if(c.getCount() >0){
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				c.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			try {
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Overwrites each known column of the row keyed by the item's app id, including null values,
	 * which are stored as empty strings.
	 */
	public void update(GameItem value){
		try{
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			String sql = createUpdateSqlStatement(String.valueOf(value.getAppid()), value);
			db.execSQL(sql);
		}catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a GameItem through its no-argument constructor and fills each property from the
	 * column of the same name, using the cursor getter that matches the property type. A property
	 * with no column, or with a type not listed below, keeps its default value.
	 */
	private GameItem createValue(List<String> properties,Cursor c) throws Exception{
		GameItem o = clazz.newInstance();
		for(String p : properties){
			Class<?> propertiesType = BeanUtils.findPropertiesType(clazz, p);
			int columnIndex = c.getColumnIndex(p);
			Object pushValue = null;
			if(columnIndex == -1){//没有数据库里面没有这个数据
				continue;
			}
			if(propertiesType == String.class){
				pushValue = c.getString(columnIndex);
			}
			if(propertiesType == int.class || propertiesType == Integer.class){
				pushValue = c.getInt(columnIndex);
			}
			if(propertiesType == long.class || propertiesType == Long.class){
				pushValue = c.getLong(columnIndex);
			}
			// Booleans are stored as numbers: any non-zero value reads back as true, zero as
			// false.
			if(propertiesType == boolean.class || propertiesType == Boolean.class){
				int i = c.getInt(columnIndex);
				pushValue = (i != 0);
			}
			if(propertiesType == double.class || propertiesType == Double.class){
				pushValue = c.getDouble(columnIndex);
			}
			if(propertiesType == float.class || propertiesType == Float.class){
				pushValue = c.getFloat(columnIndex);
			}
			if(propertiesType == short.class || propertiesType == Short.class){
				pushValue = c.getShort(columnIndex);
			}
			// Arrays are stored joined by "@"; an empty stored value is not pushed, so an empty
			// array reads back as unset.
			if(propertiesType == String[].class){
				String valueStr = c.getString(columnIndex);
				if(valueStr.length() > 0){
					pushValue = valueStr.split("@");
				}
			}
			
			// A property that fails to be set is printed and skipped, so one bad column does not
			// lose the whole item.
			if(pushValue != null) {
				try{
					BeanUtils.pushValue(p, pushValue, o);
				}catch(Exception e){
					e.printStackTrace();
				}
				
			}
			
		}
		return o;
	}
	
	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(Object value) {
		// Doubling each single quote keeps the value inside its SQL literal, so it's becomes
		// it''s.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Produces text such as update downloads set a='1',b='x' where _key='42', quoting each value
	 * as a string whatever its Java type.
	 */
	private String createUpdateSqlStatement(String key, GameItem value) throws Exception {
		StringBuilder sb = new StringBuilder("update ");
		sb.append(DB_TABLE_NAME).append(" set ");
		for(String p : properties){
			if(!columns.contains(p)){//数据库以前没有的字段，不做
				continue;
			}
			Object o = BeanUtils.getValue(p, clazz,value);
			if(o != null) {
				// Arrays are joined with "@" so createValue can split them back: {a,b} is stored
				// as a@b.
				if(o.getClass() == String[].class){
					String[] as = (String[])o;
					StringBuilder sb1 = new StringBuilder();
					for(int i = 0 ; i < as.length ; i++){
						sb1.append(as[i]).append("@");
					}
					// An empty array leaves the builder empty, and is written as an empty string.
					if(sb1.length() > 0){
						sb1.deleteCharAt(sb1.length()-1);
					}
					sb.append(p).append("=").append("'").append(escapeSql(sb1)).append("',");
					continue;
				}
				sb.append(p).append("=").append("'").append(escapeSql(o)).append("',");
			}else{
				sb.append(p).append("=").append("'").append("").append("',");
			}
		}
		// Drops the comma left after the last assignment.
		sb.deleteCharAt(sb.length()-1);
		sb.append(" where ").append("_key").append("='").append(escapeSql(key)).append("'");
		return sb.toString();
	}
	
	/**
	 * Produces text such as insert into downloads (_key,a,b) values('42','1','x'), adding each
	 * column name and its value in step so the two lists stay aligned.
	 */
	private String createInsertSqlStatement(String key,GameItem value , SQLiteDatabase db) throws Exception{
		StringBuilder sb = new StringBuilder();
		sb.append("insert into ").append(DB_TABLE_NAME).append(" (").append("_key").append(",");
		StringBuilder values = new StringBuilder(" values(");
		values.append("'").append(escapeSql(key)).append("'").append(",");
		
		for(String p : properties){
			if(!columns.contains(p)){
				continue;
			}
			sb.append(p).append(",");
			Object o = BeanUtils.getValue(p, clazz,value);
			if(o != null) {
				if(o.getClass() == String[].class){
					String[] as = (String[])o;
					StringBuilder sb1 = new StringBuilder();
					for(int i = 0 ; i < as.length ; i++){
						sb1.append(as[i]).append("@");
					}
					// The same empty-array case applies on insert.
					if(sb1.length() > 0){
						sb1.deleteCharAt(sb1.length()-1);
					}
					values.append("'").append(escapeSql(sb1)).append("',");
					continue;
				}
				values.append("'").append(escapeSql(o)).append("',");
			}else{
				values.append("'").append("").append("',");
			}
		}
		// Both lists end with a comma, which is removed before each list is closed.
		sb.deleteCharAt(sb.length()-1);
		values.deleteCharAt(values.length()-1);
			
		sb.append(")");
		values.append(")");
		sb.append(" ").append(values.toString());
		
		return sb.toString();
	}
	
	private static final class BeanHandler implements BeanUtilsHandler
	{
		@Override
		public boolean confim(Method m) {
			// A method passes when it has no Cachable annotation or when the annotation's value is
			// true.
			Cachable cachable = m.getAnnotation(Cachable.class);

			return (cachable == null || cachable.value());
		}
	}

	private static final class DownloadDatabaseHelper extends SQLiteOpenHelper {
		public DownloadDatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db, DB_TABLE_NAME);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			// Each older version adds only the columns it lacks: version 1 gains contentlength,
			// source, taskId, session and downloadUseTime; versions 2 and 3 gain the last four;
			// version 4 gains taskId, session and downloadUseTime; version 5 gains session and
			// downloadUseTime.
			if (oldV == 1) {
				try {
					//新增
					String sql_add = "ALTER TABLE "+DB_TABLE_NAME+" ADD COLUMN contentlength LONG default -1;";
					db.execSQL(sql_add);
					
					String sql_add1 = "ALTER TABLE "+DB_TABLE_NAME+" ADD COLUMN source LONG default 0;";
					db.execSQL(sql_add1);
					
					String sql_add2 = "ALTER TABLE "+DB_TABLE_NAME+" ADD COLUMN taskId LONG default 0;";
					db.execSQL(sql_add2);
					
					String sql_add3 = "ALTER TABLE "+DB_TABLE_NAME+" ADD COLUMN session TEXT ;";
					db.execSQL(sql_add3);
					
					String sql_add4 = "ALTER TABLE "+DB_TABLE_NAME+" ADD COLUMN downloadUseTime LONG default 0;";
					db.execSQL(sql_add4);
					return;
				}catch (Throwable e) {
					e.printStackTrace();
				}
			}else{
				try {
					//新增
					if (oldV <= 3) {
						String sql_add = "ALTER TABLE "+DB_TABLE_NAME+" ADD COLUMN source LONG default 0;";
						db.execSQL(sql_add);
						
						String sql_add2 = "ALTER TABLE "+DB_TABLE_NAME+" ADD COLUMN taskId LONG default 0;";
						db.execSQL(sql_add2);
						
						String sql_add3 = "ALTER TABLE "+DB_TABLE_NAME+" ADD COLUMN session TEXT ;";
						db.execSQL(sql_add3);
						
						String sql_add4 = "ALTER TABLE "+DB_TABLE_NAME+" ADD COLUMN downloadUseTime LONG default 0;";
						db.execSQL(sql_add4);
					}
					if (oldV == 4) {
						String sql_add2 = "ALTER TABLE "+DB_TABLE_NAME+" ADD COLUMN taskId LONG default 0;";
						db.execSQL(sql_add2);
						
						String sql_add3 = "ALTER TABLE "+DB_TABLE_NAME+" ADD COLUMN session TEXT ;";
						db.execSQL(sql_add3);
						
						String sql_add4 = "ALTER TABLE "+DB_TABLE_NAME+" ADD COLUMN downloadUseTime LONG default 0;";
						db.execSQL(sql_add4);
					}
					if (oldV == 5) {
						String sql_add3 = "ALTER TABLE "+DB_TABLE_NAME+" ADD COLUMN session TEXT ;";
						db.execSQL(sql_add3);
						
						String sql_add4 = "ALTER TABLE "+DB_TABLE_NAME+" ADD COLUMN downloadUseTime LONG default 0;";
						db.execSQL(sql_add4);
					}
					// Returning here keeps the table and its rows; only a failed step reaches the
					// drop-and-recreate code below.
					return;
				}catch (Throwable e) {
					e.printStackTrace();
				}
			}
			// Recreating discards every stored row and builds the table from the current property
			// list.
			try {
				//升级失败时删除并重建表
				dropTable(db, DB_TABLE_NAME);
				createTable(db, DB_TABLE_NAME);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		private void dropTable(SQLiteDatabase db, String name) {
			String dbStatement = "drop table " + name;
			db.execSQL(dbStatement);
		}

		private void createTable(SQLiteDatabase db, String name) {
			String dbStatement = generateSqlCreateStatement(properties, name);
			db.execSQL(dbStatement);
		}

		private String generateSqlCreateStatement(List<String> properties,
				String tableName) {
			// Only _key gets a type and the primary key, and the other columns are untyped, giving
			// for example create table downloads(_key TEXT primary key,a,b).
			String sql = "create table "+tableName+"(_key TEXT primary key,";

			StringBuilder sb = new StringBuilder(sql);
			for (String p : properties) {
				sb.append(p).append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
			sb.append(")");
			return sb.toString();
		}
	}
	
	/**
	 * Created in the constructor and used by every method; the methods that close the database
	 * leave the helper to reopen it on the next call.
	 */
	private DownloadDatabaseHelper mOpenHelper;
	
	/**
	 * Receives each row from query along with its stored type value.
	 */
	public interface QueryListener{
		public void onLoad(GameItem item,int type);
	}
}
