/*
 * Wraps DBHelper table 6, which holds page-time rows with a name, a duration and a timestamp. The
 * constructor opens the shared database, and closeDB closes it and ignores any exception.
 */
package com.baidu.shenbian.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.db.DBHelper;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;

public class SessionPageTimeController {
	private static final String sTag = "SessionPageTimeController";

	private DBHelper mHelper;
	
	public SessionPageTimeController(Context context) {
		mHelper = DBHelper.getInstance(context);
		mHelper.openDataBase();
	}
	
	/**
	 * A row with an empty name or a null duration is logged and not inserted. The timestamp is
	 * stored as given.
	 */
	public void insertSession(String pageName,Long pageDuration,Long time) {
		if (Util.isEmpty(pageName) || pageDuration==null) {
			MyLog.e(sTag, "insertSession err");
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("page_name", pageName);
		cv.put("page_duration", pageDuration);
		cv.put("timestamp", time);
		mHelper.insert(6, cv);
		MyLog.e(sTag, "insertSession ok , page = " + pageName + " p_duration = " + pageDuration);
	}

	/**
	 * Deletes all rows, regardless of age.
	 */
	public void removeOldSessionLog() {
		mHelper.delete(6, null, null);
	}

	/**
	 * Returns all rows oldest first, and the caller closes the cursor.
	 */
	public Cursor getAllSessionItemsForLastClose() {
		return mHelper.query(6, null, null, null,
				"timestamp asc");
	}
	
	public void closeDB() {
		try {
			mHelper.closeDataBase();
		} catch (Exception e) {

		}
	}
}
