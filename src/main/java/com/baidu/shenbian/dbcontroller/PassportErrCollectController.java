/*
 * Wraps DBHelper table 7, which holds error rows with a page type, an error code and a timestamp.
 * The constructor opens the shared database, and closeDB closes it and ignores any exception.
 */
package com.baidu.shenbian.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.db.DBHelper;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;

public class PassportErrCollectController {
	private static final String sTag = "PassportErrCollectController";

	private DBHelper mHelper;
	
	public PassportErrCollectController(Context context) {
		mHelper = DBHelper.getInstance(context);
		mHelper.openDataBase();
	}
	
	/**
	 * An empty type or code is logged and not inserted. The time is stored as given, without a
	 * check.
	 */
	public void insertSession(String pageType,String errno,Long time) {
		if (Util.isEmpty(pageType) || Util.isEmpty(errno)) {
			MyLog.e(sTag, "insertSession err");
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("page_type", pageType);
		cv.put("page_errno", errno);
		cv.put("timestamp", time);
		mHelper.insert(7, cv);
		MyLog.e(sTag, "insertSession ok , pageType = " + pageType + " errno = " + errno);
	}

	/**
	 * Deletes all rows, whatever their age.
	 */
	public void removeOldSessionLog() {
		mHelper.delete(7, null, null);
	}

	/**
	 * Returns every row oldest first, as the helper gives them. Callers check for null and close
	 * the cursor.
	 */
	public Cursor getAllSessionItemsForLastClose() {
		return mHelper.query(7, null, null, null,
				"timestamp asc");
	}
	
	public void closeDB() {
		try {
			mHelper.closeDataBase();
		} catch (Exception e) {

		}
	}
}
