/*
 * Records page_info, url and result rows in table 1 of the helper from DBHelper.getInstance,
 * stamping each row with the insert time in milliseconds. Reads return the newest result for a
 * url, and pruning keeps only the last hour of rows. The constructor opens the database, so calls
 * are made on a built instance until closeDB closes that same helper.
 */
package com.baidu.shenbian.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.db.DBHelper;

/**
 * 操作历史记录控制器，用来添加、查询、删除记录
 * 
 * 
 */
public class ActionHistoryController {
	private  DBHelper mHelper;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public ActionHistoryController(Context context) {
		mHelper = DBHelper.getInstance(context);
		mHelper.openDataBase();
	}
	
	/**
	 * 获得标记信息
	 * @param url 标记的url
	 * @return result 标记信息
	 */
	public String getResultInfo(String url){
		// An empty string, not null, comes back when the cursor is null or no row matches the url.
		String result = "";
	    Cursor c = mHelper.query(1,
		        							new String[] {"result"}, 
		        							"url=?", 
		        							new String[] { url },
		        							"timestamp desc");
	    if (c != null) {
			// Only the first row is read, and "timestamp desc" makes it the newest result for the
			// url.
			if (c.moveToNext()) {
			    result = c.getString(0);
			}
			c.close();
		}
		return result;
	}
	
	/**
	 * 插入一条可以打标的记录
	 * @param page_info 页面信息
	 * @param url 标记的url
	 * @param result 打标的结果
	 */
	public void insertHistory(String page_info, String url, String result) {
		if (Util.isEmpty(page_info) || Util.isEmpty(url) || Util.isEmpty(result))
			return;
		ContentValues contentValues = new ContentValues();
		contentValues.put("page_info", page_info);
		contentValues.put("url", url);
		contentValues.put("result", result);
		contentValues.put("timestamp", System.currentTimeMillis());
		mHelper.insert(1, contentValues);		
	}
	
	/**
	 * 删除最旧的记录，只保留一个小时以内的记录
	 */
	public void removeEarliestRecords(){		
		
		// 1000*60*60*1 = 3,600,000 ms. At now = 10,000,000 the cutoff is 6,400,000, so rows
		// stamped below it are deleted and a row stamped exactly 6,400,000 stays.
		long tempTime = System.currentTimeMillis() - (1000 * 60 * 60 * 1);//只保留一个小时以内的记录
		String tmpStrTime = tempTime + "";
		mHelper.delete(1, "timestamp<?", new String[]{tmpStrTime + ""});	
	}
	
	/**
	 * 获取列表函数
	 * @return cursor
	 */
	public Cursor getAllHistoryItems() {
		// The caller owns the returned cursor and must close it.
		return mHelper.query(1, null, null, null, "timestamp desc");
	}
	
	/**
	 * 获取数量函数
	 * @return 
	 */
	public int getCount() {
		Cursor c = getAllHistoryItems();
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * 清空历史记录
	 * @param strPageInfo 页面信息
	 * @param keyResult 结果中包含的关键字
	 */
	public void clearHistory(String strPageInfo, String keyResult){
		try {
			SQLiteDatabase db = mHelper.getWritableDatabase();
			String sql = "delete from action_history where 1=1 "
					+ "and page_info = ? and result like ?"; 
			// The keyword is wrapped in % wildcards, so any result containing it as a substring
			// matches for that page_info; exceptions are swallowed and the call just returns.
			db.execSQL(sql, new Object[] { strPageInfo, "%" + keyResult + "%" });
		} catch (Exception e) {
		}
	}
	
	/**
	 * 清空动作记录表
	 */
	public void clearHistory(){	
		// A null where clause deletes every row of table 1.
		mHelper.delete(1, null, null);
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDB(){
		try {
			mHelper.closeDataBase();
		} catch (Exception e) {
		}
	}
}
