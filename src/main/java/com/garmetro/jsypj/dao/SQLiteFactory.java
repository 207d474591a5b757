/*
 * Hands out one shared SQLite connection to a database file copied from a raw resource into the
 * app's database directory. Each call recomputes the path from the context and reuses the cached
 * connection while it is open and writable. Otherwise it copies the file if missing, opens it, and
 * caches it in place of the old one.
 */
package com.garmetro.jsypj.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garmetro.jsypj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SQLiteFactory {
	private static String mDir = "/data/data/com.garmetro.jsypj/databases";
	private static final String mName = "default_db_base.sqlite";
	private static String path = mDir + File.separator + mName;
	private static SQLiteDatabase mDatabase = null;
	
	/**
	 * 获取数据库连接池中的一个连接
	 * @param context
	 * @return SQLiteDatabase 数据库连接
	 */
	public static synchronized SQLiteDatabase factory(Context context) {
		mDir = context.getApplicationContext().getDatabasePath(mName).getParent();
		path = mDir + File.separator + mName;
		// DataBaseTool closes the connection after every operation, so a later call finds it
		// closed and reopens it.
		if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()){
			return mDatabase;
		}
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			if (!existsDbFile()){
				copyDbFile(context);
			}
			db = SQLiteDatabase.openOrCreateDatabase(path, null);
			success = true;
		} finally {
			// On success any earlier cached connection is closed before being replaced; on an
			// exception the new one is closed and the exception propagates.
			if (success) {
				if (mDatabase != null){
					try {
						mDatabase.close();
					} catch (Exception e) {
					}
				}
				mDatabase = db;
			} else {
				if (db != null)
					db.close();
			}
		}
		return db;
	}
	/**
	 * 检查数据库文件是否存在,目录不存在则创建
	 * @Title: existsDbFile 
	 * @return boolean 存在------true,不存在----false
	 */
	private static boolean existsDbFile(){
        boolean flag =false;
		File dir = new File(mDir);
		// A missing directory is created and reported as a missing file, since no file can exist
		// in it yet.
		if (!dir.exists()) {
			dir.mkdir();
		}else{
			File dataFile=new File(path);
			if (dataFile.exists()) {
				flag =true;
			}
		}
		return flag;
	}
    /**
     * 复制数据库文件
     * @Title: copyDbFile 
     */
	private static void copyDbFile(Context context){
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			 inputStream = context.getApplicationContext().getResources().openRawResource(R.raw.default_db_base);  
			fos = new FileOutputStream(path);
			byte [] buffer = new byte[1024];
			int count = 0;
			// read returns -1 at end of stream, so the loop copies chunks of up to 1024 bytes
			// until then.
			while((count = inputStream.read(buffer)) > 0){
				fos.write(buffer, 0, count);
			}				
		} catch (Exception e) {
			// A failed copy removes the partial file and fails this factory call, so the next
			// call copies again instead of opening an incomplete database.
			e.printStackTrace();
			new File(path).delete();
			throw new RuntimeException(e);
		}finally {
			try {
				if(inputStream != null)
					inputStream.close();
				if(fos != null)
					fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
	}
}
