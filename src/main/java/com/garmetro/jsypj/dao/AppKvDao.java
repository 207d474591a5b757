/*
 * Reads and writes key/value rows with an expiry time in the app_kv table through DataBaseTool.
 * Most methods embed text values in the SQL after doubling single quotes. The upsert instead runs
 * its lookup and its write on one connection inside one transaction, with bound parameters.
 */
package com.garmetro.jsypj.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garmetro.jsypj.entity.AppKv;

public class AppKvDao {
	private DataBaseTool dataBaseTool ;
	public AppKvDao(Context cx){
		this.dataBaseTool = new DataBaseTool(cx);
	}
	
	/*
	 * 转义SQL字符串中的单引号
	 */
	private static String escape(Object value) {
		// String.valueOf turns null into the text null, so a null field is written or matched as
		// that word. A quote as in O'Neil becomes O''Neil.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * 参数过期时间
	 * @Title: getAppKvByKey 
	 * @param appKey 参数名称
	 * @param appExpValue 对比的过期值
	 * @return AppKv 实体对象 app相关参数
	 */
	public AppKv getAppKvByKey(String appKey,String appExpValue){

		StringBuffer sql=new StringBuffer();

		// The fourth column converts app_exp to device local time, while the filter below compares
		// the stored value.
		sql.append("select id,app_key,app_val,datetime(app_exp,'localtime') from app_kv ");
		sql.append(" where app_key='" + escape(appKey) +"'");
		/* 过期时间与对比值比较,只取未过期的记录 */
		if(appExpValue!=null && !"".equals(appExpValue)){
			// A null or empty comparison value skips this filter, so the key alone decides.
			sql.append("and datetime(app_exp)> datetime('"+escape(appExpValue)+"')");
		}
		return (AppKv)this.dataBaseTool.querySql(sql.toString(), new DataBaseTool.QueryBackData(){
			public Object getData(Cursor cursor) {
				AppKv appKv=null;
				// No match yields null; with duplicate keys only the first row returned is used.
				if (cursor.getCount() > 0) {
					try{
						cursor.moveToFirst();
						appKv=new AppKv();
						appKv.setId(cursor.getInt(0));
						appKv.setAppKey(cursor.getString(1));
						appKv.setAppVal(cursor.getString(2));
						String appExpValue=cursor.getString(3);
						appKv.setAppExpValue(appExpValue);
					}catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				return appKv;
			}
		});
	} 
	/*
	 * 保存app相关参数
	 */
	public int insertAppKv(AppKv appKv) {
		StringBuffer sql=new StringBuffer();
		sql.append("insert into app_kv (app_key,app_val,app_exp) values(");
		sql.append("'"+escape(appKv.getAppKey())+"',");
		sql.append("'"+escape(appKv.getAppVal())+"',");
		sql.append("'"+escape(appKv.getAppExpValue())+"'");
		sql.append(")");
		return this.dataBaseTool.execSQL(sql.toString());
	}
	/*
	 * 更新app相关参数的值
	 */
	public int updateAppKv(AppKv appKv) {
		StringBuffer sql=new StringBuffer();
		sql.append("update app_kv set app_val='"+escape(appKv.getAppVal())+"',");
		sql.append("app_exp='"+escape(appKv.getAppExpValue())+"'");
		// Matches by key; when no row has this key nothing changes and the result is still 0.
		sql.append(" where app_key='" + escape(appKv.getAppKey()) +"' ");
		return this.dataBaseTool.execSQL(sql.toString());
	}
	
	/*
	 * 没有则新增,有则更新
	 */
	public int insertOrUpdateAppKv(final AppKv appKv) {
		// Passing true makes batchDispose open a transaction and mark it successful only after
		// dispose returns, so the lookup and the write commit together.
		int result=(Integer) this.dataBaseTool.batchDispose(true,
				new DataBaseTool.MoreSqlDispose() {
					@Override
					public Object dispose(SQLiteDatabase db) {
						StringBuffer sql=new StringBuffer();
						// 先查询
						sql.append("select id from app_kv ");
						sql.append(" where app_key='"
								+ escape(appKv.getAppKey()) +"'");
						int id=0;
						Cursor cursor=db.rawQuery(sql.toString(), null);
						if(cursor.getCount()>0){
							cursor.moveToFirst();
							id=cursor.getInt(0);
						}
						if(cursor!=null){
							cursor.close();
						}
						
						String sqlExec;
						Object[] obj;
						// A key with no row leaves id at 0 and selects the insert. app_exp is set
						// to the current time by SQLite, not taken from appKv.
						if(id==0){
							// 新增
							sqlExec = "insert into app_kv (app_key,app_val,app_exp) values(?,?,DateTime('now'))";
							obj=new Object[]{ 
									appKv.getAppKey(),
									appKv.getAppVal()};
						}else{
							//更新
							sqlExec = "update app_kv set app_val=?,app_exp=DateTime('now') where id=?";
							obj=new Object[]{
									appKv.getAppVal(),
									id };
						}
						db.execSQL(sqlExec, obj);
						
						return 0;
					}
				});
		return result;
	}
}
