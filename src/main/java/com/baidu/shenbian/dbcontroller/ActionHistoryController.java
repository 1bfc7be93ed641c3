/*
 * Caches request results per URL in DBHelper table 1, so a stored result can be read back by URL.
 * Each row holds a page tag, the URL, the result text and the insert time in milliseconds, and
 * reads take the newest row first. Rows older than an hour, or rows matching a page and a result
 * substring, can be deleted. The constructor opens the shared database and closeDB closes it, so
 * callers pair them.
 */
package com.baidu.shenbian.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.db.DBHelper;
import com.baidu.shenbian.util.Util;

public class ActionHistoryController {
	private DBHelper mHelper;
	
	public ActionHistoryController(Context context){
		mHelper = DBHelper.getInstance(context);
		mHelper.openDataBase();
	}
	
	/**
	 * Returns the result of the newest row for the URL, or an empty string when no row matches or
	 * the query gives no cursor.
	 */
	public String getResultInfo(String url){
		String info = "";
		Cursor cursor = 
			mHelper.query(1, new String[]{ "result" }, 
					"url=?", new String[]{ url }, 
					"timestamp desc");
		if(cursor != null){
			if(cursor.moveToNext()){
				info = cursor.getString(0);
			}
			cursor.close();
		}
		return info;
	}
	
	public void insertHistory(String pageInfo,String url,String result){
		if(Util.isEmpty(pageInfo) || Util.isEmpty(url) || Util.isEmpty(result))
			return;
		ContentValues cv = new ContentValues();
		cv.put("page_info", pageInfo);
		cv.put("url", url);
		cv.put("result", result);
		cv.put("timestamp", System.currentTimeMillis());
		mHelper.insert(1, cv);
	}
	
	// 删除一小时之前的记录
	public void removeEarliestRecords(){
		// The cutoff is now minus 3,600,000 ms. At now = 10,000,000, rows with a timestamp below
		// 6,400,000 are removed, and the value goes in as a string bind argument.
		String time = System.currentTimeMillis() - 60 * 60 * 1000 + "";
		mHelper.delete(1, 
				"timestamp<?", 
				new String[]{ time + ""});
	}
	
	public Cursor getAllHistoryItems(){
		return mHelper.query(1, null, null, null, "timestamp desc");
	}
	
	public int getCount(){
		Cursor cursor = getAllHistoryItems();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	public void clearHistory(String pageInfo,String resultLikeId){
		SQLiteDatabase db = null;
		String sql;
		try{
			sql = "delete from action_history" +
				" where 1=1" +
				" and page_info = ?" +
				" and result like ?";
			db = mHelper.getWritableDatabase();
			// The result pattern wraps resultLikeId in percent signs, so any result that contains
			// it as a substring matches, and errors from the delete are discarded.
			db.execSQL(sql, new Object[]{ pageInfo, "%" + resultLikeId + "%" });
		}catch(Exception e){
		}
	}
	
	public void clearHistory(){
		mHelper.delete(1, null, null);
	}
	
	public void closeDB(){
		try{
			mHelper.closeDataBase();
		}catch(Exception e){
			
		}
	}
}
