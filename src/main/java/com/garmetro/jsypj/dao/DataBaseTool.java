package com.garmetro.jsypj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garmetro.jsypj.base.util.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DataBaseTool {
	private Context context;
	/**
	 * The lock must be reentrant. Each public method takes it and then calls openDatabase and
	 * closeDatabase, which take it again on the same thread. Each DAO creates its own
	 * DataBaseTool, but they all share SQLiteFactory's connection, so the lock is shared too:
	 * one instance cannot close the connection while another is using it.
	 */
	private static final ReentrantLock lock=new ReentrantLock();
	private SQLiteDatabase db = null;
	public DataBaseTool(Context context) {
		this.context = context;
	}
	/*
	 ** 开启连接,打开事务
	 * 
	 *            是否开启事务
	 */
	private void openDatabase(boolean transaction) {
		try {
			lock.lock(); // block until condition holds
			if ((db == null) || (!db.isOpen())) {
				db=SQLiteFactory.factory(context);//取连接池中的一个连接
			}
			// db stays null if the factory threw. The caller's next db call then throws, and that
			// is caught and reported as a failure.
			if(db!=null && transaction){//是否开启事务
				db.beginTransaction();  
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
	}
	
    /*
     * 关闭连接,提交事务
     */
	private void closeDatabase() {
		try {
			lock.lock(); // block until condition holds
			if (db != null) {
				// An open transaction is committed only when execSQLByList or batchDispose marked
				// it successful after all of their work; after a failure it is rolled back.
				if(db.inTransaction()){//是事务就结束事务
					db.endTransaction();
				}
				if (db.isOpen()) {
					// This closes the same object that SQLiteFactory caches. The next factory call
					// sees it closed and opens a new connection.
					db.close();
					db=null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			lock.unlock();
		}
	}
	/*
	 * 关闭游标资源
	 */
	private void closeCursor(Cursor cursor){
		if(cursor!=null){
			cursor.close();
		}
	}
    
	/**
	 * 执行SQL语句 
	 * sql (参数不支持?,采用拼装方式)
	 * @Title: execSQL
	 * @return int 0成功,1失败
	 */
	public int execSQL(String sql) {
		int execStatus;
		try {
			lock.lock(); // block until condition holds
			execStatus = 0;
			openDatabase(false);//开启连接,事务
			LogUtil.d("DataBaseTool.execSQL", sql.toString());
			db.execSQL(sql);
		} catch (Exception e) {
			execStatus = 1;
			e.printStackTrace();
		}finally{
			closeDatabase();//关闭连接,提交事务
			lock.unlock();
		}
		return execStatus;
	}
	/**
	 * 执行SQL语句
	 * 
	 * @Title: execSQLByList
	 * @param list
	 *            格式:["update test r set r.name='aabbccdd' where r.id=1","insert
	 *            into test(id,name,age) values(12,'xiaoming',26)"]
	 * @return int 0成功,1失败
	 */
	public int execSQLByList(List<String> list) {
		int execStatus;
		try {
			lock.lock(); // block until condition holds
			execStatus = 0;
			openDatabase(true);//开启连接,事务
			for (int i = 0; i < list.size(); i++) {
				db.execSQL(list.get(i));
				LogUtil.d("DataBaseTool.execSQL", list.get(i));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			execStatus = 1;
			e.printStackTrace();
		}finally{
			closeDatabase();//关闭连接,提交事务
			lock.unlock();
		}
		return execStatus;
	}
    /**
     * @param sql 例：update maintable set ep=? where key_num=?
     * @param obj ["新EP值",1]
     * @return int 0成功,1失败
     */
	public int updateOrSave(String sql,Object[] obj){
		int execStatus;
		try {
			lock.lock(); // block until condition holds
			execStatus = 0;
			openDatabase(false);//开启连接,事务
			LogUtil.d("DataBaseTool.execSQL", sql.toString());
			// Values are bound to the ? placeholders in order rather than concatenated into the
			// text.
			db.execSQL(sql,obj);
		} catch (Exception e) {
			execStatus = 1;
			e.printStackTrace();
		}finally{
			closeDatabase();//关闭连接,提交事务
			lock.unlock();
		}
		return execStatus;
	}
	/**
	 * 数据库Query查询
	 * 
	 * @Title: querySql
	 * @return Object 回调返回的数据
	 */
	public Object querySql(String sql,QueryBackData queryBackData) {
		Cursor cursor =null;
		Object object=null;
		try {
			lock.lock(); // block until condition holds
			openDatabase(false);
			LogUtil.d("DataBaseTool.querySql", sql.toString());
			cursor = db.rawQuery(sql, null);
			object = queryBackData.getData(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeCursor(cursor);
			closeDatabase();//关闭连接,提交事务
			lock.unlock();
		}
		return object;
	}
	
	/**
	 * 查询数值 存在返回该值  不存在或查询失败，返回null
	 * 
	 * @Title: querySqlToString
	 * @param sql
	 * @param obj
	 * @return
	 */
	public String querySqlToString(String sql,String[] obj) {
		Cursor cursor =null;
		String object=null;
		try {
			lock.lock(); // block until condition holds
			openDatabase(false);
			LogUtil.d("DataBaseTool.querySql", sql.toString());
			cursor = db.rawQuery(sql, obj);
			// Returning from inside the try still runs the finally, so the cursor and connection
			// are closed on this path too.
			if(cursor.getCount() < 1){
				return null;
			}
			cursor.moveToFirst();
			object=cursor.getString(0);
		} catch (Exception e) {
		}finally{
			closeCursor(cursor);
			closeDatabase();//关闭连接,提交事务
			lock.unlock();
		}
		return object;
	}
	
	/**
	 * 查询数值 存在返回该值  否则返回0
	 * 
	 * @Title: querySqlToInt
	 * @return int 查询到的数值
	 */
	public int querySqlToInt(String sql,String[] obj) {
		Cursor cursor =null;
		int object=0;
		try {
			lock.lock(); // block until condition holds
			openDatabase(false);
			LogUtil.d("DataBaseTool.querySql", sql.toString());
			cursor = db.rawQuery(sql, obj);
			if(cursor.getCount() < 1){
				return 0;
			}
			cursor.moveToFirst();
			object=cursor.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeCursor(cursor);
			closeDatabase();//关闭连接,提交事务
			lock.unlock();
		}
		return object;
	}
		
	
	/**
	 * 查询数据集合
	 * 
	 * @Title: querySqlToList
	 * @param sql
	 *            SQL语句
	 * @param classResult
	 *            返回集合的实体类
	 * @return list<classResult>
	 */
	public List querySqlToList(String sql,Class classResult,String[] objArray) {
		List list = new ArrayList(); 
		Cursor cursor =null;
		try {
			lock.lock(); // block until condition holds
			openDatabase(false);
			cursor = db.rawQuery(sql, objArray);
			if(cursor.getCount() < 1){
				// No rows gives null here, while querySqlToArrayList gives an empty list.
				return null;
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Object obj;
				// "int" matches only int.class. Integer.class is named "java.lang.Integer" and
				// falls through to field mapping.
				if(classResult.getName().equals("java.lang.String")){
					obj= cursor.getString(0);
				}else if(classResult.getName().equals("int")){
					obj=cursor.getInt(0);
				}else{//relectJavaBean
					// The class needs an accessible no-argument constructor.
					obj = classResult.newInstance();
					Field[] fields = classResult.getDeclaredFields();
					for (int i = 0,len=fields.length; i < len; i++) {
						fields[i].setAccessible(true);
						String fildName = fields[i].getName();
						// Columns are matched to fields by exact name. Fields with no matching
						// column keep their default values.
						int temp = cursor.getColumnIndex(fildName);
						if (temp > -1){// 能在返回值中找到对应的属性名
							if (fields[i].getType().toString().equals("int")) {
								// A null or non-numeric value throws here. The catch then returns
								// only the rows read before it.
								int tempInt = Integer.parseInt(cursor.getString(temp));
								fields[i].set(obj, tempInt);
							} else {
								fields[i].set(obj, cursor.getString(temp));
							}
						}
					}
				}
				list.add(obj);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeCursor(cursor);
			closeDatabase();//关闭连接,提交事务
			lock.unlock();
		}
		return list;
	}
	


	/**
	 * 查询数据集合
	 * 
	 * @Title: querySqlToArrayList
	 * @return ArrayList 当前表所有的数据集合
	 */
	public ArrayList querySqlToArrayList(String sql,Class classResult) {
		ArrayList list = new ArrayList(); 
		Cursor cursor =null;
		try {
			lock.lock(); // block until condition holds
			openDatabase(false);
			cursor = db.rawQuery(sql, null);
			if(cursor.getCount() < 1){
				return list;
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Object obj = classResult.newInstance();
				
				Field[] fields = classResult.getDeclaredFields();
				for (int i = 0,len=fields.length; i < len; i++) {
					fields[i].setAccessible(true);
					String fildName = fields[i].getName();
					int temp = cursor.getColumnIndex(fildName);
					if (temp > -1){// 能在返回值中找到对应的属性名
						if (fields[i].getType().toString().equals("int")) {
							int tempInt = Integer.parseInt(cursor.getString(temp));
							fields[i].set(obj, tempInt);
						} else {
							fields[i].set(obj, cursor.getString(temp));
						}
					}
				}
				list.add(obj);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeCursor(cursor);
			closeDatabase();//关闭连接,提交事务
			lock.unlock();
		}
		return list;
	}
	
	
   /**
    * 执行增删改(多操作)及查询
    */
	public Object batchDispose(boolean transactionFlog,MoreSqlDispose moreSqlDispose){
		Object object=null;
		try{
			lock.lock(); // block until condition holds
			openDatabase(transactionFlog);//是否开启事务
			LogUtil.d("DataBaseTool.batchDispose", "执行逻辑块");
			// The callback receives the shared connection. It must close its own cursors and must
			// not close db.
			object=moreSqlDispose.dispose(db);
			if(transactionFlog){
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeDatabase();
			lock.unlock();
		}
		return  object;
	}
	
	
   //自定义接口,用于回调拼装的一个或多个查询的方法
    public interface QueryBackData {
		public Object getData(Cursor cursor);
	}  
    //自定义接口,用于回调批量处理的方法
    public interface MoreSqlDispose {
		public Object dispose(SQLiteDatabase db);
	}  
}
