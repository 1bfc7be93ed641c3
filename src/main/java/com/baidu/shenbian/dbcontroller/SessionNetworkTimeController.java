/*
 * Wraps DBHelper table 5, which holds one row per timed request: URL, duration, connection type
 * and timestamp. Construction opens the shared database, and closeDB closes it and ignores any
 * exception.
 */
package com.baidu.shenbian.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.db.DBHelper;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;

public class SessionNetworkTimeController {
	private static final String sTag = "SessionNetworkTimeController";

	private DBHelper mHelper;
	
	public SessionNetworkTimeController(Context context) {
		mHelper = DBHelper.getInstance(context);
		mHelper.openDataBase();
	}
	
	/**
	 * A row without a URL, a connection type or a duration is logged and not inserted. The
	 * timestamp is not checked.
	 */
	public void insertSession(String requestUrl,Long requestDuration,String connectType,Long time) {
		if (Util.isEmpty(requestUrl) || Util.isEmpty(connectType) || requestDuration==null) {
			MyLog.e(sTag, "insertSession err");
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("request_url", requestUrl);
		cv.put("request_duration", requestDuration);
		cv.put("connection_type", connectType);
		cv.put("timestamp", time);
		mHelper.insert(5, cv);
	}

	public void removeOldSessionLog() {
		// Deletes all rows, whatever their age.
		mHelper.delete(5, null, null);
	}

	/**
	 * Returns all rows oldest first, and the caller closes the cursor.
	 */
	public Cursor getAllSessionItemsForLastClose() {
		return mHelper.query(5, null, null, null,
				"timestamp asc");
	}
	
	public void closeDB() {
		try {
			mHelper.closeDataBase();
		} catch (Exception e) {

		}
	}
}
