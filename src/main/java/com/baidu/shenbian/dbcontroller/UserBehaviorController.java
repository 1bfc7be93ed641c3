/*
 * Wraps the shared DBHelper for the action log in table 3 and a result cache in table 1. Log rows
 * hold a session name and a millisecond timestamp. getLastCloseFlagTime finds the newest row named
 * "close". getAllSessionItemsForLastClose and removeOldSessionLog use that time as an inclusive
 * upper bound, so a read and a later delete cover the same rows. The constructor opens the
 * database and callers close it with closeDB.
 */
package com.baidu.shenbian.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.baidu.db.DBHelper;
import com.baidu.shenbian.activity.App;
import com.baidu.shenbian.util.MyLog;
import com.baidu.shenbian.util.Util;

public class UserBehaviorController {
    private static final String sTag = "UserBehaviorController";
    private DBHelper mHelper;

    public UserBehaviorController(Context context) {
        mHelper = DBHelper.getInstance(context);
        mHelper.openDataBase();
    }
    
    //获取服务端存储结果
    public String getResultInfo(String url) {
        // Returns the empty string when no row matches. With several rows for one url, the newest
        // result wins.
        String result = "";
        Cursor c = mHelper.query(1, new String[] { "result" },
                "url=?", new String[] { url }, "timestamp desc");

        if (c != null) {
            if (c.moveToNext()) {
                result = c.getString(0);
            }
            c.close();
        }
        return result;
    }

    public void insertSession(String session, Long time) {
        // Offline calls and empty session names are skipped without error.
        if (!App.getApp().isNetWorkAvailable()) {
            return;
        }

        if (Util.isEmpty(session)) {
            MyLog.e(sTag, "insertSession err");
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("session", session);
        cv.put("timestamp", time);
        mHelper.insert(3, cv);

        MyLog.e(sTag, "insertSession ok , " + session);
    }

    public void removeOldSessionLog(long time) {
        
        // The bound is inclusive: with time 1000, rows at 1000 and earlier are deleted and a row
        // at 1001 stays.
        mHelper.delete(3, "timestamp<=?", new String[] { time + "" });
    }

    // 获取所有历史记录条目
    public Cursor getAllSessionItems() {
        return mHelper.query(3, null, null, null, "timestamp asc");
    }

    // 获取所有历史记录条目
    public Cursor getAllSessionItemsForLastClose(long time) {
        return mHelper.query(3, null, "timestamp<=?",
                new String[] { time + "" }, "timestamp asc");
    }

    public long getLastCloseFlagTime() {
        // Stays 0 when no close row exists.
        Long lastCloseTime = 0l;
        Cursor c = mHelper.query(3, new String[] { "timestamp" },
                "session=?", new String[] { "close" }, "timestamp desc limit 1");
        if (c != null && c.moveToNext()) {
            lastCloseTime = c.getLong(0);
            c.close();
        }

        return lastCloseTime;
    }

    public int getCount() {
        Cursor cursor = getAllSessionItems();
        int count = 0;
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void clearHistory() {
        // Clears table 1, the url result cache, not the action log.
        mHelper.delete(1, null, null);
    }

    // 关闭数据库
    public void closeDB() {
        try {
            mHelper.closeDataBase();
        } catch (Exception e) {
        }
    }
}
