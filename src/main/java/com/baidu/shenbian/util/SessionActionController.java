/*
 * Keeps a session log in table 3, where each row is a session string with a caller-supplied
 * timestamp and rows whose session is "close" mark close points. getLastCloseFlagTime finds the
 * latest close mark. That time can then be passed to getAllSessionItemsForLastClose to read the
 * log up to it in ascending order, and to removeOldSessionLog to delete those same rows.
 */
package com.baidu.shenbian.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.db.DBHelper;

public class SessionActionController {
	private static final String sTag = "SessionActionController";
	private  DBHelper mHelper;
	
	/**
	 * 构造函数
	 * @param context
	 */
	public SessionActionController(Context context) {
		mHelper = DBHelper.getInstance(context);
		mHelper.openDataBase();
	}
	
	/**
	 * 获得标记信息
	 * @param url 标记的url
	 * @return result 标记信息
	 */
	public String getResultInfo(String url){
		String result = "";
	    Cursor c = mHelper.query(1,
		        							new String[] {"result"}, 
		        							"url=?", 
		        							new String[] { url },
		        							"timestamp desc");
	    if (c != null) {
			if (c.moveToNext()) {
			    result = c.getString(0);
			}
			c.close();
		}
		return result;
	}
	
	/**
	 * 插入一条session记录
	 * @param session_str session内容
	 * @param session_long 时间戳
	 */
	public void insertSession(String session_str, Long session_long) {
		// An empty session string is logged and not stored; the timestamp is stored as given.
		if (Util.isEmpty(session_str)) {
            MyLog.e(sTag, "insertSession err");
            return;
        }
        
		ContentValues contentValues = new ContentValues();
		contentValues.put("session", session_str);
		contentValues.put("timestamp", session_long);
		mHelper.insert(3, contentValues);	
		
		MyLog.e(sTag, "insertSession ok , " + session_str);
	}
	
	/**
	 * 删除时间不晚于指定时间的记录
	 */
	public void removeOldSessionLog(long last_time){		
		// The bound is inclusive, matching the "<=" bound used by getAllSessionItemsForLastClose,
		// so rows read there are exactly the rows removed here.
		mHelper.delete(3, "timestamp<=?", new String[]{last_time + ""});	
	}
	
	/**
	 * 获取列表函数
	 * @return cursor
	 */
	public Cursor getAllSessionItems() {
		// Oldest first; the caller must close the cursor.
		return mHelper.query(3, null, null, null, "timestamp asc");
	}
	
	/**
	 * 指定时间及之前的所有记录
	 * @return
	 */
	public Cursor getAllSessionItemsForLastClose(long last_time) {
		return mHelper.query(3, null, "timestamp<=?", 
		        new String[] { last_time + "" }, 
		        "timestamp asc");
	}
	
	/**
	 * 获取上次关闭的时间点
	 * @return
	 */
	public long getLastCloseFlagTime() {
	    // Stays 0 when no close row exists, so passing the result on selects only rows stamped at
	    // or before 0.
	    Long lastCloseTime = 0l;
	    Cursor cursor = mHelper.query(3,
		        							new String[] {"timestamp"}, 
		        							"session=?", 
		        							new String[] { "close" },
		        							"timestamp desc limit 1");
	    if (cursor != null && cursor.moveToNext()) {
	        lastCloseTime = cursor.getLong(0);
			cursor.close();
		}
		return lastCloseTime;
	}
	
	/**
	 * 获取数量函数
	 * @return 
	 */
	public int getCount() {
		Cursor c = getAllSessionItems();
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * 清空动作记录表
	 */
	public void clearHistory(){	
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
